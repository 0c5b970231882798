/*
 * Static helpers that read the device's last known location from the best enabled provider, after
 * checking location permissions through a PermissionHelper. A location is returned only when the
 * context is an Activity, both fine and coarse permission are granted and an enabled provider
 * exists; otherwise the result is null.
 */
package it.dallania.seta.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
    private static PermissionHelper getPhFromActivity(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static Location getLastKnownLocation(Context context) {
        // Builds a new PermissionHelper on each call, which takes a new request id from its static
        // counter.
        return getLastKnownLocation(context, getPhFromActivity((Activity) context));
    }

    public static Location getLastKnownLocation(Context context, PermissionHelper ph) {
        Location location;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly true and an empty Criteria, this gives null when no provider is
        // enabled.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (!(context instanceof Activity) || !hasLocationPermission(ph) || provider==null) {
            return null;
        }

        location = locationManager.getLastKnownLocation(provider);

        return location;
    }

    public static boolean hasLocationPermission(PermissionHelper ph) {
        if (ph == null) { return false; }

        // True only when both fine and coarse location are granted.
        return !ph.isNotPermissionGrant(Manifest.permission.ACCESS_FINE_LOCATION)
                && !ph.isNotPermissionGrant(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean requestLocationPermission(PermissionHelper ph) {
        if (ph == null) {return false;}

        // Asks only for fine location, and returns true for any non-null helper whatever the user
        // decides; the answer arrives later, tagged with the helper's request id.
        return ph.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
