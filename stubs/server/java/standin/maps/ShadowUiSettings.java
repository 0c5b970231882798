/*
 * Stand-in for Google Play services' UiSettings: the settings the app makes, kept in memory.
 */
package standin.maps;

import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each UI setting in its own field that starts true, so each getter returns what its
 * matching setter last stored, with no map delegate behind it.
 */
@Implements(UiSettings.class)
public class ShadowUiSettings {

    private boolean mapToolbar = true;
    private boolean myLocationButton = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomControls = true;

    @Implementation
    protected void __constructor__(IUiSettingsDelegate delegate) {
    }

    @Implementation
    protected void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    @Implementation
    protected boolean isMapToolbarEnabled() { return mapToolbar; }

    @Implementation
    protected void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    @Implementation
    protected boolean isMyLocationButtonEnabled() { return myLocationButton; }

    @Implementation
    protected void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    @Implementation
    protected boolean isScrollGesturesEnabled() { return scrollGestures; }

    @Implementation
    protected void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }

    @Implementation
    protected boolean isTiltGesturesEnabled() { return tiltGestures; }

    @Implementation
    protected void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    @Implementation
    protected boolean isZoomControlsEnabled() { return zoomControls; }
}
