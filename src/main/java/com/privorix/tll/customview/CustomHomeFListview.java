/*
 * A ListView that calls an outside listener when a touch event lands exactly on a chosen Y
 * position, alternating the boolean it passes. It stays a plain ListView until scrolly is above 0.
 */
package com.privorix.tll.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.privorix.tll.utils.TestUtils;

/***
 * 触摸到指定位置时通知外部滚动的ListView
 */
public class CustomHomeFListview extends ListView {
	private ToScroll toScroll;
	private boolean b = false;
	private int scrolly = 0;

	public CustomHomeFListview(Context context) {
		super(context);
	}

	public CustomHomeFListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHomeFListview(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		TestUtils.sys(this.getClass().getSimpleName(), "onTouchEvent", ev.getY()+"");
		// The float Y must equal the int scrolly exactly, for example 240.0 for 240. Each match
		// sends the current b and then flips it, so calls alternate true, false, true. A listener
		// must be set before scrolly is positive.
		if (scrolly > 0&&ev.getY() == scrolly) {
			toScroll.goScroll(b);
			b = !b;
		}
		return super.onTouchEvent(ev);
	};

	public static interface ToScroll {
		void goScroll(boolean b);
	}

	public ToScroll getToScroll() {
		return toScroll;
	}

	public void setToScroll(ToScroll toScroll) {
		this.toScroll = toScroll;
	}

	public boolean isB() {
		return b;
	}

	public void setB(boolean b) {
		this.b = b;
	}

	public int getScrolly() {
		return scrolly;
	}

	public void setScrolly(int scrolly) {
		this.scrolly = scrolly;
	}
}
