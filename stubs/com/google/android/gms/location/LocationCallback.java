// Stands in for Google Play services location: hands on to android.location.LocationManager (GPS provider).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
