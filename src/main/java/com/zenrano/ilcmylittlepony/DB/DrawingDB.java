/*
 * Defines the SQLite schema for saved drawings: an album table of thumbnail and combined bitmaps,
 * a templates table of star counts and history keyed by a caller-supplied id, and a drawinginfo
 * table holding each layer of a work. The helper opens the database file at version 1, and both
 * creation and upgrade go through createTables.
 */
package com.zenrano.ilcmylittlepony.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DrawingDB extends SQLiteOpenHelper {   
	
	private static final String DBNAME = "zenrano_drawingvehicle.db";
	/** 
     * 存放绘画的BMP数据表名称 
     */  
	public static final String TABLE_ALBUM = "album"; 
	
	/** 
     * 存放模板的历史数据表名称 
     */  
	public static final String TABLE_TEMPLATES = "templates";

	/**
	 * 存放绘画作品各图层的数据表名称
	 */
	public static final String TABLE_DRAWINGINFO = "drawinginfo";
	
	 /** 
     *   版本号
     */
	private static final int VERSION = 1;
    
    public DrawingDB(Context context) {   
        super(context, DBNAME, null, VERSION);   
    }   
    
    @Override
    public void onCreate(SQLiteDatabase db) {
		createTables(db);
    }   

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading reuses onCreate, which drops the tables first, so any version change discards
		// all saved drawings and template history.
		onCreate(db);
	}
   
	/**
	 * Each table is dropped right before its create statement, so the "if not exists" clause never
	 * finds a table here, and running this on a populated database erases all of its rows.
	 */
	private void createTables(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ALBUM);
    	String sql = "create table if not exists "+TABLE_ALBUM
    					+"(id integer primary key autoincrement,"+
						"thumbnail BLOB,"+
						"combinedbmp BLOB)";
    	db.execSQL(sql); 
    	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_TEMPLATES);
    	// Unlike the other two tables, id has no autoincrement, so every insert must supply it.
    	String sql1 = "create table if not exists "+TABLE_TEMPLATES
						+"(id integer primary key,"+
						"star_count integer,"+
						"history integer)";
    	db.execSQL(sql1);
    	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_DRAWINGINFO);
    	// template is text and picframe an integer, while the fill, paint and combined layers are
    	// stored as BLOBs.
    	String sql2 = "create table if not exists "+TABLE_DRAWINGINFO
						+"(id integer primary key autoincrement,"+
						"template text,"+
						"picframe integer,"+
						"fillbmp BLOB,"+
						"paintbmp BLOB,"+
						"combinedbmp BLOB)";
    	db.execSQL(sql2);
	}
}
