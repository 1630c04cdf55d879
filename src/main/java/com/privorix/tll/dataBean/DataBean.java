/*
 * Plain holder for one cached response row; DataBeanDAO fills it from the urlkey, time and data
 * columns and writes it back in setDataBean.
 */
package com.privorix.tll.dataBean;

/**
 * 加载器缓存的一条记录：key(url+参数)，time(保存时间 ms)，data(服务器原始返回)
 */
public class DataBean {
    private String key;
    private long time;
    private String data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
