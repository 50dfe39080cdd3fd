/*
 * Feeds a ListView from a list of string maps. The row count is the list's size, and getView gives
 * each row, which the list recycles, its title from the map at its position. getItem and getItemId
 * both return the position itself, so a click handler looks the map up in its own list.
 */
package com.obnedor.icrmmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.icrmmanager.DynamicReportListActivity;
import com.obnedor.icrmmanager.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one report title per map, read from the key DynamicReportListActivity.REPORT_TITLE, in
 * list order. The row has no focusable view, so a
 * tap reaches the list's own item click listener.
 */
public class DynamicReportListAdapeter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;

    public DynamicReportListAdapeter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        // The inflater is static, so each new adapter replaces the one that every instance uses;
        // it is taken from the activity passed in.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }
    @Override
    public long getItemId(int position) {

        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row already holds the inflated layout, so only its text needs setting below;
        // if that step were skipped, a reused row would keep the title of the row it last showed.
        if(convertView==null)
            vi=inflater.inflate(R.layout.dynamic_report_list_row,null);

        TextView title = (TextView)vi.findViewById(R.id.tvReportTitle);
        title.setText(data.get(position).get(DynamicReportListActivity.REPORT_TITLE));

        return vi;
    }
}
