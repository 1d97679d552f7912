/*
 * Runs app startup as a chain of callbacks, where each step calls the next only when its condition
 * holds and otherwise waits on a permission result, a connectivity broadcast or an async task. The
 * location consent flag is kept in a field, in the default preferences and in the saved instance
 * state, and it decides which permission branch runs. A single CONNECTIVITY_ACTION receiver,
 * guarded by a lock and a registered flag, resumes the chain once Wi-Fi or another network
 * appears. A failed registration restarts the chain through StartupTask, which allows three
 * delayed retries before it runs KillSlightly instead.
 */
package kr.torvavik.phantom.android;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.collectorImpl.FactorCollector;
import kr.torvavik.phantom.android.collectorImpl.LocationCollectorImpl;
import kr.torvavik.phantom.android.collectorImpl.NetworkCollectorImpl;
import kr.torvavik.phantom.android.collectorImpl.WifiConnectivityCollectorImpl;
import kr.torvavik.phantom.android.task.KillSlightly;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.android.util.HttpsAvailableTask;
import kr.torvavik.phantom.lib.Message.Contract;
import kr.torvavik.phantom.lib.Message.RegistrationResponse;
import kr.torvavik.phantom.lib.util.ClientRegistration;

/**
 * Startup chain: location consent, then Wi-Fi and network availability, then an HTTPS check, then
 * factor collection, then client registration, and finally a hand-off to KcbIntroActivity.
 */
public class StartupActivity extends Activity {

	private static final String LOG_TAG = "StartupActivity";
	
	private String packageVersion;
	/**
	 * Guards receiverRegistered so that register and unregister stay paired, and the same receiver
	 * is never registered twice or unregistered while not registered.
	 */
	private ReentrantLock receiverRegisteredLock;
	private boolean receiverRegistered;
	private LocationCollectorImpl locationCollector;
	private NetworkCollectorImpl networkCollector;
	private boolean locationInfoUsageAgreed;
	private boolean phonenumInfoUsageAgreed;
	private int raptor_port;
	private String raptor_server;
	/**
	 * Key used only in the saved instance state. The preference key for the same flag is
	 * "use_location_info".
	 */
	private static final String LOCATION_INFO_USAGE_AGREED = "locationInfoUsageAgreed";
	private static final String PHONENUM_INFO_USAGE_AGREED = "phonenumInfoUsageAgreed";
	SharedPreferences prefdefault;
	/**
	 * Number of delayed restarts StartupTask allows after failed registrations, counted in
	 * restartCount.
	 */
	private static final int RESTART_MAX = 3;
	private int restartCount;
	private static final int REQUEST_LOCATION = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		packageVersion = AndroidClient.getVersion(this);
		prefdefault=PreferenceManager.getDefaultSharedPreferences(this);
		// A fresh start reads the stored preference, and a recreated activity reads the value
		// saved in onSaveInstanceState.
		if(savedInstanceState == null) {
			locationInfoUsageAgreed = prefdefault.getBoolean("use_location_info",false);
		} else {
			locationInfoUsageAgreed = savedInstanceState.getBoolean(LOCATION_INFO_USAGE_AGREED, false);
		}
		
		receiverRegisteredLock = new ReentrantLock();
		receiverRegistered = false;
		ActionBar actionbar = getActionBar();
		if(actionbar != null) {
			actionbar.hide();
		}
		// Configuration must be created before the getInstance calls below and in onStart. The
		// server address and port are copied once here for RaptorRegistrationTask.
		Configuration.createInstance(this, new Locale(getLocalClassName()));
		raptor_server = Configuration.getInstance().getServerAddress();
		raptor_port = Configuration.getInstance().getServerPort();
		restartCount = 0;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(LOCATION_INFO_USAGE_AGREED, locationInfoUsageAgreed);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs each time the activity becomes visible, so the chain can start again after
		// a stop. With fine location already granted, consent is recorded and the task starts at
		// once without a restart delay.
		if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			requestLocationServiceAgreement();
		} else {
			Configuration.getInstance().setLocationAgreement();
			locationInfoUsageAgreed = true;
			writeLocationInfoUsageAgreed(true);
			new StartupTask().execute(false);}
	}
	
	@Override
	public void onBackPressed() {
		// Back only moves the task behind others, so the activity is not finished and the startup
		// chain is not cut off by a back press.
		moveTaskToBack(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops waiting for connectivity while not visible. onStart begins the chain again later.
		unregisterNetworkChangeReceiver();
	}

	@Override
	public void onDestroy() {
		// A NullPointerException from this call is swallowed so that super.onDestroy still runs.
		try {
			WifiConnectivityCollectorImpl.getInstance().deinit();
		} catch(NullPointerException e) {}
		super.onDestroy();
	}

	protected void requestLocationServiceAgreement() {
		// When consent is already recorded but the permission was taken back, only the permission
		// is requested again.
		if(!locationInfoUsageAgreed) {

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
					&&ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
				Configuration.getInstance().setLocationAgreement();
				locationInfoUsageAgreed = true;
				writeLocationInfoUsageAgreed(true);
				new StartupTask().execute(false);
			} else {
				//권한 없는경우

				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_FINE_LOCATION) ) {
					Log.v("PER", "퍼미션을 재요청 합니다.");
					// Both branches send the same request for fine and coarse location, and only
					// the log message differs. The answer arrives in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
							ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);

				} else {

					Log.v("PER", "첫 퍼미션 요청입니다.");
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
							ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);

				}
			}

		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
					ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
		}
	}

	/**
	 * When both location permissions are granted, consent is recorded and startup begins.
	 * Otherwise both location permissions are requested again, and each branch makes the same
	 * request.
	 */
	public void onDialogPositiveClick() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
				&&ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {

			Configuration.getInstance().setLocationAgreement();
			locationInfoUsageAgreed = true;
			writeLocationInfoUsageAgreed(true);
			new StartupTask().execute(false);
		} else {
			//권한 없는경우
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_PHONE_STATE) ) {
				Log.v("PER", "퍼미션을 재요청 합니다.");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
						ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);

			} else {

				Log.v("PER", "첫 퍼미션 요청입니다.");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
						ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);

			}
		}
	}

	/**
	 * Records refusal, so checkPermissions later takes its denied path, but startup still
	 * continues.
	 */
	public void onDialogNegativeClick() {
		Configuration.getInstance().setLocationAgreement();
		locationInfoUsageAgreed = false;
		writeLocationInfoUsageAgreed(false);
		new StartupTask().execute(false);
	}

	protected void writeLocationInfoUsageAgreed(boolean agreed) {
		SharedPreferences.Editor prefEdit=prefdefault.edit();
		prefEdit.putBoolean("use_location_info", agreed);
		// apply writes in the background. onCreate reads this key on the next fresh start.
		prefEdit.apply();
	}

	/**
	 * Every path ends either in a permission request with REQUEST_LOCATION, answered in
	 * onRequestPermissionsResult, or in one of the two permission handlers. Both handlers wait for
	 * connectivity the same way.
	 */
	protected void checkPermissions() {
		if(locationInfoUsageAgreed) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&&ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
				// Only reached when both permissions are held, and it picks between the denied
				// handler and a new request for fine location, based on the rationale flag.
				if(!(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))) {
					onLocationAccessPermissionDenied();
				} else {
					String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
					requestPermissions(permissions, REQUEST_LOCATION);
				}
			} else {
				onLocationAccessPermissionGranted();
			}
		} else {
			onLocationAccessPermissionDenied();
		}
	}

	protected void restartStartupTask() {
		new StartupTask().execute(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Only the first result is checked, and an empty result array (a cancelled request) counts
		// as denied.
		switch(requestCode) {
			case REQUEST_LOCATION: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onLocationAccessPermissionGranted();
				} else {
					onLocationAccessPermissionDenied();
				}
				return;
			}
		}
	}

	protected void onLocationAccessPermissionGranted() {
		// When Wi-Fi is absent, the receiver waits for a connectivity change and resumes through
		// onWifiConnectivityReady.
		if(isWifiConnectivityReady()) {
			onWifiConnectivityReady();
		} else {
			registerNetworkChangeReceiver();
		}

	}

	protected void onLocationAccessPermissionDenied() {
		if(isWifiConnectivityReady()) {
			onWifiConnectivityReady();
		} else {
			registerNetworkChangeReceiver();
		}
	}
	
	protected boolean isWifiConnectivityReady() {
		return WifiConnectivityCollectorImpl.isWifiConnection(this);
	}
	
	protected boolean isNetworkReady() {
		return NetworkCollectorImpl.isNetworkAvailable(this);
	}
	
	protected void onWifiConnectivityReady() {
		if(isNetworkReady()) {
			onNetworkReady();
		} else {
			registerNetworkChangeReceiver();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waits only when both checks fail. Registering again is a no-op because the flag is
			// already set.
			if(!WifiConnectivityCollectorImpl.isWifiConnection(context) && !NetworkCollectorImpl.isNetworkAvailable(context)) {
				Log.i(LOG_TAG, "Received broadcast, but network is unavailable");
				registerNetworkChangeReceiver();
			} else {
				// Unregisters before continuing. onWifiConnectivityReady may register again if no
				// network is usable yet.
				unregisterNetworkChangeReceiver();
				onWifiConnectivityReady();
			}
		}
	};
	
	protected void registerNetworkChangeReceiver() {
		receiverRegisteredLock.lock();
		// The flag makes repeated calls from several waiting steps register the receiver only
		// once.
		if(!receiverRegistered) {
			Log.d(LOG_TAG, "Registering CONNECTIVITY_ACTION receiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
		receiverRegisteredLock.unlock();
	}
	
	protected void unregisterNetworkChangeReceiver() {
		receiverRegisteredLock.lock();
		// Skipped when not registered, since unregisterReceiver throws for a receiver that is not
		// registered.
		if(receiverRegistered) {
			Log.d(LOG_TAG, "Unregistering CONNECTIVITY_ACTION receiver");
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		receiverRegisteredLock.unlock();
	}
	
	protected void onNetworkReady() {
		// Tests HTTPS reachability against the site in R.string.https_check_site. Success moves on
		// to factor collection, and failure runs KillSlightly with no retry.
		new HttpsAvailableTask(new HttpsAvailableTask.FinishedAction() {
			@Override
			public void onAvailable() {
				onHttpsReady();
			}

			@Override
			public void onNotAvailable() {
				new KillSlightly().execute();
			}
		}).execute(getString(R.string.https_check_site));
	}
	
	protected void onHttpsReady() {
		collectFactors();
	}
	
	protected void collectFactors() {
		// Each run destroys and recreates the collector singletons with this activity, so a
		// restarted chain does not reuse earlier instances.
		LocationCollectorImpl.destroyInstance();
		LocationCollectorImpl.createInstance(this);
		locationCollector = LocationCollectorImpl.getInstance();
		locationCollector.init();
		NetworkCollectorImpl.destroyInstance();
		NetworkCollectorImpl.createInstance(this);
		networkCollector = NetworkCollectorImpl.getInstance();
		
		// The Wi-Fi collector is recreated but not added to the FactorCollector. onDestroy
		// deinitializes it.
		WifiConnectivityCollectorImpl.destroyInstance();
		WifiConnectivityCollectorImpl.createInstance(this);

		// Stays on screen until the completion callback cancels it.
		final Toast toast = Toast.makeText(getApplicationContext(),
				R.string.collecting_information, Toast.LENGTH_SHORT);
		toast.show();

		FactorCollector collector = new FactorCollector();
		collector.add(FactorCollector.FACTOR_LOCATION, locationCollector);
		collector.add(FactorCollector.FACTOR_NETWORK, networkCollector);

		// 필요한 factor가 있으면 추가한다.

		collector.setCollectingFactorsCompletedCallback(new FactorCollector.CollectingFactorsCompletedCallback() {
			@Override
			public void onCollectingFactorsCompleted() {

				toast.cancel();
				new RaptorRegistrationTask().execute();
				System.out.println("여기1111");
			}
		});

		// Completion registers the client, which then launches KcbIntroActivity and finishes this
		// activity.
		collector.collectAsync();

	}

	protected class RaptorRegistrationTask extends AsyncTask<Void, String, String> {
		RegistrationResponse registrationResponse;
		private String client_id;
		private HashMap<Integer, Contract> contracts;
		AndroidClient androidClient;
		Toast toast;

		@Override
		protected String doInBackground(Void... params) {
			androidClient = AndroidClient.getInstance();
			client_id = androidClient.getClientId();
			// A client id is generated only when none exists yet, and it is then read back from
			// the client.
			if (client_id == null) {
				androidClient.generateClientId();
				client_id = androidClient.getClientId();
			}
			try {
				registrationResponse = new ClientRegistration(raptor_server, raptor_port).register(client_id, packageVersion);
			} catch (Exception e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
			return null;
		}

		protected void onProgressUpdate(String... values) {
			if (toast != null) {
				toast.cancel();
			}
		}

		protected void onPostExecute(String result) {
			if (toast != null) {
				toast.cancel();
			}
              System.out.println("여기2222");
			// Runs on the main thread after doInBackground. Only an OK response marks the client
			// registered and stores its contracts.
			if (registrationResponse != null && registrationResponse.isOk()) {

				contracts = registrationResponse.getContracts();
				androidClient.setRegistered(true);
				// Either value of Contract_agreed leads to KcbIntroActivity.
				if(prefdefault.getBoolean("Contract_agreed", false)){
					callActivity(KcbIntroActivity.class);
				}else {
					callActivity(KcbIntroActivity.class);
				}

			} else {
				// Starts the chain again from checkPermissions after a delay, within the
				// RESTART_MAX limit.
				restartStartupTask();
			}
		}

	}

	
	protected void callActivity(Class c) {
		
		String client_id;
		client_id = AndroidClient.getInstance().getClientId();
		AndroidClient androidClient = AndroidClient.getInstance();
		if (client_id == null) {
			androidClient.generateClientId();
			client_id = androidClient.getClientId();
		}
		// Passes the client id as the "client_id" extra, and generates one first if none exists.
		Intent i = new Intent(this, c);
		client_id = androidClient.getClientId();
		i.putExtra("client_id", client_id);
		startActivity(i);
		// Finishes this activity so that back from the next screen does not return to startup.
		finish();
	}
	
	
	
	
	/**
	 * Decides off the main thread whether the chain may start again, sleeping first on restarts,
	 * and then calls checkPermissions or KillSlightly.
	 */
	private class StartupTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... restarted) {
			Boolean result = false;
			// With restartCount at 0, three restarts raise it to 1, 2 and 3, each after a
			// ten-second sleep. A fourth restart finds 3 < 3 false and ends in KillSlightly. A
			// first run passes false and never counts.
			if(restartCount < RESTART_MAX) {
				if(restarted[0]) {
					restartCount++;
					try {
						Thread.sleep(10000L);
					} catch(Exception e) {
						Log.e(LOG_TAG, Log.getStackTraceString(e));
					}
				}
				result = true;
			}
			return result;
			
		}
		
		@Override
		protected void onPostExecute(Boolean start) {
			if(start) {
				checkPermissions();
			} else {
				new KillSlightly().execute();
			}
		}
	}
	
}
