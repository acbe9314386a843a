// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest.
package com.google.android.gms.location;

public final class LocationRequest {

    long interval = 10000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
