/*
 * Builds the home screen's buttons from the app's cached structure. Sections flagged for home are
 * sorted by their home position, and each gets a title, an icon, a badge and a click that
 * navigates to its id. The buttons are rebuilt from scratch in onCreate and again in
 * onResumeVerified, so badges follow the latest structure and notification lists.
 */
package it.dallania.seta.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import it.dallania.seta.R;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.BadgeItem;
import it.dallania.seta.model.Section;
import it.dallania.seta.model.Structure;
import it.dallania.seta.viewholders.ButtonViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home page (static page 1): one button for each section the structure shows on home.
 */
public class HomeActivity extends SectionActivityBase {

    @V(R.id.home_buttons_container)
    LinearLayout homeButtonsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Marks this screen as section 1 before the strings and buttons are built.
        setCurrentSectionId(1);
        setStrings();
        createHomeButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
    }

    @Override
    protected void onResumeVerified() {
        setStrings();
        createHomeButtons();
    }

    @Override
    protected void setStrings() {
        ViewHelper.text(pageTitle, getString(R.string.home_page_menu));
        super.setStrings();
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    private void createHomeButtons() {
        // Clearing first keeps a rebuild from stacking duplicate buttons.
        homeButtonsContainer.removeAllViews();

        Structure structure = app().getStructure();
        // With no structure yet the home stays empty until the next verified resume rebuilds it.
        if (structure == null || structure.getList() == null)
            return;

        List<Section> sections = new ArrayList<>();
        for (Section section : structure.getList()) {
            if (section.isShow_home())
                sections.add(section);
        }
        // Sorted ascending by pos_home; for example, positions 3, 1, 2 give the order 1, 2, 3.
        // Collections.sort is stable, so equal positions keep their structure order.
        Collections.sort(sections, (lhs, rhs) -> Integer.compare(lhs.getPos_home(), rhs.getPos_home()));

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Section section : sections) {
            View item = makeNewView(R.layout.menu_item, homeButtonsContainer, inflater);
            ButtonViewHolder holder = new ButtonViewHolder(item);

            ViewHelper.text(holder.title, section.getTitle_home());
            // The icon load is skipped once the activity is finishing, and Glide gets the
            // application context.
            if (!isFinishing())
                Glide.with(getApplicationContext()).load(section.getIcon_home()).into(holder.icon);

            // A badge of 0 or less hides the counter circle.
            int badge = getBadge(structure, section);
            if (badge > 0) {
                ViewHelper.text(holder.counter, String.valueOf(badge));
                ViewHelper.show(holder.counterCircle);
            } else {
                ViewHelper.hide(holder.counterCircle);
            }

            // The section id is stored as the tag, and onHomeButtonClick reads it back.
            ViewHelper.tag(holder.clickArea, section.getId());
            ViewHelper.click(holder.clickArea, this::onHomeButtonClick);

            homeButtonsContainer.addView(item);
        }
    }

    /**
     * NEWS and INFOTRAFFICO sections count the received notifications, the others use the
     * structure's pallini.
     */
    private int getBadge(Structure structure, Section section) {
        // The counter type picks the source. NEWS and INFOTRAFFICO sections never look at pallini,
        // even when an entry matches them.
        if (section.getCounter() == Section.Counter.NEWS)
            return app().getAllNews().size();
        if (section.getCounter() == Section.Counter.INFOTRAFFICO)
            return app().getAllTrafficInfo().size();

        if (structure.getPallini() != null) {
            for (BadgeItem item : structure.getPallini()) {
                // The first entry with this section id wins. No match returns 0, which hides the
                // badge.
                if (item.getId_sezione() == section.getId())
                    return item.getNum();
            }
        }
        return 0;
    }

    public void onHomeButtonClick(View v) {
        // Navigates by the section id stored on the click area's tag.
        navigator().goByMenuId(getIntTag(v));
    }
}
