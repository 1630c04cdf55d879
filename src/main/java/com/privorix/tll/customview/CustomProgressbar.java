/*
 * A horizontal bar that inflates layout_loaderpres into itself and widens its inner TextView in
 * proportion to a progress percentage. Its own width is read once, after the first layout, in a
 * posted runnable, and setProgress scales against that width.
 */
package com.privorix.tll.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;

/***
 * 自定义进度条 父布局要给layoutparm给自定义布局宽高
 * 
 */
public class CustomProgressbar extends RelativeLayout {
	private RelativeLayout parentLayout;
	private TextView imageView;
	private int maxlenth;
	private Context context;

	public CustomProgressbar(Context context) {
		super(context);
		init(context);
	}

	public CustomProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		this.context = context;
		parentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_loaderpres, null);
		imageView = (TextView) parentLayout
				.findViewById(R.id.iv_press_loaderpres);
		addView(parentLayout);
		post(new Runnable() {

			@Override
			public void run() {
				// Posted because getWidth returns 0 before layout. A later size change is not
				// picked up.
				maxlenth = getWidth();
			}
		});
	}

	public void setProgress(int progress) {
		// Calls made before the width is known are dropped, not stored. Progress is read as a
		// percent: a width of 400 and progress 25 give 25 * (400 / 100.0) = 100 px. Values above
		// 100 make the bar wider than this view.
		if (maxlenth > 0) {
			int scale = (int) (progress * (maxlenth / 100.0));
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = scale;
			imageView.setLayoutParams(params);

		}

	}
}
