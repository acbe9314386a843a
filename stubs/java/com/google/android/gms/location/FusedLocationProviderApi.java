// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: a thin
// layer over Android's LocationManager (the device's own providers); no location without the permission.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Gives the newest fix from the enabled LocationManager providers, or null without the
     * location permission, where Play services throws SecurityException instead.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        try {
            for (String provider : manager(client).getProviders(true)) {
                Location location = manager(client).getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        try {
            for (String provider : manager(client).getProviders(true)) {
                // Only the interval is used, as the minimum time between updates, so with several
                // enabled providers their updates interleave.
                manager(client).requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
            }
            listeners.put(listener, forward);
        } catch (SecurityException e) {
            // without the location permission no updates come, as with Play services
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) manager(client).removeUpdates(forward);
    }
}
