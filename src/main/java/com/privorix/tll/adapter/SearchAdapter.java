/*
 * Backs a search result list with a JSONArray of venue objects and shows each object's "vname" in
 * an item_search row; setJsonArray swaps in new results and redraws.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.utils.JsUtils;

import org.json.JSONArray;

/**
 * 搜索结果: one row per venue, showing its "vname".
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public SearchAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    /**
     * A null array shows an empty list.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, which is how setJsonArray(null) empties the list.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole JSONObject at that position, not the name string shown in the row.
        return JsUtils.getJsobjectByPosition(jsonArray, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the ViewHolder tag, so only a newly inflated row looks up
        // tv_name_search.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder();
            holder.tv_name_search = (TextView) convertView.findViewById(R.id.tv_name_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The object is fetched again on each bind, and the row shows whatever
        // JsUtils.getValueByName returns for "vname".
        holder.tv_name_search.setText(JsUtils.getValueByName("vname", JsUtils.getJsobjectByPosition(jsonArray, position)));
        return convertView;
    }

    class ViewHolder {
        TextView tv_name_search;
    }
}
