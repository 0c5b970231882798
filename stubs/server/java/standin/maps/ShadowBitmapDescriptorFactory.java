/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (which needs the maps module to be
 * loaded): a descriptor keeps what it was made from, a drawable resource id or a Bitmap
 * (source(descriptor) gives it back).
 */
package standin.maps;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.WeakHashMap;

@Implements(BitmapDescriptorFactory.class)
public class ShadowBitmapDescriptorFactory {

    private static final Map<BitmapDescriptor, Object> SOURCES = new WeakHashMap<>();

    /** The resource id (Integer) or Bitmap a descriptor was made from. */
    public static Object source(BitmapDescriptor descriptor) {
        return SOURCES.get(descriptor);
    }

    @Resetter
    public static void reset() {
        SOURCES.clear();
    }

    private static BitmapDescriptor make(Object source) {
        BitmapDescriptor descriptor = new BitmapDescriptor(ObjectWrapper.wrap(source));
        SOURCES.put(descriptor, source);
        return descriptor;
    }

    @Implementation
    protected static BitmapDescriptor fromResource(int resourceId) {
        return make(resourceId);
    }

    @Implementation
    protected static BitmapDescriptor fromBitmap(Bitmap image) {
        return make(image);
    }
}
