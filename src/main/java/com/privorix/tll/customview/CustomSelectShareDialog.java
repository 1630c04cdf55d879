/*
 * Shows a bottom popup for choosing between "男" and "女", then hands the choice back when "保存" is
 * tapped. Tapping either choice row stores the value in sex and moves the gray frame onto that
 * row. Save passes the stored value to the callback and closes the popup. Showing dims the host
 * Activity's window to half opacity and starts staggered slide-in animations on the four rows, and
 * onDismiss restores full opacity. The Context must be an Activity, because the dimming casts it
 * to one.
 */
package com.privorix.tll.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.utils.ScreenUtils;
import com.privorix.tll.utils.ViewUtils;

/**
 * Build once in the constructor, then call showPopupWindow and hidePopupWindow as needed; the same
 * views and row references are reused for every show.
 */
public class CustomSelectShareDialog implements PopupWindow.OnDismissListener {
	private Context context;
	private PopupWindow pw;
	private RelativeLayout linearLayout1;
	private RelativeLayout linearLayout2;
	private RelativeLayout linearLayout3;
	private RelativeLayout linearLayout4;
	private TextView save;

	/**
	 * Called only from the save button; it may be null, in which case save just closes the popup.
	 */
	private selectContactCallBack selectContactCallBack;
	/**
	 * Gray 1dp frame that marks the chosen row, while selectBackDrawable is the plain white look
	 * for the row not chosen.
	 */
	private Drawable selectedBackDrawable;
	private Drawable selectBackDrawable;

	public interface selectContactCallBack {
		public void savecallback(String sex);
	}

	/**
	 * Reset to "男" on every show, so a choice made and not saved is lost when the popup reopens.
	 */
	private String sex = "男";

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public CustomSelectShareDialog(Context context,
			CustomSelectShareDialog.selectContactCallBack selectContactCallBack) {
		this.context = context;
		this.selectContactCallBack = selectContactCallBack;
		init();
	}

	private void init() {
		// Both popup height and row height come from the screen height, so the layout scales with
		// the device rather than using fixed sizes.
		int w = ScreenUtils.getScreen_w(context);
		int h = ScreenUtils.getScreen_h(context);
		selectedBackDrawable = context.getResources().getDrawable(
				R.drawable.shape_frame_1dp_gray);
		// Loading a color resource through getDrawable yields a solid white drawable used as the
		// unselected background.
		selectBackDrawable = context.getResources().getDrawable(
				R.color.white);
		// The view must be built before the popup and before any show, because creatView assigns
		// linearLayout1 to linearLayout4, which startAnim and setBackDrawable use.
		final LinearLayout linearLayout = creatView(w, h);
		creatPopupWindow(linearLayout, w, h);
	}

	private void creatPopupWindow(View view, int w, int h) {
		// Height matches the root layout built in creatView; for a 1920 px screen that is 768 px,
		// holding four rows of 147 px (588 px) with white space below.
		pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (h / 2.5));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		// With focusable set and a background present, the back key can dismiss the popup, which
		// also routes through onDismiss to undo the dimming.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Returning false lets every touch continue to the popup's normal handling, so row clicks
		// still arrive.
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Every dismissal path, whether save, back key or hidePopupWindow, runs onDismiss and
		// restores the window alpha.
		pw.setOnDismissListener(this);
	}

	public void showPopupWindow(View v) {
		// The isShowing guard stops a second show from reapplying the dim and restarting
		// animations on a popup already on screen.
		if (pw != null && !pw.isShowing()) {
			// Animations are attached before the popup is shown so they play when the rows are
			// first drawn.
			startAnim();
			backgroundAlpha(0.5f);
			pw.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			setSex("男");
			setBackDrawable("男");
		}
	}

	private void startAnim() {
		Animation anim1 = AnimationUtils.loadAnimation(context,
				R.anim.bottom_to_top);
		linearLayout1.setAnimation(anim1);
		Animation anim2 = AnimationUtils.loadAnimation(context,
				R.anim.bottom_to_top_two);
		linearLayout2.setAnimation(anim2);
		Animation anim3 = AnimationUtils.loadAnimation(context,
				R.anim.bottom_to_top_three);
		linearLayout3.setAnimation(anim3);
		Animation anim4 = AnimationUtils.loadAnimation(context,
				R.anim.bottom_to_top_four);
		linearLayout4.setAnimation(anim4);
	}

	/**
	 * Changes the alpha of the whole Activity window; 0.5f dims it while the popup is up and 1f
	 * restores it. A non-Activity Context throws ClassCastException here.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Dismissing triggers onDismiss, so callers need not reset the dimming themselves.
	 */
	public void hidePopupWindow() {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	private LinearLayout creatView(int w, int h) {
		// Kept equal to the popup height set in creatPopupWindow so the white background fills the
		// whole popup.
		int prent_h = (int) (h / 2.5);
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, prent_h);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		linearLayout.setLayoutParams(linearLayoutParent);

		// One params object is shared by all four rows, giving each the same height of screen
		// height / 13.
		LinearLayout.LayoutParams linearLayoutSon = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, h / 13);

		// Inflated without a parent, so each row's layout params are set explicitly afterwards.
		linearLayout1 = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_selectdialog_item, null);
		TextView tv_name = (TextView) linearLayout1
				.findViewById(R.id.tv_name_selectdialogitem);
		save = (TextView) linearLayout1
				.findViewById(R.id.tv_save_selectdialogitem);
		tv_name.setText("性别");
		save.setText("保存");
		// Reads sex at tap time, so it sends whichever choice row was tapped last, or "男" if none
		// was tapped since the popup opened.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectContactCallBack != null) {
					selectContactCallBack.savecallback(getSex());
				}
				hidePopupWindow();
			}
		});
		linearLayout1.setLayoutParams(linearLayoutSon);

		linearLayout2 = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_selectdialog_item, null);
		TextView tv_name2 = (TextView) linearLayout2
				.findViewById(R.id.tv_name_selectdialogitem);
		TextView save2 = (TextView) linearLayout2
				.findViewById(R.id.tv_save_selectdialogitem);
		// The second row is blanked and has no click listener, so it serves as a spacer between
		// the header and the choices.
		tv_name2.setText("");
		save2.setText("");
		linearLayout2.setLayoutParams(linearLayoutSon);
		linearLayout2.setBackgroundDrawable(selectBackDrawable);

		linearLayout3 = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_selectdialog_item, null);
		TextView tv_name3 = (TextView) linearLayout3
				.findViewById(R.id.tv_name_selectdialogitem);
		TextView save3 = (TextView) linearLayout3
				.findViewById(R.id.tv_save_selectdialogitem);
		tv_name3.setText("男");
		ViewUtils.setTextViewColor(tv_name3, context.getResources().getColor(R.color.black));
		save3.setText("");
		// Each choice row only updates the state and highlight; nothing is reported until save is
		// tapped.
		linearLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSex("男");
				setBackDrawable("男");
			}
		});
		linearLayout3.setLayoutParams(linearLayoutSon);
		linearLayout3.setBackgroundDrawable(selectBackDrawable);

		linearLayout4 = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_selectdialog_item, null);
		TextView tv_name4 = (TextView) linearLayout4
				.findViewById(R.id.tv_name_selectdialogitem);
		TextView save4 = (TextView) linearLayout4
				.findViewById(R.id.tv_save_selectdialogitem);
		tv_name4.setText("女");
		ViewUtils.setTextViewColor(tv_name4, context.getResources().getColor(R.color.black));
		save4.setText("");
		linearLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSex("女");
				setBackDrawable("女");
			}
		});
		linearLayout4.setLayoutParams(linearLayoutSon);
		linearLayout4.setBackgroundDrawable(selectBackDrawable);

		// Rows are stacked top to bottom as header, spacer, "男", "女"; startAnim animates them in
		// that same order.
		linearLayout.addView(linearLayout1);
		linearLayout.addView(linearLayout2);
		linearLayout.addView(linearLayout3);
		linearLayout.addView(linearLayout4);
		return linearLayout;
	}

	/**
	 * Only the two known values change backgrounds; any other string leaves both rows as they are.
	 */
	private void setBackDrawable(String sex) {
		switch (sex) {
		case "男":
			linearLayout3.setBackgroundDrawable(selectedBackDrawable);
			linearLayout4.setBackgroundDrawable(selectBackDrawable);
			break;
		case "女":
			linearLayout4.setBackgroundDrawable(selectedBackDrawable);
			linearLayout3.setBackgroundDrawable(selectBackDrawable);
			break;
		}
	}

	/**
	 * Undoes the dim applied in showPopupWindow.
	 */
	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}
}
