/*
 * Shows three push-notification options (all messages, reservation messages, no messages) as
 * toggle images whose on/off state lives in one PushDataBean. On create it loads the on and off
 * bitmaps, resumes the Baidu push service if it is disabled, asks it to list tags, and then paints
 * each toggle from the bean. A tap on a row or on its toggle image becomes a code from 1 to 3 in
 * setMySwitch, which writes the bean and repaints all three toggles. Leaving by the back image or
 * the back key sends the bean's tag list to the push service and then saves the bean.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.privorix.tll.R;
import com.privorix.tll.dataBean.PushDataBean;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.BitmapUtils;

public class UserSetPushActivity extends Activity implements View.OnClickListener, Init {
    private ImageView img_user_setpush_back;
    /**
     * Toggle images, one per option; they are only ever repainted from the bean, never flipped
     * directly.
     */
    private ImageView mtogbtn_user_push_allno, mtogbtn_user_push_allyes, mtogbtn_user_push_orderyes;

    //开关图片
    private Bitmap click, clicked;
    /**
     * Whole rows around each toggle; a tap on a row has the same effect as a tap on its toggle
     * image.
     */
    private RelativeLayout re_user_push_allno, re_user_push_allyes, re_user_push_orderyes;

    /**
     * Created fresh in dataInit; data_viewInit and setMySwitch read it and setMySwitch writes it,
     * so it is the one source of the toggle states.
     */
    private PushDataBean pushDataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_set_push);
        // dataInit must run first: the bitmaps and the bean it creates are used by data_viewInit,
        // and viewInit must run before listenerInit because listeners attach to the found views.
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        // click holds the off image and clicked the on image; setChecked uses them in that sense.
        click = BitmapUtils.getBitmapByDrawableId(this, R.drawable.toggle_off2x);
        clicked = BitmapUtils.getBitmapByDrawableId(this, R.drawable.toggle_on2x);
        pushDataBean = new PushDataBean();
        // The service is resumed only when it reports itself disabled; listTags then asks it for
        // the current tags, and no result of that request is read in this class.
        if (!PushManager.isPushEnabled(getApplication())) {
            PushManager.resumeWork(getApplication());
        }
        PushManager.listTags(getApplication());
    }

    @Override
    public void viewInit() {
        img_user_setpush_back = (ImageView) findViewById(R.id.img_user_setpush_back);
        re_user_push_allyes = (RelativeLayout) findViewById(R.id.re_user_push_allyes);
        re_user_push_orderyes = (RelativeLayout) findViewById(R.id.re_user_push_orderyes);
        re_user_push_allno = (RelativeLayout) findViewById(R.id.re_user_push_allno);

        mtogbtn_user_push_allyes = (ImageView) findViewById(R.id.mtogbtn_user_push_allyes);
        mtogbtn_user_push_orderyes = (ImageView) findViewById(R.id.mtogbtn_user_push_orderyes);
        mtogbtn_user_push_allno = (ImageView) findViewById(R.id.mtogbtn_user_push_allno);
    }

    @Override
    public void listenerInit() {
        img_user_setpush_back.setOnClickListener(this);
        re_user_push_allyes.setOnClickListener(this);
        re_user_push_orderyes.setOnClickListener(this);
        re_user_push_allno.setOnClickListener(this);


        mtogbtn_user_push_allyes.setOnClickListener(this);
        mtogbtn_user_push_orderyes.setOnClickListener(this);
        mtogbtn_user_push_allno.setOnClickListener(this);

    }

    @Override
    public void data_viewInit() {
        setChecked(mtogbtn_user_push_allyes, pushDataBean.isAllpushMsg());
        setChecked(mtogbtn_user_push_allno, pushDataBean.isNonepushMsg());
        setChecked(mtogbtn_user_push_orderyes, pushDataBean.isReservationpushMsg());
    }


    /**
     * Shows the clicked (on) bitmap for true and the click (off) bitmap for false.
     */
    private void setChecked(ImageView view, boolean checked) {
        if (checked) {
            view.setImageBitmap(clicked);
        } else {
            view.setImageBitmap(click);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_setpush_back:
                // Tags are sent to the push service before the bean is saved and the screen
                // finishes.
                PushManager.setTags(this, pushDataBean.getTagList());
                pushDataBean.saveMsg();
                finish();
                break;
            case R.id.re_user_push_allyes:
                // Row and image cases share a code: 1 for all, 2 for reservation, 3 for none.
                setMySwitch(1);
                break;
            case R.id.mtogbtn_user_push_allyes:
                setMySwitch(1);
                break;
            case R.id.re_user_push_orderyes:
                setMySwitch(2);
                break;
            case R.id.mtogbtn_user_push_orderyes:
                setMySwitch(2);
                break;
            case R.id.re_user_push_allno:
                setMySwitch(3);
                break;
            case R.id.mtogbtn_user_push_allno:
                setMySwitch(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sets only the chosen flag to true; it never sets a flag to false here, and the three repaint
     * calls read every flag back from the bean, so the screen shows whatever the bean holds
     * afterwards. For example, x = 2 sets the reservation flag and then repaints all three
     * toggles; any value outside 1 to 3 changes nothing but still repaints.
     */
    private void setMySwitch(int x) {
        switch (x) {
            case 1:
                pushDataBean.setAllpushMsg(true);
                break;
            case 2:
                pushDataBean.setReservationpushMsg(true);
                break;
            case 3:
                pushDataBean.setNonepushMsg(true);
                break;
            default:
                break;
        }
        setChecked(mtogbtn_user_push_allyes, pushDataBean.isAllpushMsg());
        setChecked(mtogbtn_user_push_allno, pushDataBean.isNonepushMsg());
        setChecked(mtogbtn_user_push_orderyes, pushDataBean.isReservationpushMsg());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key does the same tag upload and save as the back image, but does not call finish
        // itself; it returns super's result so the default back handling closes the activity.
        if (event.KEYCODE_BACK == keyCode) {
            PushManager.setTags(this, pushDataBean.getTagList());
            pushDataBean.saveMsg();
        }
        return super.onKeyDown(keyCode, event);
    }


}
