/*
 * Hosts two settings tabs, each tied by position to a fragment, and swaps the fragment in the
 * container when the user picks a tab. Tab numbers start at 1: tab holder i and fragment i-1
 * belong together, and currentTab remembers which tab is showing, with 0 meaning none yet. On
 * resume the first tab is chosen if none is showing, and later taps call selectTab, which
 * highlights the tab and replaces the fragment only when the choice changes.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.FragmentBase;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.fragments.SettingsMainFragment;
import it.dallania.seta.fragments.SettingsNotificationsFragment;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.viewholders.TabHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class SettingsActivity extends SectionActivityBase {

    /**
     * 0 means no tab has been shown yet; real tabs are numbered 1 and 2.
     */
    int currentTab = 0;
    int fragmentContainerId = R.id.fragment_container;

    List<TabHolder> settingsTabs;
    List<FragmentBase> settingsFragments;

    RelativeLayout waitingLayout;

    TextView tab1text;
    TextView tab2text;
    View tab1bg;
    View tab2bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViews();
        // Must follow findViews, because each TabHolder is built from the text and background
        // views found there.
        initTabs();
        initFragments();
        setListeners();
        setStrings();
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().getmFirebaseAnalytics().setCurrentScreen(this,pageTitle.getText().toString().toUpperCase(),null);
        // Only the first resume selects tab 1; later resumes keep whichever tab the user left
        // open.
        if (currentTab == 0) {
            selectTab(1);
        }
    }

    @Override
    protected void onResumeVerified() {
        // Repeats the onResume logic; whichever runs first sets currentTab, so the second call
        // does not select tab 1 again.
        app().getmFirebaseAnalytics().setCurrentScreen(this,pageTitle.getText().toString().toUpperCase(),null);
        if (currentTab == 0) {
            selectTab(1);
        }
    }

    private void initTabs() {
        // The list order defines the tab numbers: the first holder is tab 1.
        settingsTabs = new ArrayList<TabHolder>() {
            {
                add(new TabHolder(tab1text,tab1bg));
                add(new TabHolder(tab2text,tab2bg));
            }
        };
    }

    private void initFragments() {
        // The list order must match settingsTabs; each fragment is created once and reused on
        // every later switch.
        settingsFragments = new ArrayList<FragmentBase>() {
            {
                add(new SettingsMainFragment());
                add(new SettingsNotificationsFragment());
            }
        };
    }

    private void setListeners() {
        ViewHelper.click(tab1text,view -> selectTab(1));
        ViewHelper.click(tab2text,view -> selectTab(2));

    }

    /**
     * Find views
     */
    private void findViews() {
        tab1text = findViewById(R.id.tab1_text);
        tab2text = findViewById(R.id.tab2_text);
        tab1bg = findViewById(R.id.tab1_bg);
        tab2bg = findViewById(R.id.tab2_bg);

        waitingLayout = findViewById(R.id.wait);
    }

    /**
     * TAB HANDLING - START
     */
    private void selectTab(int i) {
        runOnUiThread(() -> {
            // Counting from 1 matches tab numbers, so for i of 1 or 2 exactly one holder is
            // active, and for any other value none is.
            int iterator = 1;
            for (TabHolder holder : settingsTabs) {
                holder.setActive(iterator == i);
                iterator += 1;
            }
        });

        // Selecting the tab already shown only refreshes the highlight and does not reload its
        // fragment.
        if (currentTab != i) {
            showFragment(i);
        }

        currentTab = i;
    }

    /**
     * TAB HANDLING - END
     */

    private void showFragment(int fragmentType) {
        FragmentBase fragment = getSettingsFragment(fragmentType);

        if (fragment != null && fragmentContainerId != 0) {
            // runOnCommit calls dispatchShown only after the replace transaction has been
            // committed.
            runOnUiThread(() -> getSupportFragmentManager()
                    .beginTransaction()
                    .replace(fragmentContainerId, fragment)
                    .runOnCommit(fragment::dispatchShown)
                    .commit()
            );
        }
    }

    private FragmentBase getSettingsFragment(int index) {
        // For example, index 1 returns the first fragment and index 2 the second, while 0 or 3
        // returns null.
        if (index >= 1 && settingsFragments != null && index <= settingsFragments.size()) {
            return settingsFragments.get(index-1);
        } else {
            return null;
        }
    }

    public void showWaitingDialog(boolean active) {
        if (active) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Public wrapper so callers outside this class can use the base class's reload snackbar for a
     * response.
     */
    public void showPublicReloadSnackBarForResponse(Response response, boolean isError, int length) {
        showReloadSnackBarForResponse(response,isError,length);
    }

    @Override
    protected void setStrings() {
        Integer id = (Integer)getExtra("extra_section_id");
        if (id != null) {
            setCurrentSectionId(id);
        }
        super.setStrings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
