/*
 * Stand-in for Google Play services' Projection: the visible region of the in-memory map
 * (ShadowGoogleMap) at the time it was asked for.
 */
package standin.maps;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Projection.class)
public class ShadowProjection {

    VisibleRegion region;

    static ShadowProjection of(Projection projection) {
        return Shadow.extract(projection);
    }

    @Implementation
    protected void __constructor__(IProjectionDelegate delegate) {
    }

    @Implementation
    protected VisibleRegion getVisibleRegion() {
        return region;
    }
}
