/*
 * Shows a list of cities from a JSON array, one row per element, with a check mark on each row
 * whose name matches the app's current city. getView recycles row views through a holder kept in
 * each view's tag. It reads the row's "ciarname" value from the array and picks the checked or
 * unchecked background by comparing that name with CustomApp.cityname.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.utils.JsUtils;

import org.json.JSONArray;

/**
 * 开通VIP时选择城市的列表适配器
 * 
 */
public class OpenVipChooseCityAdapter extends BaseAdapter {
	/**
	 * Holds the two child views of one row, so a recycled row doesn't need findViewById again.
	 */
	private class viewHolder {
		ImageView ckbox_vip_city_choose;
		TextView tv_vip_city_choose;

		public viewHolder(ImageView ckbox_vip_city_choose,
				TextView tv_vip_city_choose) {
			super();
			this.ckbox_vip_city_choose = ckbox_vip_city_choose;
			this.tv_vip_city_choose = tv_vip_city_choose;
		}

		public ImageView getCkbox_vip_city_choose() {
			return ckbox_vip_city_choose;
		}

		public void setCkbox_vip_city_choose(ImageView ckbox_vip_city_choose) {
			this.ckbox_vip_city_choose = ckbox_vip_city_choose;
		}

		public TextView getTv_vip_city_choose() {
			return tv_vip_city_choose;
		}

		public void setTv_vip_city_choose(TextView tv_vip_city_choose) {
			this.tv_vip_city_choose = tv_vip_city_choose;
		}
	}

	private JSONArray array;
	private Context context;
	private int addnum = 0;

	public OpenVipChooseCityAdapter(Context context, JSONArray array) {
		super();
		this.array = array;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count follows the array's length each time it is asked, so it changes when the
		// array changes.
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return JsUtils.getJsobjectByPosition(array, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Only a new row is inflated and given a holder. A recycled row already carries one in its
		// tag, and the cast below relies on that.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_city_vip_choose, null);
			ImageView ckbox_vip_city_choose = (ImageView) convertView
					.findViewById(R.id.ckbox_vip_city_choose);
			TextView tv_vip_city_choose = (TextView) convertView
					.findViewById(R.id.tv_vip_city_choose);
			convertView.setTag(new viewHolder(ckbox_vip_city_choose,
					tv_vip_city_choose));
		}
		viewHolder viewHolder = (viewHolder) convertView.getTag();
		TextView tv_vip_city_choose = viewHolder.getTv_vip_city_choose();
		ImageView ckbox_vip_city_choose = viewHolder
				.getCkbox_vip_city_choose();
		String str = JsUtils
				.getValueByName(
						"ciarname",
						JsUtils.getJsobjectByPosition(array,
								position));
		tv_vip_city_choose.setText(str);
		// The match works in both directions, so "Shenzhen" and "Shenzhen City" match each other.
		// Several rows can be ticked at once, and an empty name always matches because every
		// string contains "". Both branches set a background, so a recycled row never keeps the
		// previous row's state.
		if (CustomApp.cityname.contains(str) || str.contains(CustomApp.cityname)) {
			ckbox_vip_city_choose.setBackgroundResource(R.drawable.checked);
		} else {
			ckbox_vip_city_choose.setBackgroundResource(R.drawable.check_not);
		}
		return convertView;
	}
}
