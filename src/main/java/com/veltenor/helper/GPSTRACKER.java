/*
 * Reads a location once, at construction, from the providers' cached fixes; it does not request
 * updates, so the values never change for an instance.
 */
package com.veltenor.helper;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last known location of the GPS provider, or else of the network provider. */
public class GPSTRACKER {

    private Location location;

    public GPSTRACKER(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first; the network provider is asked only while location is still null,
            // including when GPS is enabled but has no cached fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && manager.isProviderEnabled(provider))
                    location = manager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            // no location permission: no location
            ExceptionHandler.appendLog(e);
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 means no fix, not the equator; check canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
