/*
 * Hosts two child fragments, a find tab and an attention tab, in the ll_show_bodylick container.
 * It switches between them by hiding one and showing or adding the other, so each child keeps its
 * state while hidden. showFragment tracks the visible child and is shared by onCreate,
 * switchContent and showFragmnet. Every switch ends with isReShow on the visible child, so that
 * child can decide whether to reload. The action icon leads to the message-sending screen after a
 * storage permission check and a login check, while the back icon defers to HomeActivity.
 */
package com.privorix.tll.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.phoneCarm.ui.SendMsgActivity;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.ViewUtils;

public class BodyLikeFragment extends Fragment implements View.OnClickListener{
    private ImageView iv_back_bobylick,iv_action_bobylick;
    private TextView tv_fined_bobylick,tv_attention_bobylick;
    /**
     * The child currently visible. It is null only until showFragmnet runs, and only when no
     * visible child was restored; showFragmnet then adds findFragmnet.
     */
    private Fragment showFragment;
    private AttentionFragment attentionFragment;
    private FindFragmnet findFragmnet;
    private FragmentManager fragmentManager;
    private RelativeLayout rl_actionbar_bobylick;
    private View rootView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getChildFragmentManager();
        // 重建时fragmentManager已恢复原来的子fragment，沿用它们和显示着的那个
        attentionFragment = (AttentionFragment) fragmentManager.findFragmentByTag("att");
        findFragmnet = (FindFragmnet) fragmentManager.findFragmentByTag("fin");
        // A restored attention child that is not hidden wins. Otherwise the restored find child is
        // taken, which is null on a first creation, and that null is what makes showFragmnet add
        // the find tab.
        showFragment = attentionFragment != null && !attentionFragment.isHidden() ? attentionFragment : findFragmnet;
        // New instances are created only after showFragment is chosen, so a fresh instance never
        // counts as the visible child.
        if (attentionFragment == null) attentionFragment = new AttentionFragment();
        if (findFragmnet == null) findFragmnet = new FindFragmnet();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bodylick,container,false);
        iv_back_bobylick = (ImageView) rootView.findViewById(R.id.iv_back_bobylick);
        tv_fined_bobylick = (TextView) rootView.findViewById(R.id.tv_fined_bobylick);
        tv_attention_bobylick = (TextView) rootView.findViewById(R.id.tv_attention_bobylick);
        iv_action_bobylick = (ImageView) rootView.findViewById(R.id.iv_action_bobylick);
        rl_actionbar_bobylick = (RelativeLayout) rootView.findViewById(R.id.rl_actionbar_bobylick);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iv_back_bobylick.setOnClickListener(this);
        tv_fined_bobylick.setOnClickListener(this);
        tv_attention_bobylick.setOnClickListener(this);
        iv_action_bobylick.setOnClickListener(this);
        CustomApp.isUpdata(getClass());
        CustomApp.isUpDataHtml(getClass());
        // Adds or re-selects the visible child once the container view from onCreateView exists.
        showFragmnet();
    }

    // Hide and show again so the action bar is laid out anew
    private void upActionbar(){
        rl_actionbar_bobylick.setVisibility(View.GONE);
        rl_actionbar_bobylick.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
       // Becoming visible again re-lays out the action bar and lets the visible child check for
       // reloads through showFragmnet.
       if(!hidden){
           upActionbar();
           showFragmnet();
       }

    }
    @Override
    public void onResume() {
        // Done before super.onResume, so the bar is re-laid out on every return to this screen and
        // not only when the hidden state changes.
        upActionbar();
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_bobylick:
                ((HomeActivity)getActivity()).finalOpreation();
                break;
            case R.id.tv_fined_bobylick:
                findOperation();
                break;
            case R.id.tv_attention_bobylick:
                attentionOpreation();
                break;
            case R.id.iv_action_bobylick:
                upUserEvaluation();
                break;
        }
    }


    private void upUserEvaluation() {
        // Below Android M, storage access is granted at install time, so the screen opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                jumpSendMsg();
            }else {
                if (Build.VERSION.SDK_INT >=16)
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        }else {
            jumpSendMsg();
        }
    }

    private void jumpSendMsg(){
        if (CustomApp.isLogin()) {
            // isImagInit is a process-wide flag, so LocalImageHelper.init runs once however often
            // the screen is opened. It is reached only after storage access is in hand.
            if(!CustomApp.isImagInit){
                CustomApp.isImagInit = true;
                LocalImageHelper.init(CustomApp.appContext);
            }

            ActivityJump.toActivity(getActivity(),SendMsgActivity.class);

        } else {
            // Without login the user goes to LoginActivity and must tap the action icon again
            // after signing in.
            ActivityJump.toActivity(getActivity(),LoginActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 3:
                if(grantResults.length==0) break;//请求被中断，没有结果
                // Only the first entry is read because exactly one permission was requested.
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    jumpSendMsg();
                }else {
                    // When the system would no longer show a rationale, as after the user chose
                    // not to be asked again, a new request is denied without a prompt, so a dialog
                    // points to the app settings instead. After a plain denial nothing is shown,
                    // and a later tap asks again.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(Html.fromHtml("上传照片需要调用您手机上的照片请到  <font color=red>设置->应用->同乐乐->权限</font>  中打开<font color=red>存储</font>的权限")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Opens this package's details page in system settings, where
                                    // the storage permission can be turned on.
                                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getActivity().getPackageName()));
                                    getActivity().startActivity(localIntent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create();
                        dialog.show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void attentionOpreation(){
        // The attention tab needs login; without it, the tab colors and the visible child stay
        // unchanged.
        if(!CustomApp.isLogin()){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            return;
        }

        ViewUtils.setTextViewColor(tv_attention_bobylick,getResources().getColor(R.color.white));
        ViewUtils.setTextViewColor(tv_fined_bobylick,getResources().getColor(R.color.gray_6));
        switchContent(findFragmnet,attentionFragment,"att");
    }

    /**
     * Unlike attentionOpreation, the find tab has no login check.
     */
    public void findOperation(){
        ViewUtils.setTextViewColor(tv_attention_bobylick,getResources().getColor(R.color.gray_6));
        ViewUtils.setTextViewColor(tv_fined_bobylick,getResources().getColor(R.color.white));
        switchContent(attentionFragment,findFragmnet,"fin");
    }


    public  void switchContent(Fragment from, Fragment to, String tag) {
        // Switching to the child already shown skips the transaction but still reaches isReShow,
        // so tapping the current tab acts as a refresh check.
        if (showFragment != to) {
            showFragment = to;
            // The tag passed to add is what onCreate looks up after recreation, so it must stay
            // "att" for attention and "fin" for find.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.ll_show_bodylick, to,tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }

        // commit is asynchronous, so a child that was just added may get isReShow before its views
        // exist. FindFragmnet ignores that call until its isview flag is set.
        if(showFragment instanceof AttentionFragment){
            attentionFragment.isReShow();
        } else {
            findFragmnet.isReShow();
        }

    }

    private void showFragmnet(){
        // On first display the find tab is added directly, without switchContent, so nothing is
        // hidden and no isReShow is sent. The tab colors are not changed here.
        if(showFragment==null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.ll_show_bodylick,findFragmnet,"fin");
            transaction.commit();
            showFragment = findFragmnet;
        }else {
            // from and to are chosen so that to equals showFragment, which means no transaction
            // runs and only isReShow reaches the visible child.
            if(showFragment instanceof AttentionFragment){
                switchContent(findFragmnet,attentionFragment,"att");
            }else {
                switchContent(attentionFragment,findFragmnet,"fin");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to attentionFragment only, even if it has never been added;
        // findFragmnet receives none.
        attentionFragment.onActivityResult(requestCode, resultCode, data);
    }
}
