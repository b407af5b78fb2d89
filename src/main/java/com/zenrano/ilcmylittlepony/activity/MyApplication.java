/*
 * Process-wide holder for data the screens share. It records the start time and parses the
 * template and color lists from XML on a background thread started in onCreate. templateList and
 * colorList stay null until that thread finishes, so code reading them early can see null.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;

import com.zenrano.ilcmylittlepony.bean.DBTemplate;
import com.zenrano.ilcmylittlepony.bean.DrawColor;
import com.zenrano.ilcmylittlepony.bean.Template;
import com.zenrano.ilcmylittlepony.util.DataParser;

import java.util.ArrayList;

public class MyApplication extends Application
{
	public ArrayList<Template> templateList;
	public SparseArray<DrawColor> colorList;
	public Bitmap combineBmp;
	public long appStartTime, drawingStartTime;
	public Handler templateListHandler;
	public int starTotal;
	public ArrayList<DBTemplate> dbTemplate;
	
	Context mContext = this;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appStartTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				templateList = DataParser.loadXMLForTemplates(mContext);
				colorList = DataParser.loadXMLForColorArray(mContext);

			}
		}).start();
	}

}
