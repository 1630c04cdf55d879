/*
 * Adapts a list of city names to a grid, inflating item_my_city_gv only for new cells and reusing
 * cells through a ViewHolder kept in the view tag.
 */
package com.privorix.tll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privorix.tll.R;

import java.util.List;

/**
 * 我的城市: the city grid, one name per cell (R.id.tv_item_city, read back on click).
 */
public class MyCityGvAdapter extends BaseAdapter {
    private List<String> city;
    private Context context;

    public MyCityGvAdapter(List<String> city, Context context) {
        this.city = city;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is used as given, so later changes to it appear only after the owner calls
        // notifyDataSetChanged.
        return city.size();
    }

    @Override
    public Object getItem(int position) {
        return city.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so the lookup of tv_item_city
        // happens only when a cell is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_city_gv, parent, false);
            holder = new ViewHolder();
            holder.tv_item_city = (TextView) convertView.findViewById(R.id.tv_item_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_item_city.setText(city.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_item_city;
    }
}
