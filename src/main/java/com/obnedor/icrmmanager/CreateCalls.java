/*
 * A menu screen whose two buttons open PMCallCreate with the CallType extra set to "Complaint" or
 * "PM". Its back button closes the screen with a slide animation. Each click first asks
 * ConnectionDetector about connectivity; when offline, the call buttons show an alert instead of
 * starting anything. The GUID, username and GPS preferences are loaded in onCreate.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.obnedor.icrmmanager.helper.ConnectionDetector;

/**
 * All three buttons register this activity as their listener, so one onClick dispatches on the
 * view id.
 */
public class CreateCalls extends Activity implements View.OnClickListener 
{
	boolean isInternetPresent = false;
	String guid,uname;
	ConnectionDetector cd;
	
	Button btnCompCall,btnPMCall,btnNavigateBack;
	SharedPreferences preferences;
	String gps_option;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createcalls);
		cd=new ConnectionDetector(getApplicationContext());
		btnCompCall=(Button)findViewById(R.id.btnCompCall);
		btnPMCall=(Button)findViewById(R.id.btnPMCall);
		btnNavigateBack=(Button)findViewById(R.id.btn_navigate_back);
		
		btnCompCall.setOnClickListener(this);
		btnPMCall.setOnClickListener(this);
		btnNavigateBack.setOnClickListener(this);
		
		preferences  = PreferenceManager.getDefaultSharedPreferences(this);
		guid = preferences.getString("GUID","");
		uname = preferences.getString("Username","");
		gps_option = preferences.getString("GPS","");
		
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);	
	}
	
	@Override
	public void onClick(View v) 
	{
		// Connectivity is checked on every click; the back button closes this screen even offline.
		isInternetPresent=cd.isConnectingToInternet();
		Intent in;
		if(isInternetPresent || v.getId() == R.id.btn_navigate_back)
		{
			
			switch (v.getId()) 
			{
			case R.id.btnCompCall:
				// Both call buttons start the same activity and differ only in the CallType extra.
				in=new Intent(CreateCalls.this,PMCallCreate.class);
				in.putExtra("CallType", "Complaint");
				startActivity(in);
				// Opening a call screen slides right-to-left, and closing slides the other way.
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
				
			case R.id.btnPMCall:
				Intent startPMCall = new Intent(CreateCalls.this, PMCallCreate.class);
				startPMCall.putExtra("CallType", "PM");
				startActivity(startPMCall);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
				
			case R.id.btn_navigate_back:
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
				
			}
		}
		else
		{
			// Shown for the two call buttons when offline; OK only dismisses it.
			AlertDialog.Builder altDialog = new AlertDialog.Builder(CreateCalls.this);
			altDialog.setMessage("Please Check Your Network Connection");
			altDialog.setCancelable(false);
			altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{

				}
			});
			altDialog.show();
		}
		
	}
}
