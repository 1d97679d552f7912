/*
 * Static screen for the location-information terms: it loads its layout, titles the action bar and
 * makes the up arrow act as back.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import kr.torvavik.phantom.R;

public class LocationUsageTermsActivity extends Activity {
	private final String LOG_TAG = "LocationUsageTermsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_usage_terms);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.info_item_terms_of_location_info_use);
	}

	/**
	 * The up arrow goes through onBackPressed, returning to the screen that opened this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
