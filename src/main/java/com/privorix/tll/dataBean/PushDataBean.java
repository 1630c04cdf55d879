/*
 * Holds three push-message choices read from CustomApp.sp as booleans and writes them back with
 * saveMsg. Each setter clears the other two, so after any setter call at most one is true.
 * getTagList turns the current choice into tag strings.
 */
package com.privorix.tll.dataBean;

import com.privorix.tll.CustomApp;
import com.privorix.tll.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息
 */

public class PushDataBean {

    //接受全部消息
    private boolean allpushMsg;
    //不接受无标签消息
    private boolean nonepushMsg;
    //接受预约消息
    private boolean reservationpushMsg;

    public PushDataBean() {
        allpushMsg=(boolean) CustomApp.sp.getObject("allpushMsg",false,"b");
        nonepushMsg=(boolean)CustomApp.sp.getObject("nonepushMsg",false,"b");
        reservationpushMsg=(boolean)CustomApp.sp.getObject("reservationpushMsg",false,"b");
        TestUtils.sys("--------------------->"+allpushMsg+"--------->"+nonepushMsg+"----------->"+reservationpushMsg);
        //初始值都为假的话，接收全部消息为真
        if(!allpushMsg&&!nonepushMsg&&!reservationpushMsg){
            allpushMsg=true;
        }
    }

    public boolean isAllpushMsg() {
        return allpushMsg;
    }

    /**
     * Each setter clears the other two flags. Calling one with false therefore leaves all three
     * false, which saveMsg stores as is and the next constructor turns back into all messages on.
     */
    public void setAllpushMsg(boolean allpushMsg) {
        this.allpushMsg = allpushMsg;
        this.nonepushMsg=false;
        this.reservationpushMsg=false;
    }

    public boolean isNonepushMsg() {
        return nonepushMsg;
    }

    public void setNonepushMsg(boolean nonepushMsg) {
        this.nonepushMsg = nonepushMsg;
        this.allpushMsg=false;
        this.reservationpushMsg=false;
    }

    public boolean isReservationpushMsg() {
        return reservationpushMsg;
    }

    public void setReservationpushMsg(boolean reservationpushMsg) {
        this.reservationpushMsg = reservationpushMsg;
        this.nonepushMsg=false;
        this.allpushMsg=false;
    }

    public void saveMsg(){
        CustomApp.sp.putObject("allpushMsg",allpushMsg,"b");
        CustomApp.sp.putObject("nonepushMsg",nonepushMsg,"b");
        CustomApp.sp.putObject("reservationpushMsg",reservationpushMsg,"b");
        TestUtils.sys("--------------------->"+allpushMsg+"--------->"+nonepushMsg+"----------->"+reservationpushMsg);
    }

    /**
     * 获取自定义需要设定推送的消息类型
     * @return
     */
    public List<String> getTagList(){
        // After any setter call the list holds at most one tag, or none when that setter was given
        // false.
        List<String> list=new ArrayList<>();
        if(isAllpushMsg()){
            list.add("allpushmsg");
        }
        if(isNonepushMsg()){
            list.add("nonepushmsg");
        }
        if(isReservationpushMsg()){
            list.add("reservationpushMsg");
        }
        return list;
    }
}
