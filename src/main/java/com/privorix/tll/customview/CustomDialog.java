/*
 * Builds a reusable alert dialog from one inflated layout with an optional title, message, text
 * input, cancel button and confirm button, and reports button clicks with a tag the caller
 * chooses. Callers chain the setters and then call showDialog. The first call creates the dialog,
 * binds the child views and applies the stored settings once through data_viewInit, so settings
 * changed later do not reach the existing views. showDialog also sizes the window and, when input
 * is on, asks for the keyboard; onClick closes the dialog and passes the tag and trimmed input to
 * the callback.
 */
package com.privorix.tll.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.utils.ScreenUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ViewUtils;

/**
 * 普通的dialog：标题可有可无，提示语可有可无，输入框默认不显示
 * 
 */
public class CustomDialog implements View.OnClickListener {
	/**
	 * Created lazily by showDialog and kept afterwards. hidDialog only dismisses it, so later
	 * calls to showDialog reuse the same views.
	 */
	private AlertDialog alertDialog;
	private View view;
	private Context context;
	private TextView tv_title_dialog;

	private TextView tv_msg_dialog;

	private EditText ed_input_dialog;

	private TextView tv_cancel_dialog;

	private TextView tv_entry_dialog;
	private String title;
	/**
	 * The middle view of the button row. It is hidden whenever either button's text is judged
	 * empty by strIsNull.
	 */
	private TextView tv_mid_dialog;
	private RelativeLayout rl_cancel_dialog;
	private RelativeLayout rl_entry_dialog;
	private String tv_cancel_dialog_text;
	private String tv_entry_dialog_text;
	private boolean ed_input_dialog_show;
	private CustomDialogCallBack callBack;
	/**
	 * Passed back unchanged in both callbacks, so one callback can tell several dialogs apart.
	 * showDialog also reads it to choose the phone keypad, so it must not be null when input is
	 * on.
	 */
	private String tag;
	private CharSequence tv_msg_dialog_text;
	/**
	 * These are color resource ids, not color values. Each is resolved through getColor when its
	 * button text is set.
	 */
	private int cancelColor;
	private int entryColor;

	/**
	 * 普通的dialog：标题可有可无，提示语可有可无，输入框默认不显示
	 * 
	 * @param context
	 * @param tag
	 */
	public CustomDialog(Context context, String tag) {
		super();
		this.context = context;
		// Every optional part starts off, so a dialog with no further setters shows no title,
		// message, input box or buttons.
		this.title = null;
		this.tv_cancel_dialog_text = null;
		this.tv_entry_dialog_text = null;
		this.ed_input_dialog_show = false;
		this.tv_msg_dialog_text = null;
		this.tag = tag;
		callBack = null;
	}

	/**
	 * 回调的标签
	 * 
	 * @param tag
	 */
	public CustomDialog setTag(String tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * 设置确定按钮的字体颜色
	 * 
	 * @param color
	 */
	public CustomDialog setEntryColor(int color) {
		this.entryColor = color;
		return this;
	}

	/**
	 * 设置取消按钮的字体颜色
	 * 
	 * @param color
	 */
	public CustomDialog setCancelColor(int color) {
		this.cancelColor = color;
		return this;
	}

	/**
	 * 设置取消按钮的文字
	 * 
	 * @param tv_cancel_dialog_text
	 */
	public CustomDialog setTv_cancel_dialog_text(String tv_cancel_dialog_text) {
		this.tv_cancel_dialog_text = tv_cancel_dialog_text;
		return this;
	}

	/**
	 * 设置确定按钮的文字
	 * 
	 * @param tv_entry_dialog_text
	 */
	public CustomDialog setTv_entry_dialog_text(String tv_entry_dialog_text) {
		this.tv_entry_dialog_text = tv_entry_dialog_text;
		return this;
	}

	/**
	 * 设置输入框是否显示，默认不显示
	 * 
	 * @param ed_input_dialog_show
	 */
	public CustomDialog setEd_input_dialog_show(boolean ed_input_dialog_show) {
		this.ed_input_dialog_show = ed_input_dialog_show;
		return this;
	}

	/**
	 * 设置是否显示提示语
	 * 
	 * @param tv_msg_dialog_text
	 */
	public CustomDialog setTv_msg_dialog_text(CharSequence tv_msg_dialog_text) {
		this.tv_msg_dialog_text = tv_msg_dialog_text;
		return this;
	}

	/**
	 * 显示dialog
	 */
	public void showDialog() {
		// Builds the dialog only on the first call. Later calls reuse the dialog and the settings
		// it was built with.
		if (alertDialog == null || view == null) {
			alertDialog = creatAlertDialog();
		}
		// A dialog that is already on screen is left untouched.
		if (!alertDialog.isShowing()) {
			alertDialog.show();
			// The width is the screen width minus 40 dp. For example, 1080 px at density 3 gives
			// 1080 - 120 = 960 px.
			int w = (int) (ScreenUtils.getScreen_w(context) - (40 * ScreenUtils
					.getDensity(context)));
			WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
			params.width = w;
			alertDialog.getWindow().setAttributes(params);
			// The inflated layout becomes the window content after show(), in place of the
			// builder's default content.
			alertDialog.getWindow().setContentView(view);
			if (ed_input_dialog_show) {
				// These window flags keep the input method away from the dialog. Clearing them
				// lets the EditText receive the soft keyboard.
				alertDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				alertDialog
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				// Once the dialog reports that it is shown, this asks the input method to open for
				// the EditText.
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(ed_input_dialog,
								InputMethodManager.SHOW_IMPLICIT);
					}
				});

				// The tags "年龄" and "手机" switch the box to the phone keypad. Any other tag keeps
				// the input type from the layout.
				if (tag.equals("年龄") || tag.equals("手机")) {
					ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		}
	}

	/**
	 * 初始化dialog
	 */
	private AlertDialog creatAlertDialog() {
		// The builder makes an empty dialog. The content view is inflated here and attached to the
		// window later, in showDialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		view = LayoutInflater.from(context).inflate(
				R.layout.custom_dialog_choose_picture, null);
		tv_title_dialog = (TextView) view.findViewById(R.id.tv_title_dialog);
		tv_msg_dialog = (TextView) view.findViewById(R.id.tv_msg_dialog);
		ed_input_dialog = (EditText) view.findViewById(R.id.ed_input_dialog);
		tv_cancel_dialog = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		tv_entry_dialog = (TextView) view.findViewById(R.id.tv_entry_dialog);
		tv_mid_dialog = (TextView) view.findViewById(R.id.tv_mid_dialog);
		rl_entry_dialog = (RelativeLayout) view
				.findViewById(R.id.rl_entry_dialog);
		rl_cancel_dialog = (RelativeLayout) view
				.findViewById(R.id.rl_cancel_dialog);
		// Applies the stored settings to the new views. It runs only here, so once per dialog.
		data_viewInit();
		return alertDialog;
	}

	/**
	 * 界面内容赋值
	 */
	private void data_viewInit() {
		setTitleText();
		setTv_msg_dialogText();
		setEd_input_dialogShow();
		setTv_cancel_dialogText();
		setTv_entry_dialogText();
	}

	private void setTv_entry_dialogText() {
		// Null or empty confirm text hides the confirm area and the middle view. Otherwise the
		// text, color and click handler are applied and the area is shown; the area only reacts to
		// clicks in that case.
		if (StringUtils.strIsNull(tv_entry_dialog_text)) {
			ViewUtils.setViewVisable(rl_entry_dialog, View.GONE);
			ViewUtils.setViewVisable(tv_mid_dialog, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_entry_dialog, tv_entry_dialog_text);
			ViewUtils.setTextViewColor(tv_entry_dialog, context.getResources()
					.getColor(entryColor));
			rl_entry_dialog.setOnClickListener(this);
			ViewUtils.setViewVisable(rl_entry_dialog, View.VISIBLE);
		}
	}

	private void setTv_cancel_dialogText() {
		// Mirrors the confirm button: empty cancel text hides the cancel area and the middle view.
		if (StringUtils.strIsNull(tv_cancel_dialog_text)) {
			ViewUtils.setViewVisable(rl_cancel_dialog, View.GONE);
			ViewUtils.setViewVisable(tv_mid_dialog, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_cancel_dialog, tv_cancel_dialog_text);
			ViewUtils.setTextViewColor(tv_cancel_dialog, context.getResources()
					.getColor(cancelColor));
			rl_cancel_dialog.setOnClickListener(this);
			ViewUtils.setViewVisable(rl_cancel_dialog, View.VISIBLE);
		}
	}

	private void setEd_input_dialogShow() {
		if (ed_input_dialog_show) {
			ViewUtils.setViewVisable(ed_input_dialog, View.VISIBLE);
		} else {
			// Without an input box, the title and message margins are adjusted here.
			int custom_dialog_pt = context.getResources().getDimensionPixelOffset(
					R.dimen.custom_dialog_pt);
			int ed_input_dialog_mt = context.getResources()
					.getDimensionPixelOffset(R.dimen.ed_input_dialog_mt);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_title_dialog
					.getLayoutParams();
			// The title gets custom_dialog_pt above it and ed_input_dialog_mt below it. The
			// message gets the same bottom margin, but only when it has text.
			params.setMargins(0, custom_dialog_pt, 0, ed_input_dialog_mt);
			tv_title_dialog.setLayoutParams(params);
			if (!StringUtils.strIsNull(tv_msg_dialog_text)) {
				params = (LinearLayout.LayoutParams) tv_msg_dialog
						.getLayoutParams();
				params.setMargins(0, 0, 0, ed_input_dialog_mt);
				tv_msg_dialog.setLayoutParams(params);
			}
			ViewUtils.setViewVisable(ed_input_dialog, View.GONE);
		}
	}

	private void setTv_msg_dialogText() {
		// A null or empty message hides the message view entirely rather than leaving a blank
		// line.
		if (StringUtils.strIsNull(tv_msg_dialog_text)) {
			ViewUtils.setViewVisable(tv_msg_dialog, View.GONE);
		} else {
			tv_msg_dialog.setText(tv_msg_dialog_text);
			ViewUtils.setViewVisable(tv_msg_dialog, View.VISIBLE);
		}
	}

	/**
	 * 添加标题
	 * 
	 * @param title
	 */
	public CustomDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	@SuppressWarnings("unused")
	private void layoutParms() {
		Resources resources = context.getResources();
		float dy = ScreenUtils.getDensity(context);

		float tv_title_dialog_ts = resources.getDimensionPixelOffset(R.dimen.tv_title_dialog_ts);
		tv_title_dialog_ts *= dy;
		int custom_dialog_pt = resources.getDimensionPixelOffset(R.dimen.custom_dialog_pt);
		custom_dialog_pt *= dy;
		int tv_msg_dialog_mt = resources.getDimensionPixelOffset(R.dimen.tv_msg_dialog_mt);
		tv_msg_dialog_mt *= dy;
		tv_title_dialog.setTextSize(tv_title_dialog_ts);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_title_dialog
				.getLayoutParams();
		params.setMargins(0, custom_dialog_pt, 0, tv_msg_dialog_mt);

		float tv_msg_dialog_s = resources.getDimensionPixelOffset(R.dimen.tv_msg_dialog_s);
		tv_msg_dialog_s *= dy;
		tv_msg_dialog.setTextSize(tv_msg_dialog_s);

		float ed_input_dialog_s = resources
				.getDimensionPixelOffset(R.dimen.ed_input_dialog_ts);
		ed_input_dialog_s *= dy;
		int ed_input_dialog_mt = resources
				.getDimensionPixelOffset(R.dimen.ed_input_dialog_mt);
		ed_input_dialog_mt *= dy;
		int ed_input_dialog_ml = resources
				.getDimensionPixelOffset(R.dimen.ed_input_dialog_ml);
		ed_input_dialog_ml *= dy;
		int ed_input_dialog_pt = resources
				.getDimensionPixelOffset(R.dimen.ed_input_dialog_pt);
		ed_input_dialog_pt *= dy;
		LinearLayout.LayoutParams ed_input_dialogParams = (LinearLayout.LayoutParams) ed_input_dialog
				.getLayoutParams();
		ed_input_dialogParams.setMargins(ed_input_dialog_ml,
				ed_input_dialog_mt, ed_input_dialog_ml, ed_input_dialog_mt);
		ed_input_dialog.setPadding(ed_input_dialog_pt, ed_input_dialog_pt, 0, 0);
		ed_input_dialog.setTextSize(ed_input_dialog_s);

		float tv_cancel_dialog_s = resources
				.getDimensionPixelOffset(R.dimen.tv_cancel_dialog_ts);
		tv_cancel_dialog_s *= dy;
		int tv_cancel_dialog_mt = resources
				.getDimensionPixelOffset(R.dimen.tv_cancel_dialog_mt);
		tv_cancel_dialog_mt *= dy;
		RelativeLayout.LayoutParams tv_cancel_dialogParams = (RelativeLayout.LayoutParams) tv_cancel_dialog
				.getLayoutParams();
		tv_cancel_dialogParams.setMargins(0, tv_cancel_dialog_mt, 0,
				tv_cancel_dialog_mt);
		tv_cancel_dialog.setTextSize(tv_cancel_dialog_s);
		RelativeLayout.LayoutParams tv_entry_dialogParams = (RelativeLayout.LayoutParams) tv_entry_dialog
				.getLayoutParams();
		tv_entry_dialogParams.setMargins(0, tv_cancel_dialog_mt, 0,
				tv_cancel_dialog_mt);
		tv_entry_dialog.setTextSize(tv_cancel_dialog_s);
	}

	/**
	 * 判断是否显示标题
	 */
	private void setTitleText() {
		// With no title the title view is removed from the layout, so the content moves up.
		if (StringUtils.strIsNull(title)) {
			ViewUtils.setViewVisable(tv_title_dialog, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_title_dialog, title, "提示框");
			ViewUtils.setViewVisable(tv_title_dialog, View.VISIBLE);
		}
	}

	/**
	 * 设置回调
	 * 
	 * @param callBack
	 */
	public CustomDialog setCallBack(CustomDialogCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	/**
	 * 对话框消失
	 */
	public void hidDialog() {
		// Does nothing before the first show or when the dialog is already hidden.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// With no callback set, button clicks do nothing and the dialog stays open.
		if (callBack != null) {
			String input = null;
			if (ed_input_dialog_show) {// 输入框被输入
				// The input is read before dismissing. It is null when the input box is off and
				// trimmed text otherwise.
				input = ed_input_dialog.getText().toString().trim();
			}
			// The dialog is dismissed before either callback runs, so the callback sees it already
			// closed.
			hidDialog();
			// Only the two button areas have this listener set, so one of these two cases always
			// matches.
			switch (v.getId()) {
			case R.id.rl_cancel_dialog:// 取消
				callBack.cancelCallBack(tag, input);
				break;
			case R.id.rl_entry_dialog:// 确定
				callBack.entryCallBack(tag, input);
				break;
			}
		}
	}

	/**
	 * Implemented by callers. Both methods receive the dialog's tag and the input, which is null
	 * when the input box is hidden.
	 */
	public interface CustomDialogCallBack {
		/**
		 * 取消按钮回调
		 * 
		 * @param tag
		 * @param etinput
		 */
		void cancelCallBack(String tag, String etinput);

		/**
		 * 确定按钮回调
		 * 
		 * @param tag
		 * @param etinput
		 */
		void entryCallBack(String tag, String etinput);
	}
}
