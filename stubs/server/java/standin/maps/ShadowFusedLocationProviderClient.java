/*
 * Stand-in for Google Play services' fused location provider (play-services-location), which has no
 * Play services to ask here: getLastLocation answers Android's last known location, the newest fix
 * LocationManager has among its providers. A run or test sets the device's position there, e.g.
 * shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location).
 */
package standin.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime()))
                best = l;
        }
        return Tasks.forResult(best);
    }
}
