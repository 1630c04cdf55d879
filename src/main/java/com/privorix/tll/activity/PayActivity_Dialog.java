/*
 * Shows a dialog-sized payment window where the user picks WeChat (1), Alipay (2, the default) or
 * UnionPay (3) and confirms. Confirming asks the own server for a bill through PayHttp.pay_ask and
 * stores the returned JSON. Its bwill, bsn and bid values then drive a BCPay SDK request for the
 * chosen channel. A bcCallback receives the SDK outcome on the UI thread, and a success is
 * re-checked with the server through PayHttp.payEntry. The finishing paths return result code 2000
 * with a boolean "type" extra, except the exit for a missing vcid. The entry flag blocks repeated
 * cancel or confirm taps while a payment is running.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.PayHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 实现一个小窗口的效果：
 * 
 *        ------------------1.该界面逻辑简述：----------------------用户购买VIP,
 *        设计成透明的dialog效果，支持支付宝，微信，银联 1.页面打开首先进行数据的初始化：跳转这个界面的地方需要传递的vcid的值，
 *        2.开始点击支付，先在服务器端去获取业务流水号，业务和id
 *        3.再从客户端发起请求去跟支付宝服务器，微信服务器或者银联服务器进行交互 4.完成支付后向服务器去查询支付结果
 *        5.在跳转这个界面的地方进行回调的操作，返回结果和状态
 * 
 **/
public class PayActivity_Dialog extends Activity implements Init, View.OnClickListener{

	/**
	 * rl_loader_buyvip is the overlay holding the loading animation, which showAnim and hideAnim
	 * toggle.
	 */
	private RelativeLayout	re_bvip_wechat,	rl_loader_buyvip, re_bvip_alipay,
			re_bvip_unionpay;
	private ImageView img_dialog11 ;
	private ImageView iv_loader_buyvip;
	private ImageView img_dialog22;
	private ImageView img_dialog33;
	private TextView tv_buyvip_cansel, tv_buyvip_ok;
	private LoaderAnim loaderAnim;
	/**
	 * Channel code chosen by the user (1 WeChat, 2 Alipay, 3 UnionPay), read by applicationPay
	 * when confirm is tapped.
	 */
	private int pay;
	private String vcid;
	/**
	 * Set true when cancel or confirm is accepted, and reset on the failure paths so the dialog
	 * can take another tap.
	 */
	private boolean entry = false;
	/**
	 * Set only by a successful pay_ask response; wxPay, zfPay and ylPay read bwill, bsn and bid
	 * from it.
	 */
	private JSONObject billJsobject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_buyvip_dialog);
		// dataInit can call finish() when vcid is missing, yet the later init steps still run.
		// viewInit must come before listenerInit and data_viewInit, because both use the views it
		// looks up.
		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();
	}

	@Override
	public void dataInit() {
		entry = false;
		BCPay.initWechatPay(PayActivity_Dialog.this, "WECHAT_APP_ID");
		vcid = getIntent().getStringExtra("vcid");
		// Without a vcid no bill can be requested, so the activity closes without setting a
		// result.
		if (StringUtils.strIsNull(vcid)) {
			TestUtils.sys("--------------->vcid==null自动回退到上一界面");
			finish();
		} else {
			loaderAnim = new LoaderAnim(PayActivity_Dialog.this);
			// The window becomes 43% of the screen height and 80% of its width. For example, a
			// 1920x1080 display gives (int)825.6 = 825 px by (int)864.0 = 864 px.
			SetWindowSize(0.43, 0.8);// 获取当前设备高宽 用百分比来设置窗口大小
		}
	}

	@Override
	public void viewInit() {
		re_bvip_wechat = (RelativeLayout) findViewById(R.id.re_bvip_wechat);
		rl_loader_buyvip = (RelativeLayout) findViewById(R.id.rl_loader_buyvip);
		re_bvip_alipay = (RelativeLayout) findViewById(R.id.re_bvip_alipay);
		re_bvip_unionpay = (RelativeLayout) findViewById(R.id.re_bvip_unionpay);
		img_dialog11 = (ImageView) findViewById(R.id.img_dialog11);
		iv_loader_buyvip = (ImageView) findViewById(R.id.iv_loader_buyvip);
		img_dialog22 = (ImageView) findViewById(R.id.img_dialog22);
		img_dialog33 = (ImageView) findViewById(R.id.img_dialog33);
		tv_buyvip_cansel = (TextView) findViewById(R.id.tv_buyvip_cansel);
		tv_buyvip_ok = (TextView) findViewById(R.id.tv_buyvip_ok);
	}

	@Override
	public void listenerInit() {
		re_bvip_wechat.setOnClickListener(this);
		re_bvip_alipay.setOnClickListener(this);
		re_bvip_unionpay.setOnClickListener(this);
		tv_buyvip_cansel.setOnClickListener(this);
		tv_buyvip_ok.setOnClickListener(this);
	}

	@Override
	public void data_viewInit() {
		isCheck(2);//支付默认选择支付宝支付
		pay = 2;
	}

	/**
	 * ####开启透明dialog的动画
	 */
	private void showAnim() {
		ViewUtils.setViewVisable(rl_loader_buyvip, View.VISIBLE);
		loaderAnim.showLoaderAnim(iv_loader_buyvip);// 开启dialog加载动画
	}

	/**
	 * ####停止透明dialog的动画
	 */
	private void hideAnim() {
		ViewUtils.setViewVisable(rl_loader_buyvip, View.GONE);
		loaderAnim.hidleLoaderAnim(iv_loader_buyvip);
	}

	/** 按屏幕尺寸的比例设置窗口尺寸 */
	public void SetWindowSize(double high, double weight) {
		@SuppressWarnings("deprecation")
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The int casts truncate rather than round.
		p.height = (int) (d.getHeight() * high); // 高度设置为屏幕高度的high倍
		p.width = (int) (d.getWidth() * weight); // 宽度设置为屏幕宽度的weight倍
		getWindow().setAttributes(p); // 设置生效
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three option rows only move the checkmark and record the channel; they start no
		// request.
		case R.id.re_bvip_alipay:
			isCheck(2); // 点击的是支付宝的选项
			pay = 2;
			break;
		case R.id.re_bvip_wechat:
			isCheck(1); // 点击的是微信的支付选项
			pay = 1;
			break;
		case R.id.re_bvip_unionpay:
			isCheck(3); // 点击的是银联支付的选项
			pay = 3;
			break;
		case R.id.tv_buyvip_cansel:
			// The entry guard makes repeated cancel taps show the toast and return a result only
			// once.
			if(!entry){
				entry = true;
				ToasUtils.toastLong(PayActivity_Dialog.this, "取消支付！");
				
				//支付失败TO  UserOpenVipActivity_2
				Intent intent = new Intent(PayActivity_Dialog.this,UserOpenVipActivity_2.class);
				intent.putExtra("type", false);
				setResult(2000, intent); //返回码2000
				finish();
			}
			break; 
		case R.id.tv_buyvip_ok:
			if(!entry){
				entry = true;
				
				// entry stays true until a failure path resets it, so a second confirm tap is
				// ignored while the bill request is pending.
				applicationPay(pay);//做支付的授权申请操作
			}
			break;
		default:
			break;
		}
	}

	private void applicationPay(final int pay) {
		// A code outside 1 to 3 starts no request.
		if (pay>0&&pay<4) {
			
			showAnim();//显示加载动画
			//支付申请
			PayHttp.pay_ask(vcid,new ReListener(this) {
				@Override
				public void result(int code, Object result) {
					if (code == 0) {
						TestUtils.sys("调用支付申请---->"+result.toString());
						//成功之后的操作：
						billJsobject = (JSONObject) result;
						
						showPay(pay); //显示支付界面
					}else {
						hideAnim();
						entry = false;
						
						//返回一个结果给上一层 
						Intent intent = new Intent();
						intent.putExtra("type", false);
						setResult(2000, intent);
						finish();
						// After finishing with a false result, the failure is also handed to
						// ReListener's own handling.
						super.result(code, result);
					}
				}
				
			});
		}
	}

	/*
	 * 	WINXIN = 1,
		ALI = 2,
		UN = 3
	 */
	private void showPay(int pay) {
		switch (pay) {
		case 1:	//微信支付
			// If WeChat is missing or unsupported, the animation stops and entry resets, so the
			// user can choose another channel and tap confirm again.
			if(BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()){
				wxPay();
			}else {
				hideAnim();
				entry = false;
				ToasUtils.toastLong(PayActivity_Dialog.this, "您尚未安装微信或者安装的微信版本不支持");
			}
			break;
		case 2://支付宝支付
			zfPay();
			break;
		case 3://银联支付
			ylPay();
			break;
		default:
			break;
		}
	}

	//--------------------------------------------交互过程
	
	/**
	 * 银联支付
	 */
	private void ylPay() {
		TestUtils.sys("----------------->银联支付的代码");
		// Integer.valueOf throws NumberFormatException if bwill is not an integer string. The bid
		// travels in the callback so a success can be confirmed with the server.
		BCPay.getInstance(PayActivity_Dialog.this).reqUnionPaymentAsync(
				"支付账单",
				Integer.valueOf(JsUtils.getValueByName("bwill", billJsobject)),
				JsUtils.getValueByName("bsn", billJsobject), 
				null,
				new bcCallback(JsUtils.getValueByName("bid", billJsobject)));
	}

	/**
	 * 支付宝支付
	 */
	private void zfPay() {
		TestUtils.sys("----------------->支付宝支付的代码");
		BCPay.getInstance(PayActivity_Dialog.this).reqAliPaymentAsync(
				"支付订单",
				Integer.valueOf(JsUtils.getValueByName("bwill", billJsobject)),
				JsUtils.getValueByName("bsn", billJsobject),
				null,
				new bcCallback(JsUtils.getValueByName("bid", billJsobject)));
	}

	/**
	 * 微信支付
	 *
	 */
	private void wxPay() {
		TestUtils.sys("----------------->微信支付的代码");
		// wxPay reads the same three bill fields as the other channels; only the SDK call differs.
		Integer price = Integer.valueOf(JsUtils.getValueByName("bwill", billJsobject));
		final String bsn = JsUtils.getValueByName("bsn", billJsobject);
		final String bid = JsUtils.getValueByName("bid", billJsobject);
		BCPay.getInstance(PayActivity_Dialog.this).reqWXPaymentAsync("支付订单", 
				price, 
				bsn, 
				null, 
				new bcCallback(bid));
	}
	
	/**
	 * 自己服务器二次确认支付结果
	 */
	private void queren(String bid) {
		// A client-side SUCCESS is only reported as paid once this server check returns code 0.
		// Any other code returns type false with the same result code.
		PayHttp.payEntry(bid,new ReListener(this) {
			@Override
			public void result(int code, Object result) {
				hideAnim();
				
				if (code==0) {
					entry = false;
					ToasUtils.toastLong(PayActivity_Dialog.this, "支付成功！");
					
					//返回支付成功的结果
					Intent intent = new Intent();
					intent.putExtra("type", true);
					setResult(2000, intent); //返回码2000
					finish();
				}else {
					entry = false;
					ToasUtils.toastLong(PayActivity_Dialog.this, "支付确认失败！");
					
					//返回支付失败的结果
					Intent intent = new Intent();
					intent.putExtra("type", false);
					setResult(2000, intent); //返回码2000
					finish();
				}
			}
		});
	}
	
	/**
	 * Keeps the bill's bid so that a successful SDK result can be passed on to queren.
	 */
	public class bcCallback implements BCCallback {
		public String bid;
		public bcCallback(String bid){
			this.bid  =bid;
			
		}
		@Override
		public void done(BCResult bcResult) {  
			TestUtils.sys("------------------->"+bcResult.toString());
			final BCPayResult bcPayResult = (BCPayResult) bcResult;
			// The outcome is handled through runOnUiThread because it touches views, shows toasts
			// and finishes the activity.
			PayActivity_Dialog.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A result string other than SUCCESS, CANCEL or FAIL changes nothing, so the
					// loading overlay stays visible.
					switch (bcPayResult.getResult()) {
						case "SUCCESS"://支付成功
							// The overlay is hidden inside queren's response rather than here, so
							// it keeps spinning during the server check.
							queren(bid);
							break;
							
						case "CANCEL"://用户取消支付
							hideAnim();
							entry = false;
							
							Intent intent = new Intent();
							intent.putExtra("type", false);
							setResult(2000, intent); //返回码2000
							finish();
							
							ToasUtils.toastLong(PayActivity_Dialog.this, "用户取消支付");
							break;
							
						case "FAIL"://支付失败
							hideAnim();
							entry = false;
							
							Intent intent1 = new Intent();
							intent1.putExtra("type", false);
							setResult(2000, intent1); //返回码2000
							finish();
							
							ToasUtils.toastLong(PayActivity_Dialog.this, 
									"支付失败, 原因: "+bcPayResult.getErrCode() +
									bcPayResult.getErrMsg());
							break;
						default:
							break;
					}
					if (null != bcPayResult.getId()) {
					}
				} // end of run
			});
			
		}
	}
	
	/**
	 * 切换支付方式的选中状态，只显示选中的一项
	 */
	private void isCheck(int m) {
		// Exactly one of the three indicators gets the checked drawable; a value outside 1 to 3
		// leaves all of them unchanged.
		switch (m) {
		case 1:
			img_dialog11.setBackgroundResource(R.drawable.checked);
			img_dialog22.setBackgroundResource(R.drawable.check_not);
			img_dialog33.setBackgroundResource(R.drawable.check_not);
			break;
		case 2:
			img_dialog11.setBackgroundResource(R.drawable.check_not);
			img_dialog22.setBackgroundResource(R.drawable.checked);
			img_dialog33.setBackgroundResource(R.drawable.check_not);
			break;
		case 3:
			img_dialog11.setBackgroundResource(R.drawable.check_not);
			img_dialog22.setBackgroundResource(R.drawable.check_not);
			img_dialog33.setBackgroundResource(R.drawable.checked);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户点击手机的返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the cancel button, the back key does not check entry. It returns a false result
		// and then still passes the event to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToasUtils.toastLong(PayActivity_Dialog.this, "取消支付！");
			
			//支付失败TO  UserOpenVipActivity_2
			Intent intent = new Intent(PayActivity_Dialog.this,UserOpenVipActivity_2.class);
			intent.putExtra("type", false);
			setResult(2000, intent); //返回码2000
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在使用SDK各种功能之前或者之后调用以下代码用以反初始化，释放资源: 
		BCPay.clear();
		// 释放掉微信BroadcastReceiver
		BCPay.detachWechat(); 
	}
    
}
