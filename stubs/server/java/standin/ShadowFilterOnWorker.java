/*
 * Stands in for Android's own android.widget.Filter, in place of Robolectric's default shadow of
 * it: on a device Filter.filter runs performFiltering on its "Filter" worker thread and publishes
 * the results on the caller's thread, while Robolectric's shadow runs both at once on the caller's
 * thread (where the app's Tasks.await of the place predictions throws). Registering this empty
 * shadow lets the platform's own code run.
 */
package standin;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

@Implements(Filter.class)
public class ShadowFilterOnWorker {
}
