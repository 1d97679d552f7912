/*
 * Shows the details of one stored check result and lets the user report the checked Wi-Fi network
 * to the server as doubtful. onCreate reads the result id, SSID, reported flag and two parcels
 * from the launching intent. On first creation it adds the network and result detail fragments,
 * then either hides the report button or wires it to a confirmation dialog. Confirming runs
 * ReportDoubtful, which sends the client id, result id, current location, SSID and BSSID in the
 * background and sets doubtful_reported on success. Back on the UI thread, setDoubtfulReported
 * returns that flag to the caller as the activity result before a thank-you dialog or an error
 * toast is shown.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Vector;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.collectorImpl.LocationCollectorImpl;
import kr.torvavik.phantom.android.layout.NetworkDetailsFragment;
import kr.torvavik.phantom.android.layout.NetworkParcel;
import kr.torvavik.phantom.android.layout.ResultDetailsFragment;
import kr.torvavik.phantom.android.layout.WifiConnectivityParcel;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.CheckResult;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.android.util.RaptorDBHelper;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulMessenger;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulRequest;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulResponse;

public class HistoryDetailActivity extends Activity {
	private final static String LOG_TAG = "ResultDetailsAct";

	public static final String ARG_PARAM_WIFICONNECTIVITY = "wificonnectivity";
	public static final String ARG_PARAM_NETWORK = "network";

	private int result_id;
	private String result_ssid;
	/**
	 * Whether the server accepted a report for this result. It is written by the background task,
	 * read in onPostExecute and saved across recreation.
	 */
	private boolean doubtful_reported;
	private WifiConnectivityParcel wifiConnectivityParcel;
	private NetworkParcel networkParcel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_details);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.result_details);

		RaptorDBHelper db = new RaptorDBHelper(this, new Locale(getLocalClassName()));
		Vector<CheckResult> checkResultVector = db.getAllCheckResults();
		Log.d(LOG_TAG, "view title " + checkResultVector);

		Intent intent = getIntent();
		// -1 stands for a missing result_id and is passed unchanged to ResultDetailsFragment and
		// to the report request.
		result_id = intent.getIntExtra("result_id", -1);
		result_ssid = intent.getStringExtra("result_ssid");
		doubtful_reported = intent.getBooleanExtra("reported", false);
		// The saved flag overrides the intent extra, so a report accepted before a rotation keeps
		// the button hidden.
		if (savedInstanceState != null) {
			doubtful_reported = savedInstanceState.getBoolean("reported", false);
		}
		wifiConnectivityParcel = intent.getParcelableExtra(ARG_PARAM_WIFICONNECTIVITY);
		networkParcel = intent.getParcelableExtra(ARG_PARAM_NETWORK);

		TextView textViewHead = (TextView)findViewById(R.id.textview_ssid_head);
		textViewHead.setText("점검 와이파이");

		TextView textViewField = (TextView)findViewById(R.id.textview_ssid_field);
		textViewField.setText(result_ssid);

		// A recreated activity gets its fragments back from the fragment manager.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.add(R.id.fragment_network_details, NetworkDetailsFragment.newInstance(networkParcel, wifiConnectivityParcel));
			fragmentTransaction.add(R.id.fragment_result_details, ResultDetailsFragment.newInstance(result_id));
			fragmentTransaction.commit();
		}

		final Button reportDoubtful = (Button)findViewById(R.id.button_report_doubtful);
		Log.e(LOG_TAG, "" + doubtful_reported);

		// If already reported, the result is published right away so the caller sees the flag even
		// if the user leaves at once, and the button stays without a listener and hidden.
		if (doubtful_reported) {
			setDoubtfulReported();
			disableReportButton();
		} else {
			reportDoubtful.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					show();
				}
			});
		}
	}
	/**
	 * Asks for confirmation before reporting. Only "yes" starts ReportDoubtful, with the SSID and
	 * BSSID taken from the connectivity parcel; "no" just closes the dialog.
	 */
	void show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("안심WiFi");
		builder.setMessage("위험지역 신고 하시겠습니까??");

		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new ReportDoubtful().execute(wifiConnectivityParcel.getSSID(), wifiConnectivityParcel.getBSSID());
			}
		});
		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The reported flag saved here is what onCreate reads back from savedInstanceState.
		outState.putBoolean("reported", doubtful_reported);
		outState.putParcelable(ARG_PARAM_NETWORK, networkParcel);
		outState.putParcelable(ARG_PARAM_WIFICONNECTIVITY, wifiConnectivityParcel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * INVISIBLE keeps the button's space in the layout, so the rest of the screen does not shift.
	 */
	protected void disableReportButton() {
		Button reportDoubtful = (Button)findViewById(R.id.button_report_doubtful);
		reportDoubtful.setClickable(false);
		reportDoubtful.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the current flag under doubtful_reported with RESULT_OK. It runs on every report
	 * outcome, so a failed report returns false.
	 */
	protected void setDoubtfulReported() {
		Intent intent = new Intent();
		intent.putExtra("doubtful_reported", doubtful_reported);
		setResult(RESULT_OK, intent);
	}

	/**
	 * One server round trip for a report; params are (ssid, bssid) in that order.
	 */
	private class ReportDoubtful extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String ssid = params[0];
			String bssid = params[1];

			String client_id = AndroidClient.getInstance().getClientId();
			String raptor_server = Configuration.getInstance().getServerAddress();
			int raptor_port = Configuration.getInstance().getServerPort();

			// getLocation can throw when no fix is available. That, and any send failure, is
			// caught inside the try, leaving the flag false, so onPostExecute shows the connection
			// toast.
			LocationCollectorImpl locationCollector = LocationCollectorImpl.getInstance();

			try {
				ReportDoubtfulMessenger reportDoubtfulMessenger = new ReportDoubtfulMessenger(raptor_server, raptor_port);
				ReportDoubtfulRequest reportDoubtfulRequest = new ReportDoubtfulRequest(client_id, result_id, locationCollector.getLocation(), ssid, bssid);
				ReportDoubtfulResponse reportDoubtfulResponse = reportDoubtfulMessenger.send(reportDoubtfulRequest);

				// Only a positive server result sets the flag; nothing here resets it to false.
				if (reportDoubtfulResponse.getResult()) {
					doubtful_reported = true;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The thank-you dialog is shown only when the server accepted the report. It cannot be
			// dismissed without a button, and only Confirm hides the report button.
			setDoubtfulReported();
			if (!doubtful_reported) {
				Toast.makeText(HistoryDetailActivity.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(HistoryDetailActivity.this);
			builder.setMessage(R.string.thank_you_for_reporting_doubtful)
					.setPositiveButton(R.string.alert_button_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							disableReportButton();
						}
					})
					.setNeutralButton(R.string.detected_zone, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(HistoryDetailActivity.this, DetectedLocationsActivity.class);
							startActivity(intent);
						}
					})
					.setCancelable(false);
			builder.show();
		}
	}
}
