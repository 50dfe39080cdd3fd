/*
 * Renders a list of field/value maps as two-text rows, one row per map. getView reuses the row
 * view it is given when there is one and puts the map's "field" text in the first TextView. It
 * derives the second TextView from "value": text holding a link or the "^DocketNo" tag is cut at
 * the caret and underlined, and any other text is shown as is.
 */
package com.obnedor.icrmmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.icrmmanager.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JobDetailsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with the one
     * from its own activity.
     */
    private static LayoutInflater inflater=null;

    public JobDetailsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than the row map held at it.
        return position;
    }
    @Override
    public long getItemId(int position) {

        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi=inflater.inflate(R.layout.call_details_row,null);

        TextView title = (TextView)vi.findViewById(R.id.titles); // title
        TextView value = (TextView)vi.findViewById(R.id.artists); // artist name

        HashMap<String, String> callDetailList = new HashMap<String, String>();
        callDetailList = data.get(position);

        // Setting all values in listview
        title.setText(callDetailList.get("field"));
        // Every row map needs a non-null "value", since contains is called on it directly; the
        // link test comes first, so a value holding both a URL and "^DocketNo" takes this branch.
        if(callDetailList.get("value").contains("http://") || callDetailList.get("value").contains("https://")){
            // The caret is escaped because split takes a regex; "a^b" yields ["a", "b"], and "b"
            // is shown. A value with no caret is shown whole.
            String[] separated = callDetailList.get("value").split("\\^");
            System.out.println("Values of split= " +separated[separated.length > 1 ? 1 : 0]);
            value.setText(separated[separated.length > 1 ? 1 : 0]);
            value.setPaintFlags(value.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }else {
            // Here the text before the first caret is kept: "1234^DocketNo" splits into ["1234",
            // "DocketNo"] and shows "1234".
            if(callDetailList.get("value").contains("^DocketNo")){
                String[] separated = callDetailList.get("value").split("\\^");
                System.out.println("Values of split= " +separated[0]);
                value.setText(separated[0]);
                value.setPaintFlags(value.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }else {
                // A recycled row may still carry the underline from an earlier link or docket
                // value, so the flag is cleared explicitly.
                value.setPaintFlags(value.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                value.setText(callDetailList.get("value"));
            }
        }

        return vi;
    }
}
