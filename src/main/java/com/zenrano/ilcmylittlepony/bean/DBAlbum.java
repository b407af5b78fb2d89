/*
 * Holds one album row: its id, the thumbnail the gallery shows, and a combined bitmap.
 */
package com.zenrano.ilcmylittlepony.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Description：数据库中Album表对应的javabean
 */
public class DBAlbum implements Serializable
{	
	private static final long serialVersionUID = 5895750177446143225L;

	public int id;

	/** 缩略图 */
	public Bitmap thumbnail;

	/** 位图资源 */
	public Bitmap combinedbmp;
}
