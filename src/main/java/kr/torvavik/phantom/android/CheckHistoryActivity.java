/*
 * Reads every stored check result through RaptorDBHelper, copies them into a list that backs
 * CheckHistoryItemAdapter, and on a tap starts HistoryDetailActivity for that row. The same list
 * feeds both the adapter and the click listener, so a row position indexes straight into it. The
 * detail intent carries the result id and SSID as plain extras plus a WifiConnectivityParcel built
 * from the row's SSID and BSSID. The up arrow acts as the back key.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.layout.CheckHistoryItemAdapter;
import kr.torvavik.phantom.android.layout.WifiConnectivityParcel;
import kr.torvavik.phantom.android.util.CheckResult;
import kr.torvavik.phantom.android.util.RaptorDBHelper;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

/**
 * Lists every stored check result from the local database. A row opens that check's details.
 */
public class CheckHistoryActivity extends Activity {
	private final static String LOG_TAG = "CheckHistoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_history);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.check_history);
		
		// Load all of check history from database
		RaptorDBHelper raptorDBHelper = new RaptorDBHelper(this, new Locale(getLocalClassName()));
		Vector<CheckResult> checkResults = raptorDBHelper.getAllCheckResults();
		
		// Held in a final list so the anonymous click listener can read it; items keep the order
		// in which the database helper returned them, which is the order the rows are shown in.
		final ArrayList<CheckResult> checkResultItems = new ArrayList<CheckResult>();
		for (CheckResult checkResult : checkResults) {
			// Each loaded row is logged at debug level as datetime:BSSID-SSID-resultId.
			Log.d(LOG_TAG, checkResult.getDatetime() + ":" + checkResult.getBSSID() + "-" + checkResult.getSSID() + "-" + checkResult.getResultID());
			checkResultItems.add(checkResult);
		}
		
		CheckHistoryItemAdapter checkHistoryItemAdapter = new CheckHistoryItemAdapter(getApplicationContext(), checkResultItems, new Locale(getLocalClassName()));
		
		ListView listViewCheckHistory = (ListView) findViewById(R.id.listview_check_history);
		listViewCheckHistory.setAdapter(checkHistoryItemAdapter);
		listViewCheckHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen reports the network of the check, so the parcel carries its
				// SSID and BSSID.
				CheckResult checkResult = checkResultItems.get(position);
				WifiConnectivity wifiConnectivity = new WifiConnectivity();
				wifiConnectivity.setSSID(checkResult.getSSID());
				wifiConnectivity.setBSSID(checkResult.getBSSID());

				Intent intent = new Intent(CheckHistoryActivity.this, HistoryDetailActivity.class);
				// The keys result_id and result_ssid must match what HistoryDetailActivity reads;
				// the parcel goes under that activity's own ARG_PARAM_WIFICONNECTIVITY constant.
				intent.putExtra("result_id", checkResult.getResultID());
				intent.putExtra("result_ssid", checkResult.getSSID());
				intent.putExtra(HistoryDetailActivity.ARG_PARAM_WIFICONNECTIVITY, new WifiConnectivityParcel(wifiConnectivity));
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// Home returns true so the event stops here; every other item falls through to the default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
}
