/*
 * Wraps the drawing database in a process-wide singleton that converts between table rows and the
 * album, template and drawing beans. Each row operation is synchronized on the instance and gets a
 * database from the shared helper. Most of them run one statement and close the database before
 * returning, so no connection is kept between calls. Bitmaps are written as PNG bytes from
 * bmpToByteArray and decoded with BitmapFactory on read. The list and lookup reads catch and print
 * exceptions, returning what they have collected so far, or null.
 */
package com.zenrano.ilcmylittlepony.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrano.ilcmylittlepony.bean.DBAlbum;
import com.zenrano.ilcmylittlepony.bean.DBTemplate;
import com.zenrano.ilcmylittlepony.bean.DrawingInfo;
import com.zenrano.ilcmylittlepony.util.LogInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DrawingDBService {
	private DrawingDB openHelper;
	private static DrawingDBService mDBService =null;
	
	private DrawingDBService( Context mContext) {   
		if(openHelper==null){
			this.openHelper = new DrawingDB(mContext);  
		}
    }

	/**
	 * The helper is built once, from the context passed to the first call; contexts passed to
	 * later calls are ignored.
	 */
	public static DrawingDBService getInstance( Context mContext){
		if(null==mDBService){
			mDBService = new DrawingDBService( mContext);
		}
		return mDBService;
	}
	
	/**
	 * Shared by the two public deletes: the table name comes from the DrawingDB constants and is
	 * concatenated, while the id is bound as a parameter. If no row has that id, nothing changes.
	 */
	private  synchronized void delete( int id,String tableName) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("delete from "+tableName+" where id=?",new Object[] { id });
		db.close();	
	}
	/**
	 * delete Album by Id
	 * @param id
	 */
	public synchronized void deleteAlbumById(int id) {
		delete(id,DrawingDB.TABLE_ALBUM);
	}
	
	/**
	 * delete Template by Id
	 * @param id
	 */
	public synchronized void deleteTemplateById( int id) {
		delete(id,DrawingDB.TABLE_TEMPLATES);	
	}
	
  
	/**
	 * Insert Album Bmp to DB
	 * @param album
	 */
	public synchronized void insertAlbum( DBAlbum album ) {
		if (null!=album){
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				// The id column is left to autoincrement, so album.id is not written, and both
				// bitmaps are encoded to PNG before binding.
				db.execSQL("insert into " + DrawingDB.TABLE_ALBUM
						+ "(thumbnail, combinedbmp) values(?,?)",
						new Object[] {bmpToByteArray(album.thumbnail),
								bmpToByteArray(album.combinedbmp)});
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
				db.close();						
			}
		}
	}
	
	/**
	 * Insert template to DB
	 * @param template
	 */
	public  synchronized void insertTemplate( DBTemplate template ) {
		if (null!= template){
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				// The template's own id is written as the primary key. Inserting an id that is
				// already present makes execSQL throw; the finally block then ends the transaction
				// without marking it successful and closes the database.
				db.execSQL("insert into " + DrawingDB.TABLE_TEMPLATES
						+ "(id, star_count, history) values(?,?,?)",
						new Object[] {template.id,
								template.star_count,template.history});
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
				db.close();						
			}
		}
	}
	
	
	/**
	 * get the array of Album
	 * @return the collection of album ID & Thumbnail
	 */
	public synchronized ArrayList<DBAlbum> getAlbumArray() {
		ArrayList<DBAlbum> albumList = new ArrayList<DBAlbum>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Only id and thumbnail are selected, newest first by descending id, so each list entry
		// carries the small bitmap and not the combined one, which getAlbumById loads.
		Cursor cursor = db.rawQuery(
				"select id,thumbnail from " + DrawingDB.TABLE_ALBUM+" order by id desc", new String[] {});
		try {
			while (cursor.moveToNext()) {
				DBAlbum album = new DBAlbum();
				album.id= cursor.getInt(cursor.getColumnIndex("id"));
				byte[] in = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
				album.thumbnail = BitmapFactory.decodeByteArray(in, 0, in.length);	
				albumList.add(album);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return albumList;
	}
	
	/**
	 * get the array of Template History
	 * @return the collection of Templates ID & starCount
	 */
	public synchronized ArrayList<DBTemplate> getTemplateArray() {
		ArrayList<DBTemplate> templateList = new ArrayList<DBTemplate>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select id,star_count,history from " + DrawingDB.TABLE_TEMPLATES, new String[] {});
		try {
			while (cursor.moveToNext()) {
				DBTemplate template = new DBTemplate();
				template.id= cursor.getInt(cursor.getColumnIndex("id"));
				template.star_count = cursor.getInt(cursor.getColumnIndex("star_count"));
				template.history = cursor.getInt(cursor.getColumnIndex("history"));
				templateList.add(template);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return templateList;
	}
		
		
	/**
	 * get the combine bitmap
	 * @param id 
	 * @return  the  combinedbitmap of the drawing item
	 */
	public  synchronized DBAlbum getAlbumById(  int id)  {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Only combinedbmp is read. The returned album's id is not set here, and the result stays
		// null when no row matches.
		Cursor cursor = db.rawQuery("select id,combinedbmp from " + DrawingDB.TABLE_ALBUM+" where id=?", 
				new String[] {id+""});
		DBAlbum album = null;
		try {
			if (cursor.moveToFirst()) {
				album = new DBAlbum();
				byte[] in = cursor.getBlob(cursor.getColumnIndex("combinedbmp" ));
				LogInfo.log("blob ==="+ in.length);
				album.combinedbmp =BitmapFactory.decodeByteArray(in, 0, in.length);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return album;	
	}
	
	/**
	 * get the template by id
	 * @param id 
	 * @return  the template's ID, star count and history
	 */
	public  synchronized DBTemplate getTemplateById(  int id)  {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Returns null when no row matches; otherwise all three columns are copied into the bean.
		Cursor cursor = db.rawQuery("select id,star_count,history from " + DrawingDB.TABLE_TEMPLATES+" where id=?", 
				new String[] {id+""});
		DBTemplate template = null;
		try {
			if (cursor.moveToFirst()) {
				template = new DBTemplate();
				template.id= cursor.getInt(cursor.getColumnIndex("id"));
				template.star_count = cursor.getInt(cursor.getColumnIndex("star_count"));
				template.history = cursor.getInt(cursor.getColumnIndex("history"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return template;	
	}
	
	/**
	 * update Template to DB
	 * @param template
	 */
	public  synchronized void updateTemplate( DBTemplate template ) {
		if (null!= template){
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				// Rows are matched by id. If no row has that id, nothing is updated and no row is
				// created.
				db.execSQL("update " + DrawingDB.TABLE_TEMPLATES
						+ " set star_count=?, history = ? where id=?",
						new Object[] {template.star_count,
								template.history, template.id});
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
				db.close();						
			}
		}
	}
	
	/**
	 * get the count of Album items 
	 */
	public  synchronized int getAlbumCount() {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
		// and the count is 0.
		Cursor cursor =db.rawQuery("select count(*) from "+DrawingDB.TABLE_ALBUM,new String[] {});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;	
	}
	

	/**
	 * get the array of all drawing items
	 * @return the collection of drawinginfo
	 */
	public synchronized ArrayList<DrawingInfo> getDrawingInfos() {
		ArrayList<DrawingInfo> drawingInfos = new ArrayList<DrawingInfo>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The combined bitmap of every row is decoded, so each returned entry holds a full-size
		// bitmap in memory.
		Cursor cursor = db.rawQuery(
				"select id,template,combinedbmp from drawinginfo", new String[] {});
		try {
			while (cursor.moveToNext()) {
				DrawingInfo mDrawingInfo = new DrawingInfo();
				mDrawingInfo.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				mDrawingInfo.setTemplate(cursor.getString(cursor
						.getColumnIndex("template")));
				byte[] in = cursor.getBlob(cursor.getColumnIndex("combinedbmp"));
				mDrawingInfo.setCombinedBmp(BitmapFactory.decodeByteArray(in, 0, in.length));
				drawingInfos.add(mDrawingInfo);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return drawingInfos;
	}
	
	//获取DrawingInfo By ID
	public  synchronized DrawingInfo getDrawingInfo(  int id )  {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Only the template, picframe and the two layer bitmaps are read. The id and combined
		// bitmap of the returned object are not set here, and the result stays null when no row
		// matches.
		Cursor cursor = db.rawQuery(
				"select template,picframe,fillbmp, paintbmp from drawinginfo where id=?", 
				new String[] {id+""});
		DrawingInfo mDrawingInfo = null;
		try {
			if (cursor.moveToFirst()) {
				mDrawingInfo = new DrawingInfo();
				mDrawingInfo.setTemplate(cursor.getString(cursor
						.getColumnIndex("template")));
				mDrawingInfo.setPicFrame(cursor.getInt(cursor.getColumnIndex("picframe")));
				byte[] in0 = cursor.getBlob(cursor.getColumnIndex("fillbmp" ));
				LogInfo.log("blob01 ==="+ in0.length);
				mDrawingInfo.setFillBmp(BitmapFactory.decodeByteArray(in0, 0, in0.length));
				
				byte[] in1 = cursor.getBlob(cursor.getColumnIndex("paintbmp" ));
				LogInfo.log("blob02 ==="+ in1.length);
				mDrawingInfo.setPaintBmp(BitmapFactory.decodeByteArray(in1, 0, in1.length));
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return mDrawingInfo;	
	}
	
	//获取图片总数
	public  synchronized int getDrawingInfoCount() {
		int num = 0;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select id,template,combinedbmp from drawinginfo", new String[] {});
		try {
			// getCount gives the number of rows in the whole result, so 3 rows give 3. An empty
			// result fails moveToNext and leaves num at 0.
			if (cursor.moveToNext()) {
				num = cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			db.close();
		}
		return num;
	}

	//插入DrawingInfo
	public synchronized void insert(DrawingInfo mDrawingInfo  ) {
		if (null!=mDrawingInfo){
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				// The id is assigned by autoincrement. All three bitmaps must be non-null, because
				// bmpToByteArray calls compress on each of them.
				db.execSQL("insert into drawinginfo(template, picframe, fillbmp, paintbmp, combinedbmp) values(?,?,?,?,?)",
						new Object[] { mDrawingInfo.getTemplate(), mDrawingInfo.getPicFrame(), bmpToByteArray(mDrawingInfo.getFillBmp()),
								bmpToByteArray(mDrawingInfo.getPaintBmp()), bmpToByteArray(mDrawingInfo.getCombinedBmp())});
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
				db.close();						
			}
		}
	}
	
	//更新DrawingInfo By ID
	public  synchronized void update( DrawingInfo mDrawingInfo ) {
		if (null!=mDrawingInfo ){
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				// All five data columns are overwritten for the row whose id matches getId, so all
				// three bitmaps must be present on the object.
				db.execSQL("update drawinginfo set template=?, picframe = ?,fillbmp=?,paintbmp=?,combinedbmp=? where id=?",
						new Object[] { mDrawingInfo.getTemplate(), mDrawingInfo.getPicFrame(),
								bmpToByteArray(mDrawingInfo.getFillBmp()),
								bmpToByteArray(mDrawingInfo.getPaintBmp()),
								bmpToByteArray(mDrawingInfo.getCombinedBmp()), mDrawingInfo.getId()});
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
				db.close();						
			}
		}
	}
	
	//bitmap转为数组
	public byte[] bmpToByteArray( Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so Android ignores the quality value of 100; the output holds the
			// full pixel data.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
			// returns the written bytes afterwards.
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
}
