/*
 * Displays a list of bitmaps as full-width image rows whose height follows the first bitmap's
 * proportions. The constructor works out one row height up front. getView applies that height to
 * each newly inflated row, then puts the bitmap at that position into the row's image view.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privorix.tll.R;
import com.privorix.tll.utils.ScreenUtils;

import java.util.List;

/**
 * HomeFAdapter.java
 *
 */
public class HomeFAdapter extends BaseAdapter {
	private List<Bitmap> bitmaps;
	private Context context;
	private float ratio;
	private int width,height;
	public HomeFAdapter(List<Bitmap> bitmaps,  Context context) {
		this.bitmaps = bitmaps;
		// With a null or empty list or a null first bitmap, width and height keep 0.
		if(bitmaps!=null&&!bitmaps.isEmpty()&&bitmaps.get(0)!=null){
			Bitmap bitmap = bitmaps.get(0);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			float ratio = (float) width/height;
			this.width= ScreenUtils.getScreen_w(context);
			this.height=(int) (this.width/ratio);
		}
		this.context = context;
	}
	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_homef, null);
			// The height is applied only when a row is first inflated, and recycled rows keep it.
			// All rows share this one height even if later bitmaps differ in shape.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height);
			convertView.setLayoutParams(params);
			ImageView iv_backbitmap_itemhomef=(ImageView)convertView.findViewById(R.id.iv_backbitmap_itemhomef);
			convertView.setTag(new viewHodler(iv_backbitmap_itemhomef));
		}
		viewHodler hodler=(viewHodler)convertView.getTag();
		ImageView iv_backbitmap_itemhomef=hodler.getIv_backbitmap_itemhomef();
		iv_backbitmap_itemhomef.setImageBitmap(bitmaps.get(position));
		return convertView;
	}
	
	class viewHodler{
		private ImageView iv_backbitmap_itemhomef;

		public viewHodler(ImageView iv_backbitmap_itemhomef) {
			this.iv_backbitmap_itemhomef = iv_backbitmap_itemhomef;
		}

		public ImageView getIv_backbitmap_itemhomef() {
			return iv_backbitmap_itemhomef;
		}
		
	}
	@Override
	public boolean isEmpty() {
		// Same as BaseAdapter, which returns true when getCount returns 0.
		return super.isEmpty();
	}
}
