// Stands in for Google Play services location: hands on to android.location.LocationManager (GPS provider).
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /**
         * The request is dropped here; the library checks the settings that each request needs.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
