/*
 * Stand-in for Google Play services' CameraUpdate and CameraUpdateFactory (which need the maps
 * module to be loaded): an update is a function from the map's camera to the new camera.
 */
package standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BiFunction;

@Implements(CameraUpdate.class)
public class ShadowCameraUpdate {

    private BiFunction<CameraPosition, ShadowGoogleMap, CameraPosition> change;

    static ShadowCameraUpdate of(CameraUpdate update) {
        return Shadow.extract(update);
    }

    static CameraUpdate make(BiFunction<CameraPosition, ShadowGoogleMap, CameraPosition> change) {
        CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class, ClassParameter.from(IObjectWrapper.class, null));
        of(update).change = change;
        return update;
    }

    @Implementation
    protected void __constructor__(IObjectWrapper wrapper) {
    }

    CameraPosition apply(CameraPosition camera, ShadowGoogleMap map) {
        return change.apply(camera, map);
    }
}
