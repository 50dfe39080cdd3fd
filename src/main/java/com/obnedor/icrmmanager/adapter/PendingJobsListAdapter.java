/*
 * Shows pending job calls as list rows, one per map in the list given to the constructor. getView
 * inflates a row only when no recycled view is passed and caches its widgets in a ViewHolder
 * stored as the row's tag. It then fills the text fields from fixed map keys, shortens the product
 * description with ellipsize and shows a question icon for calls not yet accepted. Tapping the
 * underlined contact number opens the dialer with that number when a SIM is ready, or an alert
 * when it is not.
 */
package com.obnedor.icrmmanager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.icrmmanager.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingJobsListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static and shared by every instance; each constructor replaces it with its own activity's
     * inflater.
     */
    private static LayoutInflater inflater = null;
    SharedPreferences preferences;
    String strEngCode;

    public PendingJobsListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder vHolder;
        // The holder is created and tagged only for a newly inflated row; a recycled row already
        // carries one from its first binding.
        if (vi == null) {
            vi = inflater.inflate(R.layout.activity_pending_jobs_list_row, null);
            vHolder = new ViewHolder();
            vHolder.position = position;
            RelativeLayout relative = (RelativeLayout) vi.findViewById(R.id.siterelative);
            relative.setBackgroundResource(R.drawable.subtle_shadow_both_side);

            vHolder.tvDocketNumber = (TextView) vi.findViewById(R.id.tvDocketNumberJob);
            vHolder.tvJobDate = (TextView) vi.findViewById(R.id.tvJobDateJob);
            vHolder.tvCustomerName = (TextView) vi.findViewById(R.id.tvCustomerNameJob);
            vHolder.tvProductDesc = (TextView) vi.findViewById(R.id.tvProduct);
            vHolder.tvContactPerson = (TextView) vi.findViewById(R.id.tvContactPerson);
            vHolder.tvContactNumber = (TextView) vi.findViewById(R.id.tvContactNumber);
            vHolder.tvEngName = (TextView) vi.findViewById(R.id.txtEngineer);
            vHolder.lockImg=(ImageView)vi.findViewById(R.id.lockImg);

            vi.setTag(vHolder);

        } else {
            vHolder = (ViewHolder) vi.getTag();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Falls back to an empty string when no engineer code is saved.
        strEngCode = preferences.getString("EngineerCode", "");

        HashMap<String, String> siteList = new HashMap<String, String>();
        siteList = data.get(position);

        vHolder.tvDocketNumber.setText(siteList.get("ticketno"));
        vHolder.tvJobDate.setText(siteList.get("jobDate"));
        vHolder.tvCustomerName.setText(siteList.get("customerName"));
        vHolder.tvProductDesc.setText(ellipsize(siteList.get("productDescription"), 20));
        vHolder.tvContactPerson.setText(siteList.get("contactPerson"));
        vHolder.tvContactNumber.setText(siteList.get("contactNumber"));
        vHolder.tvContactNumber.setPaintFlags(vHolder.tvContactNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        vHolder.tvEngName.setText(siteList.get("mEngineerName"));

        // Each row map must hold a non-null "mCallAcceptedIcon", since trim is called on it; only
        // the exact text "No" after trimming shows the icon.
        if (siteList.get("mCallAcceptedIcon").trim().equals("No")){
            vHolder.lockImg.setVisibility(View.VISIBLE);
            vHolder.lockImg.setImageResource(R.drawable.question);
        }else{
            // GONE is set explicitly because a recycled row may still show the icon from an
            // earlier row.
            vHolder.lockImg.setVisibility(View.GONE);
        }

        // Tagging each TextView with the holder lets a listener that receives only the clicked
        // view reach the row's widgets; the contact-number listener below reads it back.
        vHolder.tvDocketNumber.setTag(vHolder);
        vHolder.tvJobDate.setTag(vHolder);
        vHolder.tvCustomerName.setTag(vHolder);
        vHolder.tvProductDesc.setTag(vHolder);
        vHolder.tvContactPerson.setTag(vHolder);
        vHolder.tvContactNumber.setTag(vHolder);
        vHolder.tvEngName.setTag(vHolder);

        // A fresh listener is attached on every bind, and it reads the number from the TextView at
        // click time, so it dials whichever row the view currently shows.
        vHolder.tvContactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTelephonyEnabled()) {
                    ViewHolder vH = (ViewHolder) v.getTag();
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent makeACall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vH.tvContactNumber.getText().toString().trim()));
                    activity.startActivity(makeACall);
                } else {
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(activity);
                    altDialog.setMessage("SIM card not found");
                    altDialog.setCancelable(false);
                    altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    altDialog.show();
                }
            }
        });
        return vi;
    }

    /**
     * True only when the telephony service exists and reports the SIM as READY; an absent, locked
     * or not-yet-known SIM gives false.
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager tm=(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null)
        {
            if(tm.getSimState()==TelephonyManager.SIM_STATE_READY)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Null input, or text no longer than maxLength, is returned unchanged. Longer text keeps its
     * first maxLength minus 3 characters plus "...", so with the 20 used here a 24-character
     * description becomes 17 characters followed by "...", 20 in all.
     */
    public static String ellipsize(String input, int maxLength) {
        String ellip = "...";
        if (input == null || input.length() <= maxLength) {
            return input;
        }
        else if (input.length() < ellip.length()){
            return input;
        }
        else{
            return input.substring(0, maxLength - ellip.length()).concat(ellip);
        }
    }

    /**
     * Caches one row's widgets so rebinding a recycled row skips the findViewById lookups;
     * position is set only when the row is first inflated.
     */
    static class ViewHolder {
        TextView tvDocketNumber;
        TextView tvJobDate;
        TextView tvCustomerName;
        TextView tvProductDesc;
        TextView tvContactPerson;
        TextView tvContactNumber;
        TextView tvEngName;
        ImageView lockImg;
        int position;
    }
}
