/*
 * Turns a list of album records into gallery thumbnails. Item views are recycled through a
 * ViewHolder kept as each view's tag. The setters replace the list or change a display flag, then
 * call notifyDataSetChanged so the gallery redraws its visible items. When isDeletable is true,
 * each item shows its delete icon.
 */
package com.zenrano.ilcmylittlepony.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBAlbum;
import com.zenrano.ilcmylittlepony.util.LogInfo;

import java.util.ArrayList;

/**
 * 说明：视图适配器
 */
public class GalleryAdapter extends BaseAdapter
{
	// 视图项的对象资源信息集合
	private ArrayList<DBAlbum> mAlbumInfos;
	private LayoutInflater mLayoutInflater;
	private Context context;

	// 是否可删除
	private boolean isDeletable = false;
	// 是否可调整
	private boolean isAdjust = false;

	public GalleryAdapter(Context context, ArrayList<DBAlbum> list)
	{
		this.context = context;
		this.mAlbumInfos = list;
		mLayoutInflater = LayoutInflater.from(this.context);
	}

	public void setAlbumInfos(ArrayList<DBAlbum> list)
	{
		this.mAlbumInfos = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 功能：设置是否显示删除图标
	 * 
	 * @param delete
	 */
	public void setDeletable(boolean delete)
	{
		this.isDeletable = delete;
		notifyDataSetChanged();
	}

	public void setAdjust(boolean adjust)
	{
		this.isAdjust = adjust;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null or empty list reports 0 items, so the gallery never asks getView for a position
		// in a missing list.
		if (mAlbumInfos != null && mAlbumInfos.size() > 0)
		{
			return mAlbumInfos.size();
		} else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position)
	{
		if (mAlbumInfos != null && mAlbumInfos.size() > 0)
		{
			return mAlbumInfos.get(position);
		} else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder mViewHolder;
		if (mAlbumInfos != null && mAlbumInfos.size() > 0)
		{
			DBAlbum mDBAlbum = mAlbumInfos.get(position);

			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				// Passing parent with false uses the parent's layout params without attaching the
				// view, because the gallery attaches the view itself.
				convertView = mLayoutInflater.inflate(R.layout.gallery_item,
						parent, false);
				mViewHolder.gallery_item = (ImageView) convertView
						.findViewById(R.id.gallery_item);
				mViewHolder.cutoff = (ImageView) convertView
						.findViewById(R.id.cutoff);
				convertView.setTag(mViewHolder);
			} else
			{
				// The holder stored by setTag on a first inflation is reused here, which avoids a
				// second findViewById.
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// 1、加载缩略图
			Bitmap mBitmap = mDBAlbum.thumbnail;
			mViewHolder.gallery_item.setImageBitmap(mBitmap);
			// Each album's thumbnail must be non-null, because it is measured for the log line.
			LogInfo.log("combineBmp_w|||||h =" + mBitmap.getWidth()
					+ "--------" + mBitmap.getHeight());

			// 2、设置是否显示删除图标
			if (isDeletable)
			{
				mViewHolder.cutoff.setVisibility(View.VISIBLE);
			} else
			{
				mViewHolder.cutoff.setVisibility(View.GONE);
			}
			return convertView;
		}
		return null;
	}

	/**
	 * viewholder 显示控件对象索引；
	 */
	public static class ViewHolder
	{
		public ImageView gallery_item; // 画图的缩略图对象
		public ImageView cutoff; // 删除按钮对象
	}
}
