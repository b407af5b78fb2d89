/*
 * Holds an integer x, y point, as listed in Score.coords.
 */
package com.zenrano.ilcmylittlepony.bean;

/**
 * Description：坐标
 */
public class TPoint {
    
    public int x;
    
    public int y;

}
