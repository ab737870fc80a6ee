/*
 * Gets one location and turns it into an address. startLocal uses the provider's last known
 * location, or else asks for a single update delivered on the main looper. Either way,
 * showLocation runs the Geocoder lookup on ThreadManager.normalPool. It then hands the first
 * address, or null, back on the activity's UI thread. onDestroy cancels an update that is still
 * pending.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 取一次当前位置并反查地址，结果（失败时为 null）在主线程交给 OnLocationListener
 */
public class GoogleLocationManager {

    public interface OnLocationListener {
        void setLocation(Address address);
    }

    private final Activity activity;
    private final OnLocationListener listener;
    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregistering on the first fix means this listener reports at most one location.
            locationManager.removeUpdates(this);
            showLocation(location);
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

    public GoogleLocationManager(Activity activity, OnLocationListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    /** 先用最近一次的位置，没有时向网络或 GPS 请求一次 */
    @SuppressLint("MissingPermission")
    public void startLocal() {
        try {
            // The network provider is preferred when it is enabled, and GPS is used otherwise.
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                // A cached fix can be old, but it gives an answer without waiting for the
                // provider.
                showLocation(last);
            } else {
                // Passing the main looper makes onLocationChanged run on the main thread, whatever
                // thread called startLocal.
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors here, such as a SecurityException when location permission is missing, give a
            // null address on the calling thread, not through runOnUiThread.
            listener.setLocation(null);
        }
    }

    private void showLocation(Location location) {
        // Geocoder.getFromLocation blocks on I/O, so it runs on the pool. maxResults 1 asks for a
        // single match.
        ThreadManager.normalPool.execute(() -> {
            Address address = null;
            try {
                List<Address> list = new Geocoder(activity, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    address = list.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into an effectively final local because the lambda cannot capture address,
            // which is assigned more than once.
            Address result = address;
            activity.runOnUiThread(() -> listener.setLocation(result));
        });
    }

    public void onDestroy() {
        // A geocoder lookup that has already started will still call the listener after this.
        locationManager.removeUpdates(locationListener);
    }
}
