// Stands in for Google Play services location: hands on to android.location.LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The manager's GPS updates reach the callback as LocationResults; a null looper means the caller's. */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }
        };
        listeners.put(callback, listener);
        // Only GPS fixes are asked for, with no fastest interval or priority, and nothing is
        // returned; the library combines GPS, network and other sources as the priority asks and
        // returns a Task.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                listener, null != looper ? looper : Looper.myLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (null != listener) {
            manager.removeUpdates(listener);
        }
    }
}
