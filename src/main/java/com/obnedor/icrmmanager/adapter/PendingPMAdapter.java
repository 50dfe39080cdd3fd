/*
 * Shows pending preventive-maintenance calls as list rows, one per map in the constructor's list.
 * getView reuses a recycled row and its cached ViewHolder when given one; otherwise it inflates
 * the row and looks its widgets up once. It then fills docket, date, customer, product, contact,
 * last PM date and engineer from the row map and underlines the contact number, which opens the
 * dialer when tapped if a SIM is ready, or an alert otherwise. All binding runs inside one try
 * block, so an exception is printed and the view, possibly half filled, is still returned.
 */
package com.obnedor.icrmmanager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.icrmmanager.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingPMAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * One inflater shared across instances, reset by each constructor to its own activity's.
     */
    private static LayoutInflater inflater = null;

    public PendingPMAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map stored at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder vHolder;

        try {
            // Only a new row gets a holder and a tag; a recycled row gets its holder back from
            // getTag below.
            if (vi == null) {
                vi = inflater.inflate(R.layout.activity_pending_pm_list_row, null);
                vHolder = new ViewHolder();
                vHolder.position = position;
                RelativeLayout relative = (RelativeLayout) vi.findViewById(R.id.relative);
                relative.setBackgroundResource(R.drawable.subtle_shadow_both_side);


                vHolder.tvDocketNumber = (TextView) vi.findViewById(R.id.tvDocketNumber);
                vHolder.tvJobDate = (TextView) vi.findViewById(R.id.tvJobDate);
                vHolder.tvCustomerName = (TextView) vi.findViewById(R.id.tvCustomerName);
                vHolder.ticketnumber = (TextView) vi.findViewById(R.id.text_TicketNo);
                vHolder.tvProduct = (TextView) vi.findViewById(R.id.tvPMProduct);
                vHolder.tvContactPerson = (TextView) vi.findViewById(R.id.tvPMContactPerson);
                vHolder.tvContactNumber = (TextView) vi.findViewById(R.id.tvPMContactNumber);
                vHolder.tvLastPMDate = (TextView) vi.findViewById(R.id.tvLastPMDate);
                vHolder.tvEngineer = (TextView) vi.findViewById(R.id.txtEngineer);

                vi.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) vi.getTag();

            }

            HashMap<String, String> siteList = new HashMap<String, String>();
            siteList = data.get(position);

            // These keys differ from the pending jobs list ("docket_number", "Job_date",
            // "customer_Name"), and map lookups are case-sensitive, so a missing or differently
            // cased key yields null and leaves the field empty.
            vHolder.tvDocketNumber.setText(siteList.get("docket_number"));
            vHolder.tvJobDate.setText(siteList.get("Job_date"));
            vHolder.tvCustomerName.setText(siteList.get("customer_Name"));
            // Descriptions over 20 characters are cut to their first 17 plus "...".
            vHolder.tvProduct.setText(ellipsize(siteList.get("productDescription"), 20));
            vHolder.tvContactPerson.setText(siteList.get("contactPerson"));
            vHolder.tvContactNumber.setText(siteList.get("contactNumber"));
            vHolder.tvLastPMDate.setText(siteList.get("lastPMDate"));
            vHolder.tvEngineer.setText(siteList.get("mEngineerName"));
            vHolder.tvContactNumber.setPaintFlags(vHolder.tvContactNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Tagging the TextViews with the holder lets the click listener recover the row's
            // widgets from the clicked view alone.
            vHolder.tvDocketNumber.setTag(vHolder);
            vHolder.tvJobDate.setTag(vHolder);
            vHolder.tvCustomerName.setTag(vHolder);
            vHolder.tvProduct.setTag(vHolder);
            vHolder.tvContactPerson.setTag(vHolder);
            vHolder.tvContactNumber.setTag(vHolder);
            vHolder.tvLastPMDate.setTag(vHolder);
            vHolder.tvEngineer.setTag(vHolder);

            // Re-attached on each bind; the number is read from the view when tapped, not captured
            // now, so a recycled row dials its current contact.
            vHolder.tvContactNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTelephonyEnabled()) {
                        ViewHolder vH = (ViewHolder) v.getTag();
                        Intent makeACall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vH.tvContactNumber.getText().toString().trim()));
                        activity.startActivity(makeACall);
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(activity);
                        altDialog.setMessage("SIM card not found");
                        // Back presses and outside touches cannot dismiss the alert, so the OK
                        // button is the way to close it.
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        altDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            // Also catches failures such as a position past the end of the list; getView then
            // returns whatever view it has, which is null if inflating a new row failed.
            e.printStackTrace();
        }
        return vi;
    }

    /**
     * Reports a usable SIM only when the telephony service exists and the SIM state is READY.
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
     * Null or short input comes back unchanged, and longer input keeps maxLength minus 3
     * characters and gains "..."; with maxLength 20, a 30-character string becomes its first 17
     * characters plus "...".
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
     * Holds a row's widgets so a recycled row needs no new lookups; position is set once, at
     * inflation.
     */
    static class ViewHolder {
        TextView tvDocketNumber;
        TextView tvJobDate;
        TextView tvCustomerName;
        TextView ticketnumber;
        TextView tvProduct;
        TextView tvContactPerson;
        TextView tvContactNumber;
        TextView tvLastPMDate;
        TextView tvEngineer;
        int position;
    }
}
