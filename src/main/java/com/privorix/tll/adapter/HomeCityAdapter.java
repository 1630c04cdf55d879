/*
 * Lists city names from a JSON array, each row showing the item's "ciarname" value. Rows are
 * recycled: a new row is inflated only when none is passed in, and its text view is kept in a
 * cityhodle tag so later binds skip the lookup.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.utils.JsUtils;

import org.json.JSONArray;

/**
 * HomeCityAdapter.java
 *
 */
public class HomeCityAdapter extends BaseAdapter {
	private Context context;
	private JSONArray citys;
	
	
	public HomeCityAdapter(Context context, JSONArray citys) {
		this.context = context;
		this.citys = citys;
	}


	@Override
	public int getCount() {
		// citys must be non-null, since its length is read directly.
		return citys.length();
	}

	@Override
	public Object getItem(int position) {
		return JsUtils.getJsobjectByPosition(citys, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.homecity_item, null);
			
			TextView tv_name_homecity=(TextView)convertView.findViewById(R.id.tv_name_homecity);
			
			convertView.setTag(new cityhodle(tv_name_homecity));
		}
		// Every row, new or recycled, carries a cityhodle tag set in the branch above, so this
		// cast holds.
		cityhodle cityhodle=(cityhodle)convertView.getTag();
		TextView tv_name_homecity=cityhodle.getTv_name_homecity();
		tv_name_homecity.setText(JsUtils.getValueByName("ciarname", JsUtils.getJsobjectByPosition(citys, position)));
		return convertView;
	}

	class cityhodle{
		private TextView tv_name_homecity;
		
		public cityhodle() {
		}

		public cityhodle(TextView tv_name_homecity) {
			this.tv_name_homecity = tv_name_homecity;
		}

		public TextView getTv_name_homecity() {
			return tv_name_homecity;
		}

		public void setTv_name_homecity(TextView tv_name_homecity) {
			this.tv_name_homecity = tv_name_homecity;
		}
		
	}
	
	public JSONArray getCitys() {
		return citys;
	}

	/**
	 * Replaces the data source without notifying observers, so the list shows the new array only
	 * after a refresh is requested.
	 */
	public void setCitys(JSONArray citys) {
		this.citys = citys;
	}
	
}
