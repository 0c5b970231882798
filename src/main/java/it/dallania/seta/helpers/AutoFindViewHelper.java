package it.dallania.seta.helpers;

import android.util.Log;
import android.view.View;

import it.dallania.seta.annotations.AutoFindOnSuperClass;
import it.dallania.seta.annotations.V;

import java.lang.reflect.Field;

/**
 * Binds the fields annotated with @V of target to the views found under root. Several ids in one
 * @V are a nested path: each id is looked up under the view found with the previous one.
 * The runtime class is scanned first, then its superclasses while the class being left carries
 * @AutoFindOnSuperClass. A view that is missing, or of another type than the field, leaves the
 * field null.
 */
public class AutoFindViewHelper {

    private static final String TAG = "AutoFindViewHelper";

    public AutoFindViewHelper(Object target, View root) {
        if (target == null) return;

        Class<?> c = target.getClass();
        while (c != null && c != Object.class) {
            bindFields(target, c, root);
            if (!c.isAnnotationPresent(AutoFindOnSuperClass.class)) break;
            c = c.getSuperclass();
        }
    }

    private void bindFields(Object target, Class<?> c, View root) {
        for (Field field : c.getDeclaredFields()) {
            V v = field.getAnnotation(V.class);
            if (v == null) continue;

            View view = find(root, v.value());
            try {
                field.setAccessible(true);
                field.set(target, field.getType().isInstance(view) ? view : null);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Can't bind " + c.getSimpleName() + "." + field.getName(), e);
            }
        }
    }

    private View find(View root, int[] ids) {
        View view = root;
        for (int id : ids) {
            if (view == null) return null;
            view = view.findViewById(id);
        }
        return view;
    }
}
