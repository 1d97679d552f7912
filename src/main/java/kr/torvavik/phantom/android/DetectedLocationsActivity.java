/*
 * Shows detected locations from a server on a map, fetched for whatever area is on screen.
 * Creation first checks fine-location permission. When it is granted, the map loads
 * asynchronously. Otherwise onDialogPositiveClick records agreement and runs StartupTask, which
 * ends in a runtime permission request whose result restarts the activity. Once the map is ready,
 * each time the camera settles the markers are cleared, a ReportedLocationsRequestTask fetches
 * detected access points inside the visible bounds in the background and adds them on the UI
 * thread, and a marker for the device's own position is added. The first camera placement centres
 * on the collector's current location at zoom 18.
 */
package kr.torvavik.phantom.android;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.collectorImpl.LocationCollectorImpl;
import kr.torvavik.phantom.android.task.KillSlightly;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.lib.Message.DetectedLocation;
import kr.torvavik.phantom.lib.Message.DetectedLocationsMessenger;
import kr.torvavik.phantom.lib.Message.DetectedLocationsRequest;
import kr.torvavik.phantom.lib.Message.DetectedLocationsResponse;
import kr.torvavik.phantom.lib.collector.NotAvailableNowException;
import kr.torvavik.phantom.lib.factor.Location;

public class DetectedLocationsActivity extends FragmentActivity implements OnMapReadyCallback {
	private final String LOG_TAG = "ReportedLocationsAct";

	private static final String PHONENUM_INFO_USAGE_AGREED = "phonenumInfoUsageAgreed";
	private static final String LOCATION_INFO_USAGE_AGREED = "locationInfoUsageAgreed";

	/**
	 * Request code given to requestPermissions and matched in onRequestPermissionsResult; results
	 * with any other code are ignored.
	 */
	private static final int REQUEST_LOCATION = 2;
	/**
	 * Limit checked by StartupTask: once restartCount reaches 3 the task answers false and the app
	 * is shut down through KillSlightly instead of asking for permission.
	 */
	private static final int RESTART_MAX = 3;

	SharedPreferences prefdefault;
	/**
	 * In-memory copy of the choice that writeLocationInfoUsageAgreed also stores under the
	 * use_location_info preference.
	 */
	private boolean locationInfoUsageAgreed;
	/**
	 * Obtained in onMapReady and reused by every camera-idle callback to place the own-position
	 * marker.
	 */
	private LocationCollectorImpl locationCollector;
	private GoogleMap mMap;
	/**
	 * Most recent fetch, kept so that the next camera-idle event can cancel it.
	 */
	private ReportedLocationsRequestTask reportedLocationsRequestTask;
	/**
	 * Counts delayed retries in StartupTask; reset to 0 when the map is requested in onCreate.
	 */
	private int restartCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detected_zones);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.detected_zone);

		prefdefault = PreferenceManager.getDefaultSharedPreferences(this);

		// The map is requested only when fine location is already granted, because onMapReady
		// enables the my-location layer.
		int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

		if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
			SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
			restartCount = 0;
		} else {
			// Without permission the map is never requested; this path records agreement and goes
			// through StartupTask to checkPermissions, and a grant there restarts the activity.
			onDialogPositiveClick();
		}
	}

	/**
	 * The action-bar up arrow behaves like the back key.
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

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// Runs after each pan or zoom settles, including the initial moveCamera at the end of
		// onMapReady, so that call also triggers the first fetch.
		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				System.out.println("onCameraIdle()");
				// Clearing removes the old fetched markers and the previous own-position marker
				// before new ones are added.
				mMap.clear();
				VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
				LatLngBounds latLngBounds = visibleRegion.latLngBounds;

				Location southWest = new Location(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
				Location northEast = new Location(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
				// Argument order matters: the request task reads index 0 as the north-east corner
				// and index 1 as the south-west corner. A fetch still running for the previous
				// view is cancelled, so its markers are not added after this clear.
				if (reportedLocationsRequestTask != null) {
					reportedLocationsRequestTask.cancel(false);
				}
				reportedLocationsRequestTask = new ReportedLocationsRequestTask();
				reportedLocationsRequestTask.execute(northEast, southWest);

				// The own-position marker is added synchronously, so it is drawn before the
				// fetched markers arrive. If the collector has no fix, the error is logged and
				// only this marker is skipped.
				try {
					double latitude = locationCollector.getLocation().getLatitude();
					double longitude = locationCollector.getLocation().getLongitude();

					String snippet = getString(R.string.my_location);

					MarkerOptions myPositionMarkerOptions = new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.title("Me")
						.snippet(snippet);

					// showInfoWindow opens the label at once, so the own position is captioned
					// without a tap.
					mMap.addMarker(myPositionMarkerOptions).showInfoWindow();
				} catch (NotAvailableNowException e) {
					Log.e(LOG_TAG, Log.getStackTraceString(e));
				}
			}
		});

		// Returning true consumes the click, so the map's default handling (centring on the
		// marker) is replaced by simply opening its info window.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.showInfoWindow();
				return true;
			}
		});

		// Returning null from getInfoWindow keeps the default window frame and uses
		// getInfoContents for its body: a bold, centred black title above a grey snippet.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				Context context = getApplicationContext();

				LinearLayout info = new LinearLayout(context);
				info.setOrientation(LinearLayout.VERTICAL);

				TextView title = new TextView(context);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());

				TextView snippet = new TextView(context);
				snippet.setTextColor(Color.GRAY);
				snippet.setText(marker.getSnippet());

				info.addView(title);
				info.addView(snippet);

				return info;
			}
		});

		// A second check guards setMyLocationEnabled, which throws SecurityException without the
		// permission. On denial a rationale toast may appear, and setup stops before the camera is
		// positioned.
		try {
			int permissionLocation = getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
					Toast.makeText(this, R.string.request_location_message, Toast.LENGTH_LONG).show();
				}
				return;
			}

			mMap.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
			return;
		}

		// A NullPointerException from getInstance is reported as a connection problem: a toast is
		// shown and the activity closes.
		try {
			locationCollector = LocationCollectorImpl.getInstance();
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
			Toast.makeText(this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		double latitude;
		double longitude;
		// Without a fix there is no starting point for the camera, so the activity finishes.
		try {
			latitude = locationCollector.getLocation().getLatitude();
			longitude = locationCollector.getLocation().getLongitude();
		} catch (NotAvailableNowException e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
			finish();
			return;
		}
		Log.d(LOG_TAG, "location latitude " + latitude + ", longitude " + longitude);
		LatLng myPosition = new LatLng(latitude, longitude);

		CameraPosition cameraPosition = CameraPosition.builder()
				.target(myPosition)
				.zoom(18)
				.build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Records the agreement in Configuration, in memory and in preferences, then starts
	 * StartupTask with restarted=false, so permission is requested with no delay.
	 */
	public void onDialogPositiveClick() {
		Configuration.getInstance().setLocationAgreement();
		locationInfoUsageAgreed = true;
		this.writeLocationInfoUsageAgreed(true);
		new StartupTask().execute(false);
	}

	/**
	 * Same sequence as the positive case but stores false; StartupTask still runs and permission
	 * is still requested afterwards.
	 */
	public void onDialogNegativeClick() {
		Configuration.getInstance().setLocationAgreement();
		locationInfoUsageAgreed = false;
		this.writeLocationInfoUsageAgreed(false);
		new StartupTask().execute(false);
	}

	/**
	 * apply() writes the preference asynchronously; use_location_info holds the latest choice.
	 */
	protected void writeLocationInfoUsageAgreed(boolean agreed) {
		SharedPreferences.Editor editor = prefdefault.edit();
		editor.putBoolean("use_location_info", agreed);
		editor.apply();
	}

	protected void checkPermissions() {
		// The user's answer arrives in onRequestPermissionsResult with REQUEST_LOCATION.
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_LOCATION) {
			// An empty result array, as from an interrupted request, counts as denial, so the
			// activity shows a toast and closes.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// Restart the activity so the map is set up with the granted permission
				this.finish();
				Intent intent = new Intent(this, DetectedLocationsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "앱이 위치정보를 사용할 수 있도록 설정하신 후에 다시 시작해주십시오." , Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
	}

	/**
	 * Background fetch of detected locations inside a rectangle, given as (northEast, southWest).
	 * Any exception leaves the result null, and then nothing is drawn.
	 */
	private class ReportedLocationsRequestTask extends AsyncTask<Location, Void, ArrayList<DetectedLocation>> {
		@Override
		protected ArrayList<DetectedLocation> doInBackground(Location... locationRange) {
			// Server address and port are read from Configuration on every fetch.
			String raptor_server = Configuration.getInstance().getServerAddress();
			int raptor_port = Configuration.getInstance().getServerPort();

			DetectedLocationsRequest detectedLocationsRequest = new DetectedLocationsRequest(locationRange[0], locationRange[1]);
			DetectedLocationsMessenger detectedLocationsMessenger = new DetectedLocationsMessenger(raptor_server, raptor_port);
			DetectedLocationsResponse detectedLocationsResponse = null;
			ArrayList<DetectedLocation> locations = null;

			try {
				detectedLocationsResponse = detectedLocationsMessenger.send(detectedLocationsRequest);
				locations = detectedLocationsResponse.getLocations();
			} catch (Exception e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}

			return locations;
		}

		@Override
		protected void onPostExecute(ArrayList<DetectedLocation> detectedLocations) {
			if (detectedLocations != null) {
				// The icon is decoded and scaled to 50×50 pixels once per batch and shared by all
				// markers in it.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rogue_ap);
				bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, false);
				BitmapDescriptor rogueAPicon = BitmapDescriptorFactory.fromBitmap(bitmap);

				for (DetectedLocation detectedLocation : detectedLocations) {
					Location location = detectedLocation.getLocation();
					LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
					// Each marker shows the SSID as its title and the BSSID in square brackets as
					// its snippet.
					String snippet = "[" + detectedLocation.getBssid() + "]";

					MarkerOptions markerOptions = new MarkerOptions()
						.icon(rogueAPicon)
						.position(position)
						.title(detectedLocation.getSsid())
						.snippet(snippet);

					mMap.addMarker(markerOptions);
				}
			}
		}
	}

	/**
	 * Decides in the background whether to ask for permission. With restarted=false it answers
	 * true at once. With restarted=true it counts the attempt and sleeps 10 s first, e.g.
	 * restartCount 2 becomes 3 and the answer is true. The next call sees 3 ≥ RESTART_MAX and
	 * answers false.
	 */
	private class StartupTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... restarted) {
			boolean start;

			if (restartCount < RESTART_MAX) {
				if (restarted[0]) {
					restartCount++;
					try {
						// Sleeping in doInBackground delays the retry without blocking the UI
						// thread; an interrupt is only logged.
						Thread.sleep(10000);
					} catch (Exception e) {
						Log.e(LOG_TAG, Log.getStackTraceString(e));
					}
				}
				start = true;
			} else {
				start = false;
			}

			return start;
		}

		@Override
		protected void onPostExecute(Boolean start) {
			// true leads to the permission prompt; false ends the app through KillSlightly.
			if (start) {
				checkPermissions();
			} else {
				new KillSlightly().execute();
			}
		}
	}
}
