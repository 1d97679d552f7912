/*
 * Provides device location from the Play services fused location provider through a
 * GoogleApiClient held by a singleton. createInstance(context) must run before getInstance(),
 * which otherwise throws NullPointerException. init() starts the asynchronous connection, and the
 * three connection callbacks only log its outcome. getLocation() reads the last known fix on
 * demand, while collect() reports start and completion at once, so collecting does not wait for
 * the connection.
 */
package kr.torvavik.phantom.android.collectorImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.lib.collector.LocationCollector;
import kr.torvavik.phantom.lib.collector.NotAvailableNowException;
import kr.torvavik.phantom.lib.factor.Location;

public class LocationCollectorImpl extends LocationCollector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String LOG_TAG = LocationCollectorImpl.class.getSimpleName();
	private static LocationCollectorImpl singleInstance = null;
	private GoogleApiClient googleApiClient;
	private Context applicationContext;
	
	// Singleton design pattern
	private static ReentrantLock singleInstanceLock = new ReentrantLock();
	public synchronized static void createInstance(Context context) {
		singleInstanceLock.lock();
		if(singleInstance == null) {
			singleInstance = new LocationCollectorImpl(context);
		}
		singleInstanceLock.unlock();
	}
	public synchronized static LocationCollectorImpl getInstance() throws NullPointerException {
		singleInstanceLock.lock();
		if(singleInstance == null) {
			singleInstanceLock.unlock();
			throw new NullPointerException();
		} else {
			singleInstanceLock.unlock();
			return singleInstance;
		}
	}
	/**
	 * Disconnects the client before dropping the instance, so a later createInstance builds and
	 * connects a fresh client.
	 */
	public synchronized static void destroyInstance() {
		singleInstanceLock.lock();
		if(singleInstance != null) {
			singleInstance.googleApiClient.disconnect();
		}
		singleInstance = null;
		singleInstanceLock.unlock();
	}
	
	private LocationCollectorImpl(Context context) {
		// Only the application context is kept, so the singleton does not hold on to whichever
		// component passed the context in.
		this.applicationContext = context.getApplicationContext();
		googleApiClient = new GoogleApiClient.Builder(applicationContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}
	
	@Override
	public void init() {
		googleApiClient.connect();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(LOG_TAG, "Google API client connected");
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(LOG_TAG, "Google API client connection failed : " + connectionResult.getErrorMessage());
	}
	
	@Override
	public void onConnectionSuspended(int status) {
		Log.w(LOG_TAG, "Google API client connection suspended : status " + status);
	}
	
	/**
	 * False before init() and until the connection it starts has completed.
	 */
	protected boolean isLocationAvailable() {
		return (googleApiClient != null && googleApiClient.isConnected());
	}

	@Override
	public Location getLocation() throws NotAvailableNowException {
		if(isLocationAvailable()) {
			try {
				// Returns the last known location rather than requesting a fresh one. It can be
				// null when the provider has none, which falls through to the zero result. A
				// missing location permission surfaces as SecurityException and is rethrown as
				// NotAvailableNowException.
				android.location.Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
				if(mLastLocation != null) {
					return new Location(mLastLocation.getLatitude(), mLastLocation.getLongitude());
				}
			} catch(SecurityException e) {
				throw new NotAvailableNowException(e.getMessage());
			}
		}
		// Both the unconnected case and a null fix yield latitude and longitude 0.0 instead of an
		// exception.
		return new Location(0.0, 0.0);
	}
	
	@Override
	public void collect() {
		sayCollectingStarted();
		sayCollectingCompleted();
	}

	protected static final int milli = 1000000;
}
