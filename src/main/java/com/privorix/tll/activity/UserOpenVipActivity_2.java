/*
 * Shows the membership packages for the current city, lets the user pick one, and starts either
 * payment or a city change. onCreate calls dataInit, which starts the package request, and then
 * viewInit and listenerInit. The request callback and listenerInit both call data_viewInit, which
 * fills the screen only once isData and isView are both true and otherwise keeps the loader
 * spinning. The response is kept in jsonObject and read again by setCityName, the city click and
 * showDialog, while select holds the highlighted row. Results from the pay dialog and the city
 * chooser come back through onActivityResult, which may reload the packages for a new city.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.adapter.OpenVipAdapter;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOpenVipActivity_2 extends Activity implements Init,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * List of packages; its adapter starts with an empty array and is given the "vip_card" array
	 * in setAllMsg.
	 */
	private ListView lv_payvip_choose;

	private TextView tv_vip_choose, tv_vip_choose_buy, tv_combo_privacy,
			tv_combo_userool, tv_vip_time_over, tv_vip_money,tv_vip_coupon;

	private ImageView iv_back_choose, iv_loader_choose;

	private LoaderAnim loaderAnim;

	/**
	 * isData means a successful response is stored, and isView means the views are found and
	 * listeners set; data_viewInit needs both before it touches the views.
	 */
	private boolean isData, isView;

	/**
	 * Index of the chosen package in the adapter's array: reset to 0 on every load, set by
	 * onItemClick, and read by showDialog to pick the vcid to buy.
	 */
	private int select;

	private RelativeLayout re_vip_choosecity,re_vip_coupon;

	private OpenVipAdapter openVipAdapter;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int PAYREQUEST = 2000;
	public static final int CITYREQUEST = 2001;

	/**
	 * Last successful package response; null until the first code 0 callback and replaced on each
	 * reload.
	 */
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vip_choose_combo);
		dataInit();
		viewInit();
		listenerInit();
	}
   
	public int getSelect() {
		return select;
	}
   
	@Override
	public void dataInit() {
		select = 0;
		isData = false;
		isView = false;
		loaderAnim = new LoaderAnim(this);
		// The request starts before viewInit looks up the views, so the isView check in
		// data_viewInit is what keeps an early answer from touching them.
		getVip(CustomApp.cityid);
	}
   
	private void getVip(String ciarid) {
		// Code 0 stores the response and tries to render it; code 1 hides the loader and opens the
		// login screen; any other code only hides the loader. Every non-zero code is also passed
		// on to ReListener's own handling.
		UserHttp.buyVip(ciarid, new ReListener(this) {
			@Override
			public void result(int code, Object result) {
				if (code == 0) {
					jsonObject = (JSONObject) result;
					isData = true;
					data_viewInit();
				} else {
					if(code == 1){
						ViewUtils.setViewVisable(iv_loader_choose, View.GONE);
						loaderAnim.hidleLoaderAnim(iv_loader_choose);
						jumpToLogin();
					}else{
						ViewUtils.setViewVisable(iv_loader_choose, View.GONE);
						loaderAnim.hidleLoaderAnim(iv_loader_choose);
					}
					super.result(code, result);
				}
			}
		});
	}
	 
	private void jumpToLogin(){
    	Intent intent = new Intent(UserOpenVipActivity_2.this, LoginActivity.class);
    	startActivity(intent);
    }
     
	/** 初始化卡套餐选择页面 */
	@Override
	public void viewInit() {
		re_vip_choosecity = (RelativeLayout) findViewById(R.id.re_vip_choosecity);
		lv_payvip_choose = (ListView) findViewById(R.id.lv_payvip_choose);
	    
		openVipAdapter = new OpenVipAdapter(UserOpenVipActivity_2.this,new JSONArray());
		
		lv_payvip_choose.setAdapter(openVipAdapter);
		tv_vip_choose = (TextView) findViewById(R.id.tv_vip_choose);
		tv_vip_choose_buy = (TextView) findViewById(R.id.tv_vip_choose_buy);
		tv_combo_userool = (TextView) findViewById(R.id.tv_combo_userool);
		tv_combo_privacy = (TextView) findViewById(R.id.tv_combo_privacy);
		tv_vip_time_over = (TextView) findViewById(R.id.tv_vip_time_over);
		tv_vip_money = (TextView) findViewById(R.id.tv_vip_money);
		iv_loader_choose = (ImageView) findViewById(R.id.iv_loader_choose);
		iv_back_choose = (ImageView) findViewById(R.id.iv_back_choose);
	    
		re_vip_coupon = (RelativeLayout) findViewById(R.id.re_vip_coupon);
		tv_vip_coupon = (TextView) findViewById(R.id.tv_vip_coupon);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 监听初始化 */
	@Override
	public void listenerInit() {
		re_vip_choosecity.setOnClickListener(this);
		tv_vip_choose_buy.setOnClickListener(this);
		tv_combo_userool.setOnClickListener(this);
		tv_combo_privacy.setOnClickListener(this);
		iv_back_choose.setOnClickListener(this);

		lv_payvip_choose.setOnItemClickListener(this);
		 
		// Marks the views ready and renders at once if the response is already in; otherwise the
		// loader shows until the callback calls data_viewInit again.
		isView = true;
		data_viewInit();
	}

	@Override
	public void data_viewInit() {
		// Whichever of the callback and listenerInit runs second does the rendering. For example,
		// if the callback comes first, isView is still false, so only the loader shows until
		// listenerInit runs.
		if (isView && isData) {
			setAllMsg(jsonObject);
			ViewUtils.setViewVisable(iv_loader_choose, View.GONE);
			loaderAnim.hidleLoaderAnim(iv_loader_choose);
		} else {
			ViewUtils.setViewVisable(iv_loader_choose, View.VISIBLE);
			loaderAnim.showLoaderAnim(iv_loader_choose);
		}
	}

	public TextView getTv_vip_choose() {
		return tv_vip_choose;
	}

	/** 给界面赋值 */
	private void setAllMsg(JSONObject object) {
		// 套餐信息
		openVipAdapter.setJsonArray(JsUtils.getjsonArrayByName("vip_card",object));
		// 选中第一个
		select = 0;
		openVipAdapter.notifyDataSetInvalidated();
		// 城市
		setCityName(CustomApp.cityname);
		// Day count and price are both read from the first "vip_card" entry, matching select = 0
		// above; vctotal_time "31" gives day 31 and the text "31天".
		String vctotal_time=JsUtils.getValueByName("vctotal_time",JsUtils.getJsobjectByPosition(JsUtils.getjsonArrayByName("vip_card",object), 0));
		int day=StringUtils.getIntByString(vctotal_time);
		ViewUtils.setTextViewText(tv_vip_time_over,day+"天");
		// 选中第一个的金额
		String defprice = StringUtils.getTwoPriceByDouble(StringUtils
				.getPriceByStringZero(JsUtils.getValueByName("vcprice",
						JsUtils.getJsobjectByPosition(
								openVipAdapter.getJsonArray(), 0))));
		// A 31-day package shows the coupon row and adds the fixed 30.00 deduction note to the
		// price. Any other length, such as 90, hides the row and ends the price with 元.
		if(day==31){
			re_vip_coupon.setVisibility(View.VISIBLE);
			ViewUtils.setTextViewText(tv_vip_money, "\uFFE5" + defprice+"(抵消金额：\uFFE530.00)");
		}else{
			re_vip_coupon.setVisibility(View.GONE);
			ViewUtils.setTextViewText(tv_vip_money,  "\uFFE5" + defprice+"元");
		}
	}

	/* lv的选择item */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// select is set first so that a later buy uses this row; the adapter is then told to
		// redraw.
		select = position;
		openVipAdapter.notifyDataSetChanged();
		 
		JSONObject object = JsUtils.getJsobjectByPosition(
				openVipAdapter.getJsonArray(), position);
		TestUtils.sys("点击套餐object---->>"+position+" -------"+object.toString());
		
		String defprice = StringUtils.getTwoPriceByDouble(StringUtils
				.getPriceByStringZero(JsUtils.getValueByName("vcprice",object)));
		
		// Same day and price rules as in setAllMsg, applied to the tapped row instead of the
		// first.
		String vctotal_time = JsUtils.getValueByName("vctotal_time",object);
		int day=StringUtils.getIntByString(vctotal_time);
		TestUtils.sys("day---->>"+day);
		ViewUtils.setTextViewText(tv_vip_time_over,day+"天");
		if(day==31){
			re_vip_coupon.setVisibility(View.VISIBLE);
			ViewUtils.setTextViewText(tv_vip_money, "\uFFE5" + defprice+"(抵消金额：\uFFE530.00)");
		}else{
			re_vip_coupon.setVisibility(View.GONE);
			ViewUtils.setTextViewText(tv_vip_money,  "\uFFE5" + defprice+"元");
		}
	}
  
	/* 设置城市名字，匹配不到时显示成都市 */
	private void setCityName(String cityName) {
		// Reads the stored response field, so it only works after a successful load. It falls back
		// to the default city when there is no "city_now" array, no city name, or no matching
		// entry.
		JSONArray array = JsUtils.getjsonArrayByName("city_now", jsonObject);
		if (array == null) {
			ViewUtils.setTextViewText(tv_vip_choose, "成都市");
		} else {
			if (StringUtils.strIsNull(cityName)) {
				ViewUtils.setTextViewText(tv_vip_choose, "成都市");
			} else {
				String cityentry = null;
				for (int i = 0; i < array.length(); i++) {
					 
					String city = JsUtils.getValueByName("ciarname",
							JsUtils.getJsobjectByPosition(array, i));
					 
					if (StringUtils.strIsNull(city)) {
						continue;
					}else{
						// Matching is by substring in either direction, so a stored name "成都"
						// matches the entry "成都市" and the reverse also matches; the first matching
						// entry wins and entries with empty names are skipped.
						if(city.contains(cityName) || cityName.contains(city)){
							cityentry = city;
							break;
						}
					}
				}
				if (StringUtils.strIsNull(cityentry)) {
					ViewUtils.setTextViewText(tv_vip_choose, "成都市");
				} else {
					ViewUtils.setTextViewText(tv_vip_choose, cityentry);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_choose:
			finish();
			break;
		case R.id.re_vip_choosecity:// 选择城市
			// The map is created on first use; the "city_now" array is stored in it under the
			// chooser's class name before the chooser starts with data=true and CITYREQUEST.
			if (CustomApp.jsmap == null) {CustomApp.jsmap = new HashMap<>();
			}
			JSONArray array = JsUtils.getjsonArrayByName("city_now",
					jsonObject);
			CustomApp.jsmap.put("OpenVipChooseCityActivyty", array);
			Intent intent = new Intent(this,OpenVipChooseCityActivyty.class);
			intent.putExtra("data", true);
			startActivityForResult(intent, CITYREQUEST);
			break;
		case R.id.tv_vip_choose_buy:// 购买
			showDialog();
			break;
		case R.id.tv_combo_privacy:// 隐私服务条款
			// The privacy link and the user-agreement link both open TllClient with the webtag
			// "appRule".
			Intent intent2 = new Intent(this, TllClient.class);
			intent2.putExtra("webtag", "appRule");
			startActivity(intent2);
			break;
		case R.id.tv_combo_userool:// 用户协议
			Intent intent1 = new Intent(this, TllClient.class);
			intent1.putExtra("webtag", "appRule");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
    
	private void showDialog(){
		 
		JSONArray jsonArray = JsUtils.getjsonArrayByName("vip_card",jsonObject);
		// This local jsonObject shadows the field: the line above reads the field's "vip_card"
		// array, and this line takes the row at select from it.
		JSONObject jsonObject=JsUtils.getJsobjectByPosition(jsonArray, select);
		String vcid=JsUtils.getValueByName("vcid", jsonObject);
		
		// The pay dialog only opens when the selected package has a vcid (getValueByName answers ""
		// when there is none, e.g. buy tapped before the packages arrived).
		if(!StringUtils.strIsNull(vcid)){
			Intent intent = new Intent(this,PayActivity_Dialog.class);
			intent.putExtra("vcid",vcid);
			startActivityForResult(intent, PAYREQUEST);
		}
	}

	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	case PAYREQUEST:// 购买
		// b is true only when data carries type=true, and missing data counts as false; the "all"
		// refresh runs either way.
		boolean b=data!=null&&data.getBooleanExtra("type", false);
		UpDataFactroy.UpDataUrl("all");
		if(b){
				// page is set to 1 before HomeActivity opens, and then this screen closes.
				CustomApp.page=1;
				ActivityJump.toActivity(this, HomeActivity.class);
				finish();
		}
		// falls through
	 
	case CITYREQUEST:// 选择城市
		// Reached both for CITYREQUEST and after a pay result; the packages reload only when the
		// returned data carries item=true.
		if(data!=null){
			boolean item=data.getBooleanExtra("item", false);
			if(item){
				// Only when the venue tab's saved parameters ("HomeActivity") exist: ptid is reset and the city set
				// to the current cityid. The packages are then reloaded for that city.
				if(CustomApp.transMap.containsKey("HomeActivity")){
					     Map<String, String> map=CustomApp.transMap.get("HomeActivity");
					    map.put("ptid", "0");
					    map.put("ciarid", CustomApp.cityid);
				}
				UpDataFactroy.UpDataUrl("all");
				// The reload uses CustomApp.cityid; the new response replaces jsonObject, and
				// setAllMsg resets select to 0.
				getVip(CustomApp.cityid);
			}
		}
	 
		break;
	default:
		break;
	}

}  
 
}
