/*
 * Screen where the user types a report reason and submits it for a published item. onCreate runs
 * dataInit, viewInit, listenerInit and data_viewInit in that order. dataInit takes the map left
 * under the key "ReportActivity" in CustomApp.transMap and removes it, or closes the screen when
 * the intent lacks the "data" flag. The text watcher keeps a remaining-count label in step with
 * max. saveMsg sends the trimmed text and the map's "pubid" through UserHttp.report_publish and
 * closes the screen on code 0.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.ViewUtils;

import java.util.Map;

public class ReportActivity extends Activity implements Init, View.OnClickListener, TextWatcher {

    private ImageView iv_back_report;
    private EditText ed_msg_report;
    private TextView tv_surplus_report;
    private TextView tv_save_report;

    private int max;//能输入的字数
    /**
     * Values handed over by the launching screen; stays null when transMap had no "ReportActivity"
     * entry, and then pubid is sent as null.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        boolean b = getIntent().getBooleanExtra("data", false);
        if (b) {
            // Removing the entry after reading it stops a later launch from picking up a stale
            // hand-off.
            if (CustomApp.transMap.containsKey("ReportActivity")) {
                map = CustomApp.transMap.get("ReportActivity");
                CustomApp.transMap.remove("ReportActivity");
            }
            // Set only on the flagged path; when the flag is missing, max stays 0.
            max = 50;
        } else {
            // finish() only schedules closing, so onCreate still runs the remaining init steps.
            finish();
        }
    }

    @Override
    public void viewInit() {
        iv_back_report = (ImageView) findViewById(R.id.iv_back_report);
        ed_msg_report = (EditText) findViewById(R.id.ed_msg_report);
        tv_surplus_report = (TextView) findViewById(R.id.tv_surplus_report);
        tv_save_report = (TextView) findViewById(R.id.tv_save_report);
    }

    @Override
    public void listenerInit() {
        iv_back_report.setOnClickListener(this);
        ed_msg_report.addTextChangedListener(this);
        tv_save_report.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {
        ViewUtils.setTextViewText(tv_surplus_report, "" + max, "50", "最多输入", "字");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_report:
                finish();
                break;
            case R.id.tv_save_report:
                saveMsg();
                break;
        }
    }

    private void saveMsg() {
        String rreason = ed_msg_report.getText().toString().trim();
        // The text was trimmed above, so whitespace-only input counts as empty and gets a prompt
        // instead of a request.
        if (StringUtils.strIsNull(rreason)) {
            ToasUtils.toastLong(this, "请输入举报事项！");
        } else {
            String pubid = null;
            if (map != null && map.containsKey("pubid")) {
                pubid = map.get("pubid");
            }
            UserHttp.report_publish(pubid, rreason, new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    super.result(code, result);
                    // Any non-zero code leaves the screen open with the typed text kept, so the
                    // user can try again.
                    if (code == 0) {
                        ToasUtils.toastLong(ReportActivity.this, "举报成功！");
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, with max 50 and 12 characters typed, size is 38 and the label shows 38
        // left. size only reaches 50 when nothing is typed, and then the label falls back to the
        // "at most 50" text.
        int size = max - s.length();
        if (size >= 50) {
            ViewUtils.setTextViewText(tv_surplus_report, "50", "最多输入", "字");
        } else {
            ViewUtils.setTextViewText(tv_surplus_report, "" + size, "还可以输入", "字");
        }
    }
}
