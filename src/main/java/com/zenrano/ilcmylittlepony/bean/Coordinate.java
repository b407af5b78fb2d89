package com.zenrano.ilcmylittlepony.bean;

/**
 * Description：模板中的坐标对应的颜色值的json
 */
public class Coordinate
{

	/** 默认颜色的坐标 */
	public String  normals;

	/** 高亮坐标 */
	public String  lights;

	/** 暗色坐标 */
	public String  darks;

	/** 声音id */
	public String  sound;
	
	/** 正常颜色 */
	public int 	   color;
}
