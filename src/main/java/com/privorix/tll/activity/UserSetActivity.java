/*
 * Shows a user settings screen with rows for clearing cached data, opening the push-message,
 * feedback and about screens, checking for an app update, and logging out. onCreate runs the four
 * Init steps in a fixed order, and onClick then sends each tap by view id to its action. The
 * update check is asynchronous: showAnim runs before the request and hideAnim runs in its
 * callback.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.sql.DataBeanDAO;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.AppUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.SqlDataBase;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 用户设置界面
 */
public class UserSetActivity extends Activity implements View.OnClickListener,
		Init {

	/**
	 * iv_loader_userset hosts the loader animation while the update check is in flight; showAnim
	 * and hideAnim toggle its visibility.
	 */
	private ImageView img_user_set_back, iv_loader_userset;
	private RelativeLayout re_set_clean, re_set_pushmsg, re_set_feedback,
			re_set_about, re_set_update;
	private LoaderAnim loaderAnim;
	private TextView tv_user_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_set);
		// viewInit must run before listenerInit, since listenerInit calls setOnClickListener on
		// the fields viewInit assigns; swapping them would throw NullPointerException. dataInit
		// comes first so loaderAnim exists before any click can reach showAnim.
		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();
	}

	@Override
	public void dataInit() {

		loaderAnim = new LoaderAnim(this);

	}

	@Override
	public void viewInit() {
		img_user_set_back = (ImageView) findViewById(R.id.img_user_set_back);

		iv_loader_userset = (ImageView) findViewById(R.id.iv_loader_userset);
		
		re_set_clean = (RelativeLayout) findViewById(R.id.re_set_clean);
		tv_user_out = (TextView) findViewById(R.id.tv_user_out);
		re_set_pushmsg = (RelativeLayout) findViewById(R.id.re_set_pushmsg);
		re_set_feedback = (RelativeLayout) findViewById(R.id.re_set_feedback);
		re_set_about = (RelativeLayout) findViewById(R.id.re_set_about);
		re_set_update = (RelativeLayout) findViewById(R.id.re_set_update);
	}

	@Override
	public void listenerInit() {

		img_user_set_back.setOnClickListener(this);
		
		re_set_clean.setOnClickListener(this);
		re_set_pushmsg.setOnClickListener(this);
		re_set_feedback.setOnClickListener(this);
		re_set_about.setOnClickListener(this);
		tv_user_out.setOnClickListener(this);
		re_set_update.setOnClickListener(this);

	}

	@Override
	public void data_viewInit() {
	}

	@Override
	public void onClick(View v) {

		// Each view registered in listenerInit has a case here; any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.img_user_set_back:
			finish();
			break;
		case R.id.re_set_clean:
			// The WebView is created only to reach the shared cache, and destroyed after;
			// clearCache(true) also deletes cached files on disk.
			WebView web = new WebView(this);
			web.clearHistory();
			web.clearFormData();
			web.clearCache(true);
			web.destroy();
			(new SqlDataBase(this)).clearData();
			DataBeanDAO bean =new DataBeanDAO(this);
			bean.deleteAllDataBean();
			UpDataFactroy.UpDataUrl("allhtml");
			ToasUtils.toastLong(this, "清除缓存成功！");
			break;
		case R.id.re_set_pushmsg:
			ActivityJump.toActivity(this, UserSetPushActivity.class);
			break;
		case R.id.re_set_feedback:
			ActivityJump.toActivity(this, FeedBackActivity.class);
			break;
		case R.id.re_set_about:
			ActivityJump.toActivity(this, AboutAs.class);
			break;
		case R.id.re_set_update:
			checkUpApp();
			break;
		case R.id.tv_user_out:
			outLogin();
			break;

		default:
			break;
		}

	}

	/**
	 * 更新app
	 */
	private void checkUpApp() {
		showAnim();
		UserHttp.checkAppId(new ReListener(this) {

			@Override
			public void result(int state, Object obj) {
				// The loader is hidden before the state is checked, so it never stays visible
				// after a reply. State 0 passes the reply as a JSONObject to upApp with true; any
				// other state goes to ReListener's own result handling.
				hideAnim();
				if (state == 0)
					AppUtils.Singleton(UserSetActivity.this).upApp(
							(JSONObject) obj, true);
				else
					super.result(state, obj);

			}
		});

	}

	/**
	 * The reverse of showAnim: it hides the view and stops the animation on it.
	 */
	private void hideAnim() {
		ViewUtils.setViewVisable(iv_loader_userset, View.GONE);
		loaderAnim.hidleLoaderAnim(iv_loader_userset);

	}

	private void showAnim() {
		ViewUtils.setViewVisable(iv_loader_userset, View.VISIBLE);
		loaderAnim.showLoaderAnim(iv_loader_userset);
	}

	// 退出登录
	private void outLogin() {
		// A network state of 0 ends logout here with a toast, before CustomApp.outLogin or any
		// cookie is touched.
		if (Net.getNetworkState(this) == 0) {
			ToasUtils.toastLong(this, "请检查网络！");
			return;
		}
		CustomApp.outLogin();
		// The sync manager is created and started before removeSessionCookie is called, so the
		// cookie store is set up first.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		((CustomApp) getApplication()).getReamToken();
		UpDataFactroy.UpDataUrl("all");
		// Closes the settings screen only after the session cookie is removed and UpDataFactroy
		// gets "all".
		finish();
	}

}
