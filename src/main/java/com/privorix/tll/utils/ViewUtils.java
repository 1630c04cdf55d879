/*
 * Null- and empty-tolerant helpers for setting view visibility, text colour and text; when there
 * is nothing to show, the view's current text is left untouched.
 */
package com.privorix.tll.utils;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {
	/**
	 * Skips the call when the view is null or already has that visibility.
	 */
	public static void setViewVisable(View view,int flag){
		if (view!=null&&view.getVisibility()!=flag) {
			view.setVisibility(flag);
		}
	}
	/**
	 * Prefers str1 and falls back to str2. When both are empty per StringUtils.strIsNull nothing
	 * is set. The view must be non-null.
	 */
	public static void setTextViewText(TextView view,String str1,String str2){
		if (StringUtils.strIsNull(str1)&&StringUtils.strIsNull(str2)) {
			
		}else{
			if (StringUtils.strIsNull(str1)) {
				view.setText(str2);
			}else{
				view.setText(str1);
			}
		}
	}
	public static void setTextViewText(TextView view,String str1){
		if (StringUtils.strIsNull(str1)) {
			
		}else{
			view.setText(str1);
		}
	}
	public static void setTextViewColor(TextView view,int color){
		if (view!=null) {
			view.setTextColor(color);
		}
		
	}
	/**
	 * Wraps the chosen value in hander and end, treating empty ones as "": hander "(", str1 empty,
	 * str2 "5" and end ")" give "(5)".
	 */
	public static void setTextViewText(TextView view,String str1,String str2,String hander,String end){
		if (StringUtils.strIsNull(str1)&&StringUtils.strIsNull(str2)) {
			
		}else{
			if (StringUtils.strIsNull(hander)) {
				hander = "";
			}
			if (StringUtils.strIsNull(end)) {
				end = "";
			}
			String text = hander+str2+end;
			if (StringUtils.strIsNull(str1)) {
			
			}else{
				text = hander+str1+end;
			}
			view.setText(text);
		}
	}
	public static void setTextViewText(TextView view,String str1,String hander,String end){
		if (StringUtils.strIsNull(str1)) {
			
		}else{
			if (StringUtils.strIsNull(hander)) {
				hander = "";
			}
			if (StringUtils.strIsNull(end)) {
				end = "";
			}
			String text = hander+str1+end;
			view.setText(text);
		}
	}
}
