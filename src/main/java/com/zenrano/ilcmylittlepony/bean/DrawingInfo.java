/*
 * Holds one drawing: an id, a template string, a picFrame value and three bitmaps for fill, paint
 * and combined. The getters and setters pass values through unchanged. toString prints every
 * field, and the bitmaps appear through their own toString.
 */
package com.zenrano.ilcmylittlepony.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Description：绘画作品相关对象类
 */
public class DrawingInfo implements Serializable
{

	/**
	 * A fixed version id, so changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	private String template;
	
	private int picFrame;

	private Bitmap fillBmp;

	private Bitmap paintBmp;

	private Bitmap combinedBmp;

	/**
	 * Leaves every field at its default (0 or null) until the setters fill it.
	 */
	public DrawingInfo()
	{
		super();
	}

	/**
	 * Stores the bitmap references as passed, so the caller and this object share the same
	 * bitmaps.
	 */
	public DrawingInfo(int id,String template, int picFrame,Bitmap fillBmp,
			Bitmap paintBmp, Bitmap combinedBmp)
	{
		super();
		this.id=id;
		this.template = template;
		this.picFrame=picFrame;
		this.fillBmp = fillBmp;
		this.paintBmp = paintBmp;
		this.combinedBmp = combinedBmp;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public int getPicFrame()
	{
		return picFrame;
	}

	public void setPicFrame(int picFrame)
	{
		this.picFrame = picFrame;
	}

	public Bitmap getFillBmp()
	{
		return fillBmp;
	}

	public void setFillBmp(Bitmap fillBmp)
	{
		this.fillBmp = fillBmp;
	}

	public Bitmap getPaintBmp()
	{
		return paintBmp;
	}

	public void setPaintBmp(Bitmap paintBmp)
	{
		this.paintBmp = paintBmp;
	}

	public Bitmap getCombinedBmp()
	{
		return combinedBmp;
	}

	public void setCombinedBmp(Bitmap combinedBmp)
	{
		this.combinedBmp = combinedBmp;
	}

	@Override
	public String toString()
	{
		// Produces text such as DrawingInfo [id=1, template=t,picFrame=2, fillBmp=null,
		// paintBmp=null, combinedBmp=null].
		StringBuilder builder = new StringBuilder();
		builder.append("DrawingInfo [id=");
		builder.append(id);
		builder.append(", template=");
		builder.append(template);
		builder.append(",picFrame=");
		builder.append(picFrame);
		builder.append(", fillBmp=");
		builder.append(fillBmp);
		builder.append(", paintBmp=");
		builder.append(paintBmp);
		builder.append(", combinedBmp=");
		builder.append(combinedBmp);
		builder.append("]");
		return builder.toString();
	}

}
