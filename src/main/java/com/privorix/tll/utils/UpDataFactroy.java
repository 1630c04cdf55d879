/*
 * Flags screens for refresh by writing marker values into the shared CustomApp.upData map.
 * upDataUrl flags one class, and UpDataUrl matches a request URL against fixed substrings, flags
 * each screen name tied to every match and returns whether anything matched. The checks are
 * independent ifs, so one URL can trigger several blocks, and a later block overwrites an earlier
 * value for the same key.
 */
package com.privorix.tll.utils;

import com.privorix.tll.CustomApp;

public class UpDataFactroy {
	/**
	 * Keys by the fully qualified class name from getName(), while UpDataUrl uses bare screen
	 * names.
	 */
	public static void upDataUrl(Class clz){
		CustomApp.upData.put(clz.getName(), "updata");
	}
	/**
	 * These are substring tests, not exact matches: "autologin" also passes the "login" check, and
	 * any URL containing "allhtml" also runs the "all" block. A null url throws
	 * NullPointerException at the first contains call.
	 */
	public static boolean UpDataUrl(String url){
		boolean res = false;
		if (url.contains("/app/venue/follow_venue.json")||url.contains("/app/user/attention_user.json")
				||url.contains("/app/user/not_attention.json")||url.contains("/app/user/not_supplier.json")) {
			res = true;
			CustomApp.upData.put("UserMsgFragment", "updata");
			CustomApp.upData.put("UserCenterActivity", "updata");
			CustomApp.upData.put("OpenHapplyFragment", "updata");
			CustomApp.upData.put("UserMyFocusActivity", "updata");
			CustomApp.upData.put("AttentionFragment", "updata");
		}
		if (url.contains("attFind")) {
			res = true;
			CustomApp.upData.put("FindFragmnet", "updata");
			CustomApp.upData.put("AttentionFragment", "updata");
			CustomApp.upData.put("UserCenterActivity", "updata");
			
		}
		if (url.contains("usermsgupdata")) {
			res = true;
			CustomApp.upData.put("UserMsgFragment", "updata");
			CustomApp.upData.put("UserCenterActivity", "updata");
		}
		// 删除
		if (url.contains("deleate")) {
			res = true;
			CustomApp.upData.put("FindFragmnet", "updata");
			CustomApp.upData.put("UserCenterActivity", "updata");
			CustomApp.upData.put("AttentionFragment", "updata");
		}
		if (url.contains("all")) {
			res = true;
			//刷新关注
			CustomApp.upData.put("AttentionFragment", "updata");
			CustomApp.upData.put("FindFragmnet", "updata");
			CustomApp.upData.put("HomePageFragment", "updata");
			CustomApp.upData.put("OpenHapplyFragment", "updata");
			CustomApp.upData.put("UserMsgFragment", "updata");
			CustomApp.upData.put("UserOpenVipActivity", "updata");
			CustomApp.upData.put("HomePageFragmentNew", "updata");
			
		}
		if (url.contains("autologin")) {
			res = true;
			CustomApp.upData.put("OpenHapplyFragment", "updata");
			CustomApp.upData.put("UserMsgFragment", "updata");
		}
		if (url.contains("login")) {
			res = true;
			CustomApp.upData.put("UserMsgFragment", "updata");
		}
		if (url.contains("happlyopen")) {
			res = true;
			CustomApp.upData.put("OpenHapplyFragment", "updata");
		}
		// Must stay after the "all" block. For "allhtml" both blocks run, and this one overwrites
		// most keys with "updatahtml", while UserOpenVipActivity keeps the "updata" set earlier.
		if (url.contains("allhtml")) {
			res = true;
			CustomApp.upData.put("AttentionFragment", "updatahtml");
			CustomApp.upData.put("FindFragmnet", "updatahtml");
			CustomApp.upData.put("HomePageFragment", "updatahtml");
			CustomApp.upData.put("OpenHapplyFragment", "updatahtml");
			CustomApp.upData.put("UserMsgFragment", "updata");
			CustomApp.upData.put("HomePageFragmentNew", "updatahtml");
			CustomApp.upData.put("UserCenterActivity", "updatahtml");
		}
		if (url.contains("/app/babylove/nice_publish.json")) {
			res = true;
			CustomApp.upData.put("UserCenterActivity", "updata");
			
		}
		if (url.contains("/app/babylove/show_publish.json")) {
			res = true;
			CustomApp.upData.put("UserCenterActivity", "updata");
			
		}
		if (url.contains("reserver")) {
			res = true;
			CustomApp.upData.put("ReservationActivity", "updata");
		}
		return res;
	}
}
