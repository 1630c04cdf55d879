/*
 * Reads and writes the loader cache table through SqlDataBase, opening and closing the database on
 * every call. Results go to the ReListener synchronously, before the method returns.
 */
package com.privorix.tll.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.utils.SqlDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载器缓存(表 databean)，每个 key 一条，新的覆盖旧的。是否过期由加载器判断
 */
public class DataBeanDAO {
    private SqlDataBase helper;

    public DataBeanDAO(Context context) {
        helper = new SqlDataBase(context);
    }

    /**
     * 有缓存: result(0, List&lt;DataBean&gt;)，列表不为空；没有: result(5004, "没有缓存")
     */
    public void getDataBean(String key, ReListener reListener) {
        List<DataBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("databean", new String[]{"urlkey", "time", "data"}, "urlkey=?",
                new String[]{key}, null, null, null);
        // Only the first matching row is read, so the success list always holds exactly one bean.
        if (c.moveToFirst()) {
            DataBean bean = new DataBean();
            bean.setKey(c.getString(0));
            bean.setTime(c.getLong(1));
            bean.setData(c.getString(2));
            list.add(bean);
        }
        c.close();
        db.close();
        if (list.isEmpty()) {
            reListener.result(5004, "没有缓存");
        } else {
            reListener.result(0, list);
        }
    }

    /** 按 key 保存或覆盖；reListener 可以为 null */
    public void setDataBean(DataBean bean, ReListener reListener) {
        ContentValues values = new ContentValues();
        values.put("urlkey", bean.getKey());
        values.put("time", bean.getTime());
        values.put("data", bean.getData());
        SQLiteDatabase db = helper.getWritableDatabase();
        // With CONFLICT_REPLACE, a row that violates a uniqueness constraint replaces the old row
        // instead of causing a failure.
        db.insertWithOnConflict("databean", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        if (reListener != null) {
            // The listener receives the same bean that was just saved.
            reListener.result(0, bean);
        }
    }

    public void deleteAllDataBean() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where-clause removes every cached row.
        db.delete("databean", null, null);
        db.close();
    }
}
