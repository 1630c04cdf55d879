/*
 * Produces mock home-page data locally with no network call and reports it through the listener.
 */
package com.privorix.tll.http;

import android.content.Context;

import com.privorix.tll.utils.JsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestHttp extends BaseHttp {
	/**
	 * 模拟获取首页上的数据
	 */
	public static void testGetHomeFragment(Context context,String um,ReListener reListener) {
			// Only this exact string yields data: ten objects named abcd0 to abcd9, reported as
			// code 0. Any other um gives code 1, and a null um throws NullPointerException.
			if (um.equals("13900000000")) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 10; i++) {
					JSONObject jsonObject = new JSONObject();
					JsUtils.putJsobjectString(jsonObject, "name", "abcd"+i);
					JsUtils.putJsobjectString(jsonObject, "describe", "abcdsss"+i);
					JsUtils.putJsobjectString(jsonObject, "backbitmap", "http://imgsrc.baidu.com/forum/w%3D580/sign=130a3e183bdbb6fd255be52e3926aba6/8a7af833c895d143ef9b6ec071f0820258af0745.jpg");
					jsonArray.put(jsonObject);
				}
				reListener.result(0, jsonArray);
			}else {
				reListener.result(1, "数据错误");
			}
	}
}
