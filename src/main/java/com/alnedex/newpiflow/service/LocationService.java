/*
 * Started, not bound. onStartCommand asks every enabled provider for its last fix and keeps the
 * one with the latest time. If there is none, it registers mListener with every enabled provider,
 * so the first update sends. sendLocation reverse-geocodes the fix into an admin area and a
 * thoroughfare, broadcasts it and stops the service, and onDestroy then removes the listener.
 */
package com.alnedex.newpiflow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.alnedex.newpiflow.model.Location;
import com.alnedex.se.tools.LogTools;

import java.io.IOException;
import java.util.List;

/**
 * Finds where the device is and broadcasts it once as "location_successfull" with a
 * model.Location extra "location", then stops. Uses the newest last-known fix of any provider;
 * without one it waits for the first update of an enabled provider.
 */
public class LocationService extends Service {

	private static final String TAG = "LocationService";
	private static final String LOCATION_SUCCESS = "location_successfull";

	private LocationManager mLocationManager;

	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location location) {
			sendLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			android.location.Location last = null;
			for (String provider : mLocationManager.getProviders(true)) {
				android.location.Location location = mLocationManager.getLastKnownLocation(provider);
				// getTime is the fix's UTC time in milliseconds, so the newest fix wins whichever
				// provider gave it.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null) {
				sendLocation(last);
			} else {
				for (String provider : mLocationManager.getProviders(true)) {
					// Minimum time and distance 0, so the first fix from any provider is taken.
					mLocationManager.requestLocationUpdates(provider, 0, 0, mListener);
				}
			}
		} catch (SecurityException e) {
			LogTools.e(TAG, "no location permission");
			stopSelf();
		}
		// The system does not restart the service if its process is killed before a fix arrives.
		return START_NOT_STICKY;
	}

	private void sendLocation(android.location.Location location) {
		String pro = "";
		String street = "";
		// Without a geocoder, or when it fails or finds nothing, province and street stay empty;
		// the Address getters can also return null.
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					pro = addresses.get(0).getAdminArea();
					street = addresses.get(0).getThoroughfare();
				}
			} catch (IOException e) {
				LogTools.e(TAG, "geocoder failed: " + e);
			}
		}
		Intent intent = new Intent(LOCATION_SUCCESS);
		// Delivered only to receivers in this app's own package.
		intent.setPackage(getPackageName());
		// This constructor takes longitude before latitude, both as decimal strings.
		intent.putExtra("location", new Location(String.valueOf(location.getLongitude()),
				String.valueOf(location.getLatitude()), pro, street));
		sendBroadcast(intent);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		if (mLocationManager != null) {
			// Also harmless when updates were never requested.
			mLocationManager.removeUpdates(mListener);
		}
		super.onDestroy();
	}
}
