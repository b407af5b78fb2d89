/*
 * Builds one fixed view per template image ahead of time and hands those same views to a gallery.
 * createTemplateViews must run before the gallery asks for items, because getView only returns the
 * prebuilt slot and ignores convertView. Each view is built from shared application state: the
 * template at the same index as the image id, the player's starTotal, and saved dbTemplate
 * records. A template is shown as unlocked, not open, or locked with a progress ring drawn from
 * the stars earned so far.
 */
package com.zenrano.ilcmylittlepony.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.activity.MyApplication;
import com.zenrano.ilcmylittlepony.bean.DBTemplate;
import com.zenrano.ilcmylittlepony.bean.Template;
import com.zenrano.ilcmylittlepony.util.AnimationUtils;

import java.io.IOException;

/**
 * Description：模板适配器
 */
public class G3ImageAdapter extends BaseAdapter
{
	int mGalleryItemBackground;
	private Context mContext;
	private MyApplication mApplication;

	private Integer[] mImageIds;
	private View[] views;

	public G3ImageAdapter(Context c, Integer[] ImageIds)
	{
		mContext = c;
		// The cast requires the given context to be an Activity whose application object is a
		// MyApplication.
		mApplication = (MyApplication) ((Activity) c).getApplicationContext();
		mImageIds = ImageIds;
		// There is one slot per image id. The slots stay null until createTemplateViews fills
		// them, and getView returns them as they are.
		views = new View[mImageIds.length];
	}

	/**
	 * 重新创建模板列表对象
	 */
	public boolean createTemplateViews()
	{
		// The counter indexes both the views array and mApplication.templateList, so the image ids
		// and the template list must be in the same order.
		int i = 0;
		try
		{
			View view;
			for(int id : mImageIds)
			{
				view = createTemplateView(id,i);
				int w = (int)mContext.getResources().getDimension(R.dimen.template_item_w);
				int h = (int)mContext.getResources().getDimension(R.dimen.template_item_h);
				// Gallery.LayoutParams fixes every item to the template_item_w by template_item_h
				// size, read from resources in pixels and truncated to int.
				view.setLayoutParams(new Gallery.LayoutParams(w,h));
				views[i++]= view;
			}
		}
		catch(IOException e)
		{
			// An IOException stops the loop at the failing index, so that slot and every later
			// slot stay null.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 创建模板视图
	 * @param id 模板图片资源id
	 * @param i 位置
	 * @throws IOException
	 */
    private View createTemplateView(int id, int i) throws IOException {

        Template tplt = mApplication.templateList.get(i);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.template_item, null);

        ImageView iv = (ImageView) view.findViewById(R.id.template_item_src_iv);
        TextView unlockStars = (TextView) view.findViewById(R.id.template_item_unlock_stars_tv);
        iv.setBackgroundResource(id);
        unlockStars.setText(String.format("X%s", tplt.stars));

        // The -1 check is needed because -1 would otherwise pass the comparison; for example stars
        // 5 with starTotal 7 is unlocked, while stars -1 is not open.
        if (tplt.stars <= mApplication.starTotal && tplt.stars != -1) {
            // 已解锁
            view.findViewById(R.id.template_item_lock_rl).setVisibility(View.GONE);

            LinearLayout starLL = (LinearLayout) view.findViewById(R.id.template_item_star_ll);
            starLL.setVisibility(View.VISIBLE);

            // Every saved record whose id matches copies its history into the shared Template and
            // fills that many star children, so starLL must have at least star_count children.
            for (DBTemplate t : mApplication.dbTemplate) {
                if (t.id == tplt.template_id) {// 之前可能解锁过
                    tplt.history = t.history;
                    int starCount = t.star_count;
                    for (int k = 0; k < starCount; k++) {
                        ImageView starV = (ImageView) starLL.getChildAt(k);
                        starV.setBackgroundResource(R.drawable.star_full_x2);
                    }
                }
            }

            return view;

        } else if (tplt.stars == -1) {// 未開放
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.template_item_lock_rl);
            int count = rl.getChildCount();
            // Hides every child of the lock layout and then shows only the lock icon.
            for (int k = 0; k < count; k++) {
                rl.getChildAt(k).setVisibility(View.GONE);
            }
            ImageView soundIV = (ImageView) view.findViewById(R.id.template_item_lock_iv);
            soundIV.setVisibility(View.VISIBLE);
            return view;
        } else {// 未解锁：按已获星星比例绘制进度圈
            ImageView quan = (ImageView) view.findViewById(R.id.template_item_lock_quan_iv);
            // The ring's angle is the share of required stars already earned, for example
            // starTotal 3 of stars 12 gives 360 * 3 / 12 = 90 degrees.
            float sweepAngle = 360.0f * mApplication.starTotal / tplt.stars;
            Bitmap bmp = AnimationUtils.drawArcQuan(mContext, sweepAngle);
            quan.setImageBitmap(bmp);
        }

        return view;
    }

	private Resources getResources()
	{
		return null;
	}
	
	public int getCount()
	{
		return mImageIds.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Returns null for any slot that createTemplateViews has not filled.
		return views[position];
	}

	/**
	 * Returns the scale of a child, halving it for each step of distance
	 * from the selected position
	 * 
	 * @param focused
	 *            unused
	 * @param offset
	 *            the distance from the selected position
	 */
	public float getScale(boolean focused, int offset)
	{
		// For example, offset 0 gives 1.0, and offset -2 or 2 gives 0.25.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
