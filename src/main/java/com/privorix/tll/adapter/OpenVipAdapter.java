/*
 * Fills rows of membership plans from a JSON array, showing each plan's name, a city line and its
 * price, with one row marked as selected. The adapter keeps no selection of its own. On every bind
 * it asks the hosting UserOpenVipActivity_2 for the selected index and the current city text, so
 * the activity changes those and refreshes the list to move the mark. A private view holder keeps
 * each row's views and does the formatting.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.activity.UserOpenVipActivity_2;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OpenVipAdapter.java
 *
 */
public class OpenVipAdapter extends BaseAdapter {
	private JSONArray jsonArray;
	private Context context;

	public OpenVipAdapter(Context context, JSONArray jsonArray) {
		super();
		this.jsonArray = jsonArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list rather than an error.
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return JsUtils.getJsobjectByPosition(jsonArray, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_pay, null);
			RelativeLayout re_vip_combo3 = (RelativeLayout) convertView.findViewById(R.id.re_vip_combo3);
			ImageView rb_vip_3 = (ImageView) convertView.findViewById(R.id.rb_vip_3);
			TextView tv_combo_3 = (TextView) convertView.findViewById(R.id.tv_combo_3);
			TextView tv_vip_tip1 = (TextView) convertView.findViewById(R.id.tv_vip_tip1);
			TextView tv_vip_money3 = (TextView) convertView.findViewById(R.id.tv_vip_money3);
			convertView.setTag(new viewHolder(re_vip_combo3, rb_vip_3, tv_combo_3, tv_vip_tip1, tv_vip_money3));
		}

		viewHolder holder = (viewHolder) convertView.getTag();
		// Casts the context, so this adapter works only inside UserOpenVipActivity_2. The row
		// whose position equals getSelect() is drawn as selected.
		int select = ((UserOpenVipActivity_2) context).getSelect();
		String cityname = ((UserOpenVipActivity_2) context).getTv_vip_choose().getText().toString().trim();
		holder.setAllMsg(JsUtils.getJsobjectByPosition(jsonArray, position), position == select,cityname);
		return convertView;
	}

	public void setJsonArray(JSONArray jsonArray) {
		// The array is logged before it is stored, so it must be non-null here. The list needs a
		// refresh afterwards to show it.
		TestUtils.sys("------------------->" + jsonArray.toString());
		this.jsonArray = jsonArray;
	}
	
	public JSONArray getJsonArray() {
		return jsonArray;
	}



	private class viewHolder {

		private RelativeLayout re_vip_combo3;
		private ImageView rb_vip_3;
		private TextView tv_combo_3, tv_vip_tip1, tv_vip_money3;

		public viewHolder(RelativeLayout re_vip_combo3, ImageView rb_vip_3, TextView tv_combo_3, TextView tv_vip_tip1,
				TextView tv_vip_money3) {
			super();
			this.re_vip_combo3 = re_vip_combo3;
			this.rb_vip_3 = rb_vip_3;
			this.tv_combo_3 = tv_combo_3;
			this.tv_vip_tip1 = tv_vip_tip1;
			this.tv_vip_money3 = tv_vip_money3;
		}

		public void setAllMsg(JSONObject jsonObject, boolean b,String cityname) {
			setback1(b);
			String day = JsUtils.getValueByName("vctotal_time", jsonObject),
					header = JsUtils.getValueByName("vcname", jsonObject);
			ViewUtils.setTextViewText(tv_combo_3,header);


			// While the city text reads "定位中..." it is shown unchanged. Any other name gets "可用"
			// appended, so "北京" becomes "北京可用".
			String s=!cityname.equals("定位中...") ? cityname + "可用":cityname;

			ViewUtils.setTextViewText(tv_vip_tip1,s);

			// The raw vcprice string goes through two StringUtils conversions and is framed by "￥"
			// and "元".
			ViewUtils.setTextViewText(tv_vip_money3, "￥"
					+ StringUtils.getTwoPriceByDouble(
							StringUtils.getPriceByStringZero(JsUtils.getValueByName("vcprice", jsonObject)))
					+ "元");
					
		}

		/**
		 * 获取VIP名称
		 * 
		 * @param day
		 * @return
		 * 
		 */
		private String getNameByDay(int day) {
			String s = "";
			// The listed totals map to fixed names, whatever the case order. Other totals that
			// divide by 31 count months, so 62 gives "2月会员", and the rest count days, so 45 gives
			// "45天会员".
			switch (day) {
			case 31:
				s = "单月会员";
				break;
			case 93:
				s = "季度会员";
				break;
			case 186:
				s = "半年会员";
				break;
			case 372:
				s = "一年会员";
				break;
			case 1116:
				s = "三年会员";
				break;
			case 1488:
				s = "四年会员";
				break;
			case 1860:
				s = "五年会员";
				break;
			case 744:
				s = "两年会员";
				break;
			default:
				s = day % 31 == 0 ? (day / 31 + "月会员") : day + "天会员";
				break;
			}
			return s;
		}

		/**
		 * 设置选择效果
		 * 
		 * @param b
		 *            是否选中
		 * 
		 */
		private void setback1(boolean b) {
			// Selected rows get the chosen frame and the checked mark, and all others get the
			// plain frame and the empty check.
			if (b) {
				re_vip_combo3.setBackgroundResource(R.drawable.shape_cir_choose_vip);
				rb_vip_3.setBackgroundResource(R.drawable.checked);
			} else {
				re_vip_combo3.setBackgroundResource(R.drawable.shape_phone_login);
				rb_vip_3.setBackgroundResource(R.drawable.check_not);
			}
		}
	}
}
