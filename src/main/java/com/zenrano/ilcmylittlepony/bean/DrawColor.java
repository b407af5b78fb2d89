package com.zenrano.ilcmylittlepony.bean;

/**
 * Holds the light, normal and dark shades of one color block, each stored as separate red, green
 * and blue fields.
 */
public class DrawColor
{

	/** 高亮色红分量 */
	public int lr;
		
	/** 高亮色绿分量 */
	public int lg;
	
	/** 高亮色蓝分量 */
	public int lb;
	
	/** 普通色红分量 */
	public int r;
	
	/** 普通色绿分量 */
	public int g;

	/** 普通色蓝分量 */
	public int b;
	
	/** 暗色蓝分量 */
	public int db;
	
	/** 暗色绿分量 */
	public int dg;
	
	/** 暗色红分量 */
	public int dr;
			
	/** 声音 */
	public String sound;
	
	/*色块id*/
	public int colorId;
	
	/*色块标准像素点*/
	public int argb; 
	
	
}
