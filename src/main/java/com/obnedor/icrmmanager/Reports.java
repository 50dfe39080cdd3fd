package com.obnedor.icrmmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one report page: the "Title" extra in the header and the page at the "URL" extra in a
 * WebView. Links on the page open in the same view.
 */
public class Reports extends Activity {

	WebView wvReports;
	TextView tvHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		tvHeader = (TextView) findViewById(R.id.tvHeaderReports);
		wvReports = (WebView) findViewById(R.id.wvReports);

		tvHeader.setText(getIntent().getStringExtra("Title"));

		Button btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		// Without a client of its own the WebView hands every link to the device's browser.
		wvReports.setWebViewClient(new WebViewClient());
		wvReports.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
