/*
 * Opens the SQLite database "tll" at version 1 and creates its three tables on first open. Only
 * the webcache table is used here: putDataToDB stores a key's cache rows as JSON text,
 * getDataFromDB reads them back and posts them to a callback on the main looper, and clearData
 * empties the table. Each method opens the database itself and closes it before returning.
 */
package com.privorix.tll.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地数据库 "tll"：网页缓存表 webcache(模板和数据)，加载器缓存表 databean(sql.DataBeanDAO)，
 * 城市表 area(City.CityNameSql)
 */
public class SqlDataBase extends SQLiteOpenHelper {

    public SqlDataBase(Context context) {
        this(context, "tll", null, 1);
    }

    public SqlDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // urlkey is the primary key, so a second insert for the same key conflicts, and
        // putDataToDB chooses whether that insert replaces the row or is ignored.
        db.execSQL("CREATE TABLE webcache(urlkey TEXT PRIMARY KEY, jsrows TEXT)");
        db.execSQL("CREATE TABLE databean(urlkey TEXT PRIMARY KEY, time INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE area(arid INTEGER, arparentid INTEGER, arlevel INTEGER, arstate INTEGER, arname TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存 key 对应的缓存行(JsUtils.getWebJsarrayByString 生成)，replace 为 false 时保留已有的
     */
    public void putDataToDB(boolean replace, JSONArray rows, String key) {
        // Null rows, as getWebJsarrayByString returns for empty data, leave any stored entry
        // untouched.
        if (rows == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("urlkey", key);
        values.put("jsrows", rows.toString());
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_IGNORE keeps an existing row, so with replace set to false the call only fills
        // a key that has no entry yet.
        db.insertWithOnConflict("webcache", null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * 回调总是收到非 null 的数组(没有缓存时为空)。回调放到主线程队列里执行，
     * 因为有的页面在设置回调之前就开始加载
     */
    public void getDataFromDB(String key, final GetArrayInterface getArrayInterface) {
        // Starts out empty, so a missing key and text that will not parse both reach the callback
        // as [].
        JSONArray rows = new JSONArray();
        SQLiteDatabase db = getReadableDatabase();
        // The query runs on the calling thread; only the callback is moved to the main thread.
        Cursor c = db.query("webcache", new String[]{"jsrows"}, "urlkey=?", new String[]{key}, null, null, null);
        if (c.moveToFirst()) {
            try {
                rows = new JSONArray(c.getString(0));
            } catch (JSONException e) {
            }
        }
        c.close();
        db.close();
        final JSONArray result = rows;
        // Posting defers the callback even when called on the main thread, so it runs only after
        // the current task has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getArrayInterface.data(result);
            }
        });
    }

    /** 清除网页缓存 */
    public void clearData() {
        SQLiteDatabase db = getWritableDatabase();
        // Only webcache is cleared; databean and area keep their rows.
        db.delete("webcache", null, null);
        db.close();
    }

    public interface GetArrayInterface {
        public void data(JSONArray array);
    }
}
