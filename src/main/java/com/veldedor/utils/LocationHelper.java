package com.veldedor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Device location through the platform LocationManager: last known location, location updates
 * while started, and a check that location services are on.
 */
public class LocationHelper {

    /**
     * Interval between location updates while started.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Handler for the posted callbacks, so that listeners are never called within the caller's own
     * call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationCallback locationCallback;
    private boolean started;
    /**
     * Set by the screen while it waits for a location to move its map to.
     */
    private boolean locationRequested;

    /**
     * Each fix goes to the callback set at that moment; without one it is dropped.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationCallback != null) {
                locationCallback.onLocationChanged(location);
            }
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

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public boolean isLocationRequested() {
        return locationRequested;
    }

    public void setLocationRequested(boolean locationRequested) {
        this.locationRequested = locationRequested;
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Starts updates from every enabled provider (only with the location permission) and then
     * reports onConnected on the main thread, with or without permission.
     */
    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        // A second start reports onConnected only once and registers nothing again, until
        // stopLocationUpdates.
        if (started) {
            return;
        }
        started = true;
        if (locationManager != null && hasLocationPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                // Minimum distance 0: updates are limited by time only. They are delivered on the
                // main looper.
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, locationListener, Looper.getMainLooper());
            }
        }
        // Posted even when nothing was registered (no permission, no manager, no enabled
        // provider); the bundle is always null.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // started is checked again so that a stop before this runs suppresses onConnected.
                if (started && locationCallback != null) {
                    locationCallback.onConnected(null);
                }
            }
        });
    }

    public void stopLocationUpdates() {
        // Clearing the flag first also cancels an onConnected that is still pending.
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Gives the newest last known location of the enabled providers, or null without permission
     * or fix, on the main thread after this call returns.
     */
    @SuppressWarnings("MissingPermission")
    public void getLastLocation(Activity activity, final OnSuccessListener<Location> listener) {
        Location best = null;
        if (locationManager != null && hasLocationPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time across providers, whatever its accuracy.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        final Location lastLocation = best;
        // Always posted, so the listener runs after this call returns even when the result is
        // known at once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(lastLocation);
            }
        });
    }

    /**
     * With location services on, calls onSuccess. Otherwise opens the location settings for a
     * result with requestCode, or calls the fallback when no settings screen exists.
     */
    public void requestLocationPermission(Activity activity, int requestCode, OnSuccessListener onSuccessListener,
                                          PermissionFallback fallback) {
        // Only checks that GPS or network provider is on; no permission is asked for here.
        // onSuccess then gets null, synchronously.
        if (isLocationEnabled()) {
            onSuccessListener.onSuccess(null);
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // No activity handles the settings action on some devices; starting it there would
            // throw.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fallback.onFallback();
            }
        }
    }

    /**
     * Receives what a location client reports: connection state and location updates.
     */
    public interface LocationCallback {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult connectionResult);

        void onLocationChanged(Location location);
    }

    /**
     * Called when location services are off and cannot be turned on from here.
     */
    public interface PermissionFallback {
        void onFallback();
    }
}
