/*
 * Pairs one score with the color indexes that earn it.
 */
package com.zenrano.ilcmylittlepony.bean;

import java.util.List;

public class Color2Score {
    
    /* 分数 */
    public int score; 
    
    /* 对应该分数的颜色组(colors中的索引) */
    public List<Integer> colorIds;

}
