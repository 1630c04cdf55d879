/*
 * Stores and reads CityName rows in the table area of the database named tll. Each method opens
 * its own connection through getDB, runs one insert, delete or query, then closes the cursor and
 * the database before returning, so no handle outlives a call. The query methods share
 * getCityNameListByCursor to turn the five selected columns into CityName objects, and
 * getContentValues does the reverse for inserts.
 */
package com.privorix.tll.utils.City;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privorix.tll.utils.SqlDataBase;
import com.privorix.tll.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市名称数据库工具 表名 area
 */
public class CityNameSql {
    private Context context;

    public CityNameSql(Context context) {
        this.context = context;
    }

    /**
     * 对象转把对象转为键值对
     *
     * @param cityName
     * @return
     */
    public ContentValues getContentValues(CityName cityName) {
        ContentValues values = new ContentValues();
        values.put("arstate", cityName.getArstate());
        values.put("arparentid", cityName.getArparentid());
        values.put("arid", cityName.getArid());
        values.put("arlevel", cityName.getArlevel());
        values.put("arname", cityName.getArname());
        return values;
    }

    /**
     * Only opens a connection through getDB and closes it again; nothing is read or written.
     */
    public void creatCitySql() {
        SQLiteDatabase database = getDB();
        database.close();
    }

    /**
     * 删除数据库中数据
     */
    public void deleteSql() {
        SQLiteDatabase db = getDB();
        // A null where clause removes every row of area, while the table itself stays.
        db.delete("area", null, null);
        db.close();
    }

    /**
     * 根据查询结果集  获得城市名称的集合
     */
    public List<CityName> getCityNameListByCursor(Cursor c) {
        // Walks from the cursor's current position to its end. The cursor must carry all five
        // columns, and closing it is left to the caller.
        List<CityName> list = new ArrayList<>();
        while (c.moveToNext()) {
            CityName cityName = new CityName();
            cityName.setArid(c.getInt(c.getColumnIndex("arid")));
            cityName.setArlevel(c.getInt(c.getColumnIndex("arlevel")));
            cityName.setArstate(c.getInt(c.getColumnIndex("arstate")));
            cityName.setArparentid(c.getInt(c.getColumnIndex("arparentid")));
            cityName.setArname(c.getString(c.getColumnIndex("arname")));
            list.add(cityName);
        }
        return list;
    }

    /**
     * 获得数据库
     *
     * @return
     */
    public SQLiteDatabase getDB() {
        // A new SqlDataBase helper is built on every call with the database name tll and version
        // 1; the caller owns the returned database and must close it.
        SqlDataBase helper = new SqlDataBase(context, "tll", null, 1);
        return helper.getReadableDatabase();
    }

    /**
     * 插入城市数据
     *
     * @param cityName
     */
    public void insertToJscity(CityName cityName) {
        SQLiteDatabase database = getDB();
        ContentValues values = getContentValues(cityName);
        database.insert("area", null, values);
        database.close();
    }

    /**
     * 获得下级行政区域集合
     *
     * @param arid
     * @return
     */
    public List<CityName> getCityNameByarid(String arid) {
        SQLiteDatabase db = getDB();
        // Selects the rows whose arparentid equals the given arid, which are the direct children
        // of that row; no ordering is requested.
        Cursor c = db.query("area", new String[]{"arid", "arlevel", "arstate", "arparentid", "arname"}, "arparentid==?", new String[]{arid}, null, null, null);
        List<CityName> list = getCityNameListByCursor(c);
        c.close();
        db.close();
        return list;
    }

    /**
     * 获得区域名字
     *
     * @param arid
     * @return
     */
    public String getNameByArid(String arid) {
        String name = null;
        SQLiteDatabase db = getDB();
        Cursor c = db.query("area", new String[]{"arname"}, "arid==?", new String[]{arid}, null, null, null);
        // Only the first matching row is read, and name stays null when arid has no row.
        if (c.moveToNext()) {
            name = c.getString(c.getColumnIndex("arname"));
        }
        c.close();
        db.close();
        return name;
    }

    /**
     * 获得指定级别的行政区域集合
     *
     * @param arlevel
     * @return
     */
    public List<CityName> getCityNameByarlevel(String arlevel) {
        SQLiteDatabase db = getDB();
        Cursor c = db.query("area", new String[]{"arid", "arlevel", "arstate", "arparentid", "arname"}, "arlevel==?", new String[]{arlevel}, null, null, null);
        List<CityName> list = getCityNameListByCursor(c);
        c.close();
        db.close();
        return list;
    }

    public List<CityName> getAridByCityName(String cityname) {
        // An empty name returns null, while a name with no rows returns an empty list. Several
        // rows come back when the same arname appears more than once.
        if (StringUtils.strIsNull(cityname)) {
            return null;
        }

        SQLiteDatabase db = getDB();
        Cursor c = db.query("area", new String[]{"arid", "arlevel", "arstate", "arparentid", "arname"}, "arname==?", new String[]{cityname}, null, null, null);
        List<CityName> list = getCityNameListByCursor(c);
        c.close();
        db.close();
        return list;
    }

}
