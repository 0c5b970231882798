/*
 * Abstract base for fragments hosted by a SectionActivityBase. onCreateView inflates the subclass
 * layout, binds annotated view fields and then calls initFragment, so subclasses can use their
 * fields there. The host is kept from onAttach to onDetach, and only when it is a
 * SectionActivityBase; until then, the helpers that reach through it return null or drop the work.
 */
package it.dallania.seta.base_classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.dallania.seta.SetaApplication;
import it.dallania.seta.helpers.AutoFindViewHelper;
import it.dallania.seta.helpers.Navigator;
import it.dallania.seta.model.Section;
import it.dallania.seta.webservices.app.WebServicesManager;

public abstract class FragmentBase extends Fragment {
    protected SectionActivityBase activity;
    protected View rootView;

    protected abstract int layoutId();

    protected abstract void initFragment(Bundle savedInstanceState);

    protected abstract void onFragmentShown();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(layoutId(), container, false);

        autoFindViewIds(rootView);
        // Runs after binding, so annotated fields are set when initFragment reads them.
        initFragment(savedInstanceState);

        return rootView;
    }

    protected void autoFindViewIds(View root) {
        new AutoFindViewHelper(this, root);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof SectionActivityBase)
            activity = (SectionActivityBase) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment does not keep the activity; later helper calls then
        // return null.
        activity = null;
    }

    @Nullable
    protected SetaApplication app() {
        if (activity == null) {
            return null;
        }
        return activity.app();
    }

    protected WebServicesManager ws() {
        return app().getWSManager();
    }

    protected void runOnUiThread(Runnable runnable) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    @Nullable
    @Override
    public View getView() {
        // Returns the stored inflated root rather than the framework's view.
        return rootView;
    }

    public void dispatchShown() {
        // Goes through the guarded runOnUiThread, so the call is dropped while no host is
        // attached.
        runOnUiThread(this::onFragmentShown);
    }

    protected Navigator navigator() {
        if (activity == null) {
            return null;
        }
        return activity.navigator();
    }

    @Nullable
    protected Section getCurrentSection() {
        if (activity == null) {
            return null;
        }
        return activity.getCurrentSection();
    }
}
