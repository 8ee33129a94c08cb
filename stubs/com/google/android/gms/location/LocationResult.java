// Stands in for Google Play services location: hands on to android.location.LocationManager (GPS provider).
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    /**
     * Always a single fix here; the library may deliver several fixes in one result.
     */
    LocationResult(Location location) {
        locations = Collections.singletonList(location);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
