/*
 * Reads plist assets into app data: the template list, each template's detail file, and the colour
 * table. Every loader opens an asset under Data/ and parses it with IPhonePlistHandler through a
 * SAX parser. It then walks the resulting maps and lists, converting values with toString or
 * String.valueOf and Integer.parseInt. Loading templates also loads each template's detail file,
 * which fills its coordinates and scores. SAX, I/O and parser-configuration errors are printed and
 * swallowed, so callers get null or an unfilled template, but a missing required key or a
 * non-numeric value throws out of the method.
 */
package com.zenrano.ilcmylittlepony.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import com.zenrano.ilcmylittlepony.bean.Color2Score;
import com.zenrano.ilcmylittlepony.bean.Coordinate;
import com.zenrano.ilcmylittlepony.bean.DrawColor;
import com.zenrano.ilcmylittlepony.bean.Score;
import com.zenrano.ilcmylittlepony.bean.TPoint;
import com.zenrano.ilcmylittlepony.bean.Template;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 数据解析类
 * 用于解析templates, tpl, colors等plist文件
 */
public class DataParser 
{
	/**
	 * 加载模板获取数据列表
	 * @param mContext
	 * @return
	 */
	public static ArrayList<Template> loadXMLForTemplates(Context mContext)
	{
		String fileData = String.format("Data/%s.plist",
				"templates");
		
		// Stays null if parsing fails before the list is built, so callers must handle null rather
		// than an empty list.
		ArrayList<Template> templateList = null;
		try {
			SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
			IPhonePlistHandler mIPhonePlistHandler = new IPhonePlistHandler();
			
			InputStream is = mContext.getResources().getAssets().open(fileData);
			InputSource mInputSource = new InputSource(is);
			mSAXParser.parse(mInputSource, mIPhonePlistHandler);
			is.close();
			
			// The handler's root here is expected to be an array of dictionaries, one per
			// template.
			List<Map<String, Object>> localList = mIPhonePlistHandler.getArrayResult();
			templateList = new ArrayList<Template>();
			for(int i = 0; i < localList.size(); i++)
			{
				Map<String, Object> map = localList.get(i);
				
				Template template = new Template();
				// toString() on a missing key throws NullPointerException, while the
				// String.valueOf fields below, such as iapId, become the text "null" instead.
				template.name = map.get("name").toString();
				template.template_id = Integer.parseInt(map.get("template_id").toString());
				template.order = Integer.parseInt(map.get("order").toString());
				template.version = Integer.parseInt(map.get("version").toString());
				template.stars = Integer.parseInt(map.get("stars").toString());
				template.iapId = String.valueOf(map.get("iapId"));
				template.colors = String.valueOf(map.get("colors"));
				template.one_star = Integer.parseInt(map.get("one_star").toString());
				template.two_star = Integer.parseInt(map.get("two_star").toString());
				template.min_draw_score = Integer.parseInt(map.get("min_draw_score").toString());
				template.min_app_score = Integer.parseInt(map.get("min_app_score").toString());
				template.min_age = map.get("min_age").toString();
				template.max_age = map.get("max_age").toString();
				template.bgs = String.valueOf(map.get("bgs"));
				template.ttype = map.get("ttype").toString();
				// A missing time becomes "null", which makes parseFloat throw
				// NumberFormatException.
				template.app_time = Float.parseFloat(String.valueOf(map.get("app_time")));
				template.draw_time = Float.parseFloat(String.valueOf(map.get("draw_time")));
				templateList.add(template);
				// Runs after the add, so the template stays in the list even if its detail file
				// fails, since that method catches its own errors.
				loadXMLForTemplatesDetail(mContext, template);
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return templateList;
	}

	public static void loadXMLForTemplatesDetail(Context mContext, Template tpl)
	{
		// For template_id 3 this is Data/tpl3.plist.
		String fileData = String.format("Data/tpl%s.plist",
				tpl.template_id);
		
		try {
			SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
			IPhonePlistHandler mIPhonePlistHandler = new IPhonePlistHandler();
			
			InputStream is = mContext.getResources().getAssets().open(fileData);
			InputSource mInputSource = new InputSource(is);
			mSAXParser.parse(mInputSource, mIPhonePlistHandler);
			is.close();
			
			Map<String, Object> localMap = mIPhonePlistHandler.getMapResult();
			// The detail file's root is a dictionary holding a coordinates array and a scores
			// array.
			List<Map<String, Object>> localList = (List<Map<String, Object>>)localMap.get("coordinates");
			
			SparseArray<Coordinate> coordinates = new SparseArray<Coordinate>();
			for(int i = 0; i < localList.size(); i++)
			{
				Map<String, Object> map = localList.get(i);
				
				Coordinate coordinate = new Coordinate();
				
				// With no color key the value reads as "null" and the colour stays 1. Otherwise
				// "255,0,0" becomes Color.argb(255, 255, 0, 0), which is 0xFFFF0000.
				int color = 1;
				String oColor = String.valueOf(map.get("color"));
				if(!oColor.equals("null"))
				{
					String RGBs[] = oColor.split(",");
					int r = Integer.parseInt(RGBs[0]);
					int g = Integer.parseInt(RGBs[1]);
					int b = Integer.parseInt(RGBs[2]);
					color = Color.argb(255, r, g, b);
				}
				
				coordinate.color = color;
				coordinate.normals = String.valueOf(map.get("normals"));
				coordinate.darks = String.valueOf(map.get("darks"));
				coordinate.lights = String.valueOf(map.get("lights"));
				coordinate.sound = String.valueOf(map.get("sound"));
				
				// Keyed by the packed colour, so two entries with the same colour, or several with
				// none (key 1), keep only the last.
				coordinates.put(color, coordinate);
			}
			
			localList = (List<Map<String, Object>>)localMap.get("scores");
			ArrayList<Score> scores = new ArrayList<Score>();
			for(int i = 0; i < localList.size(); i++)
			{
				Map<String, Object> map = localList.get(i);
				
				Score score = new Score();
				
				String coords = String.valueOf(map.get("coords"));
				// The pipe is escaped because split takes a regex. For example, "10,20|30,40"
				// yields points (20,40) and (60,80), with each value doubled.
				String[] coordstrs = coords.split("\\|");
				List<TPoint> _coords = new ArrayList<TPoint>();
				for(String coordstr : coordstrs)
				{
					String[] xy = coordstr.split(",");
					TPoint cpoint = new TPoint();
					cpoint.x = Integer.parseInt(xy[0]) * 2;
					cpoint.y = Integer.parseInt(xy[1]) * 2;
					_coords.add(cpoint);
				}
				score.coords = _coords;
				
				// Easy scores look like "1+2:5|3:10". Groups split on the pipe, colour ids on the
				// plus before the colon, and the score comes after it, giving ids [1,2] with 5 and
				// [3] with 10.
				String[] easyScores = String.valueOf(map.get("easy")).split("\\|");
				List<Color2Score> easy = new ArrayList<Color2Score>();
				for(String easyScore : easyScores)
				{
					Color2Score c2s = new Color2Score();
					String[] colorIdAndScore = easyScore.split(":");
					String[] colorIds = colorIdAndScore[0].split("\\+");
					List<Integer> cIds = new ArrayList<Integer>();
					for(String colorId : colorIds)
					{
						cIds.add(Integer.parseInt(colorId));
					}
					c2s.colorIds = cIds;
					c2s.score = Integer.parseInt(colorIdAndScore[1]);
					easy.add(c2s);
				}
				score.easy = easy;
				
				// Normal and hard scores are kept as raw strings, not parsed like easy.
				score.normal = String.valueOf(map.get("normal"));
				score.hard = String.valueOf(map.get("hard"));
				
				scores.add(score);
			}
			
			// Assigned only after both lists parse, so on a caught error the template keeps its
			// earlier values.
			tpl.coordinates = coordinates;
			tpl.scores = scores;
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a colour table keyed by colorId from the base list and then the custom dictionary.
	 * Returns null if the file cannot be read or parsed.
	 */
	public static SparseArray<DrawColor> loadXMLForColorArray(Context mContext)
	{
		String fileData = String.format("Data/%s.plist",
				"colors");
		
		SparseArray<DrawColor> colors = null;
		try {
			SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
			IPhonePlistHandler mIPhonePlistHandler = new IPhonePlistHandler();
			
			InputStream is = mContext.getResources().getAssets().open(fileData);
			InputSource mInputSource = new InputSource(is);
			mSAXParser.parse(mInputSource, mIPhonePlistHandler);
			is.close();
			
			// The colour file's root is a dictionary with a baseColors array and a customColors
			// dictionary.
			Map<String, Object> localMap = mIPhonePlistHandler.getMapResult();
			colors = new SparseArray<DrawColor>();
			
			List<Map<String, Object>> baseColors = (List<Map<String, Object>>)localMap.get("baseColors");
			for(int i = 0; i < baseColors.size(); i++)
			{
				Map<String, Object> map = baseColors.get(i);
				DrawColor color = new DrawColor();
				color.colorId = Integer.parseInt(String.valueOf(map.get("colorId")));
				color.r = Integer.parseInt(String.valueOf(map.get("r")));
				color.g = Integer.parseInt(String.valueOf(map.get("g")));
				color.b = Integer.parseInt(String.valueOf(map.get("b")));
				color.dr = Integer.parseInt(String.valueOf(map.get("dr")));
				color.dg = Integer.parseInt(String.valueOf(map.get("dg")));
				color.db = Integer.parseInt(String.valueOf(map.get("db")));
				color.lr = Integer.parseInt(String.valueOf(map.get("lr")));
				color.lg = Integer.parseInt(String.valueOf(map.get("lg")));
				color.lb = Integer.parseInt(String.valueOf(map.get("lb")));
				color.sound = String.valueOf(map.get("sound"));
				// argb is the opaque packing of r, g and b only; the other six channels are stored
				// as given.
				color.argb = Color.argb(255, color.r, color.g, color.b);
				// Only base colours are logged, as their packed int.
				Log.d("TestColor", color.argb + "");
				colors.put(color.colorId, color);
			}
			
			Map<String, Object> customColors = (Map<String, Object>)localMap.get("customColors");
			// Dictionary keys only locate each entry; the id comes from its colorId field, and the
			// order follows the handler's map.
			Iterator<String> kIterator = customColors.keySet().iterator();
			while(kIterator.hasNext())
			{
				String key = kIterator.next();
				Map<String, Object> map = (Map<String, Object>)customColors.get(key);
				DrawColor color = new DrawColor();
				color.colorId = Integer.parseInt(String.valueOf(map.get("colorId")));
				color.r = Integer.parseInt(String.valueOf(map.get("r")));
				color.g = Integer.parseInt(String.valueOf(map.get("g")));
				color.b = Integer.parseInt(String.valueOf(map.get("b")));
				color.dr = Integer.parseInt(String.valueOf(map.get("dr")));
				color.dg = Integer.parseInt(String.valueOf(map.get("dg")));
				color.db = Integer.parseInt(String.valueOf(map.get("db")));
				color.lr = Integer.parseInt(String.valueOf(map.get("lr")));
				color.lg = Integer.parseInt(String.valueOf(map.get("lg")));
				color.lb = Integer.parseInt(String.valueOf(map.get("lb")));
				color.sound = String.valueOf(map.get("sound"));
				color.argb = Color.argb(255, color.r, color.g, color.b);
				// Custom colours are added after base ones, so a shared colorId keeps the custom
				// entry.
				colors.put(color.colorId, color);
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return colors;
	}
}
