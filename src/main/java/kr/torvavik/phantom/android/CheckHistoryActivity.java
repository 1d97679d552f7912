package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.layout.CheckHistoryItemAdapter;
import kr.torvavik.phantom.android.util.CheckResult;
import kr.torvavik.phantom.android.util.RaptorDBHelper;

/**
 * Lists every stored check result from the local database.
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
		
		ArrayList<CheckResult> checkResultItems = new ArrayList<CheckResult>();
		// The adapter takes an ArrayList, so the Vector from the helper is copied element by
		// element in the order returned. Each row is also written to the debug log with its time,
		// BSSID, SSID and result id.
		for (CheckResult checkResult : checkResults) {
			Log.d(LOG_TAG, checkResult.getDatetime() + ":" + checkResult.getBSSID() + "-" + checkResult.getSSID() + "-" + checkResult.getResultID());
			checkResultItems.add(checkResult);
		}
		
		// The adapter gets the application context, not this activity.
		CheckHistoryItemAdapter checkHistoryItemAdapter = new CheckHistoryItemAdapter(getApplicationContext(), checkResultItems, new Locale(getLocalClassName()));
		
		ListView listViewCheckHistory = (ListView) findViewById(R.id.listview_check_history);
		listViewCheckHistory.setAdapter(checkHistoryItemAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// The up arrow behaves like back, returning to the screen that opened this one.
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
