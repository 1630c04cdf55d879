/*
 * Pages through a list of drawable resource ids, one image per page, and puts a button on the last
 * page that opens the home screen. Each page view is built in instantiateItem, added to the
 * pager's container and returned as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.privorix.tll.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.NavigationActivity;
import com.privorix.tll.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * NavigationAdapter.java
 *
 */
public class NavigationAdapter extends PagerAdapter {
	private List<Integer> bitmaps;
	private Context context;
	private DisplayImageOptions  options;

	public NavigationAdapter(Context context,List<Integer> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
		// The context must be a NavigationActivity, since the cast fetches the image loader's
		// display options from it.
		options=((NavigationActivity)context).getOptions();
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==((View)object);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	 View viewbitmap= LayoutInflater.from(context).inflate(R.layout.layout_navigation_item, null);
	 ImageView iv_show_navigationitem= (ImageView)viewbitmap.findViewById(R.id.iv_show_navigationitem);

	 String url="drawable://"+String.valueOf(bitmaps.get(position));
	 ImageLoader.getInstance().displayImage(url, iv_show_navigationitem, options);
	 TextView tv_jump_navigation=(TextView)viewbitmap.findViewById(R.id.tv_jump_navigation);

	 // With three ids, only position 2 shows the button, and earlier pages hide it.
	 if(position==bitmaps.size()-1){
		 ViewUtils.setViewVisable(tv_jump_navigation, View.VISIBLE);

		 tv_jump_navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the home screen and finishes the hosting activity, so pressing back does
				// not return to these pages.
				Intent intent=new Intent(context,HomeActivity.class);
	    		context.startActivity(intent);
	    		((Activity)context).finish();
			}
		});
	 }else{
		 ViewUtils.setViewVisable(tv_jump_navigation, View.GONE);
	 }

	 container.addView(viewbitmap);
		return viewbitmap;
	}


}
