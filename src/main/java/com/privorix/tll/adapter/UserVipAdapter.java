/*
 * Renders rows that show the signed-in user's VIP status, with an action to open VIP when no time
 * remains. The list only sets how many rows there are. Every row is filled by the holder's
 * setAllMsg from CustomApp.getUserMsg(), not from its list element. That call also records the
 * status that getVipState returns.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ViewUtils;

import java.util.List;

/**
 * 用户VIP状态列表适配器
 * 
 */
public class UserVipAdapter extends BaseAdapter {
	private class viewHolder {
		private TextView tv_user_vip_tip1;
		private TextView tv_user_vip_state;
		private TextView tv_action_itemmyvip;

		public viewHolder(TextView tv_user_vip_tip1,
				TextView tv_user_vip_state, TextView tv_action_itemmyvip) {
			super();
			this.tv_user_vip_tip1 = tv_user_vip_tip1;
			this.tv_user_vip_state = tv_user_vip_state;
			this.tv_action_itemmyvip = tv_action_itemmyvip;
		}

		/**
		 * Reads "ubalance" from the user message as an integer, and anything non-numeric counts as
		 * 0. A value of 0 or below, such as "" or "-3", shows "未开通" and a visible "开通" action. Any
		 * positive value, such as "30", replaces the title with "已开通VIP", clears the state text
		 * and hides the action.
		 */
		public void setAllMsg(String jsonstring) {
			String uendtime = JsUtils.getValueByName("ubalance", CustomApp.getUserMsg());
			ViewUtils.setTextViewText(tv_user_vip_tip1,
					JsUtils.getValueByName("umenu", CustomApp.getUserMsg()),
					"童乐乐VIP");
			int i = !StringUtils.isNumeric(uendtime) ? 0 : Integer
					.valueOf(uendtime);
			// Writes the outer adapter's field, so getVipState reports the value from the most
			// recently drawn row.
			vipState = i;
			if (i <= 0) {
				tv_user_vip_state.setText("未开通");
				tv_action_itemmyvip.setText("开通");
				ViewUtils.setViewVisable(tv_action_itemmyvip, View.VISIBLE);
			} else {
				tv_user_vip_tip1.setText("已开通VIP");
				tv_user_vip_state.setText("");
				ViewUtils.setViewVisable(tv_action_itemmyvip, View.GONE);
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_myvip, null);
				view.setClickable(false);
			}
		}
	}

	private List<String> list;
	private Context context;
	/**
	 * Stays 0 until getView has bound at least one row.
	 */
	private int vipState;

	public UserVipAdapter(Context context, List<String> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myvip, null);
			TextView tv_user_vip_tip1 = (TextView) convertView
					.findViewById(R.id.tv_user_vip_tip1);
			TextView tv_user_vip_state = (TextView) convertView
					.findViewById(R.id.tv_user_vip_state);
			TextView tv_action_itemmyvip = (TextView) convertView
					.findViewById(R.id.tv_action_itemmyvip);
			convertView.setTag(new viewHolder(tv_user_vip_tip1,
					tv_user_vip_state, tv_action_itemmyvip));
		}
		viewHolder viewHolder = (viewHolder) convertView.getTag();
		// Every position shows the same status, because setAllMsg reads only the user message.
		viewHolder.setAllMsg(null);
		return convertView;
	}

	public int getVipState() {
		return vipState;
	}
}
