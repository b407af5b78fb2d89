/*
 * Groups a score table's points with its color groups: a scored list for easy, and plain strings
 * for hard and normal.
 */
package com.zenrano.ilcmylittlepony.bean;

import java.io.Serializable;
import java.util.List;

public class Score implements Serializable {
    private static final long serialVersionUID = 5300103781272377698L;
    
    /*坐标组*/
    public List<TPoint> coords;
    
    /*低分颜色组*/
    public List<Color2Score> easy;
    
    /*高分颜色组*/
    public String hard;
    
    /*普通颜色组*/
    public String normal;
    
}
