/*
 * Abstract activity base for screens tied to one section of the app structure. On every resume it
 * registers the download listener, rebuilds the menu and asks the web service for the structure.
 * The reply either replaces the stored structure or copies only the new pallini onto it. Either
 * way, onAllResourcesDownloaded then runs the subclass's onResumeVerified and rebuilds the menu. A
 * failed blocking download is retried after a short delay, up to a limit counted over the
 * activity's life.
 */
package it.dallania.seta.base_classes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.annotations.AutoFindOnSuperClass;
import it.dallania.seta.annotations.V;
import it.dallania.seta.downloader.BitmapDownloader;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Section;
import it.dallania.seta.model.Structure;

@AutoFindOnSuperClass
public abstract class SectionActivityBase extends SetaActivityBase {
    //autofind
    @V(R.id.page_title) protected TextView pageTitle;

    //data
    protected int sectionId = 0;
    /**
     * Counts failed blocking downloads and is never reset here. With a limit of 3, retries start
     * at counts 0, 1 and 2, and the fourth failure only calls TEST.
     */
    private int donwloadRetryCounter = 0;

    /*
    * Fields utils
     */


    @Nullable
    public Section getCurrentSection() {
        // A section id of 0 means no section is selected; app() is not touched in that case.
        if (sectionId == 0) {
            return null;
        }
        return app().getStructure().getSectionById(sectionId);
    }

    protected void analyzeSourceIntent() {
        // Replaces any id set earlier with the one read from the launching intent.
        sectionId = navigator().analyzeSourceIntentSectionId();
    }

    protected void setCurrentSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    protected void setStrings() {
        Section section = getCurrentSection();
        if (section != null) {
            ViewHelper.text(pageTitle, section.getTitle_page());
        }
    }

    /*
    * LifeCycle
     */

    @Override
    protected void onResume() {
        super.onResume();
        registerDownloaderCallbacks();
        // The menu is rebuilt on every resume and again after the structure is checked.
        initMenu();
        checkOrGetStructure();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears both downloader listeners, though only the blocking one is registered here.
        unRegisterDownloaderCallbacks();
    }

    /*
    * Downloader
     */


    private void registerDownloaderCallbacks() {
        downloader().setOnDownloadedAllBlockingListener((success, dw) -> {
            if (success) {
                onAllResourcesDownloaded();
            } else {
                if (donwloadRetryCounter++ < Const.MAX_DOWNLOAD_REQ) {
                    // The post-increment compares before counting. Each retry queues the icon URLs
                    // again and checks after a further delay.
                    ViewHelper.delay(200, this::downloadAllResources);
                } else {
                    TEST("Max download retry reached");
                }
            }
        });
    }

    protected void debugDownloader(BitmapDownloader bitmapDownloader) {
        for (String url : bitmapDownloader.getBlockingUrls()) {
            if (bitmapDownloader.getResourceException(url) != null) {
                bitmapDownloader.getResourceException(url).printStackTrace();
            }
        }
        for (String url : bitmapDownloader.getFreeUrls()) {
            if (bitmapDownloader.getResourceException(url) != null) {
                bitmapDownloader.getResourceException(url).printStackTrace();
            }
        }
    }

    private void unRegisterDownloaderCallbacks() {
        downloader().setOnDownloadedAllBlockingListener(null);
        downloader().setOnDownloadedAllFreeListener(null);
    }

    /*
    * Structure
     */


    protected void checkOrGetStructure() {
        ws().getAppStructure(app().device(), (success, exception, object, response) -> {
            if (success) {
                // A structure flagged as needing an update replaces the stored one. Otherwise only
                // its pallini are copied onto the existing structure, which is then stored again.
                if (object.isUpdateNeeded()) {
                    app().setStructure(object);
                } else {
                    Structure structure = app().getStructure();
                    structure.setPallini(object.getPallini());
                    app().setStructure(structure);
                }
            } else {
                // An indefinite snackbar stays until dismissed, and the flow still goes on to the
                // line below.
                showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE);
            }
            // Runs whether or not the call succeeded, so onResumeVerified also runs on a failed
            // structure request.
            onAllResourcesDownloaded();
        });
    }

    protected void downloadAllResources() {
        for (Section section : app().getStructure().getList()) {
            if (section.isShow_home()) {
                // Home and menu icons are queued with the flag true, which is the same set whose
                // completion the blocking listener reports.
                downloader().addUrl(section.getIcon_home(), true);
            }
            if (section.isShow_menu()) {
                downloader().addUrl(section.getIcon_menu(), true);
            }
        }

        ViewHelper.delay(100, () -> {
            // The check runs after 100 ms, once all URLs have been queued.
            downloader().checkNow();
        });
    }

    protected void onAllResourcesDownloaded() {
        onResumeVerified();
        initMenu();
    }

    protected abstract void onResumeVerified();

    @Override
    public int getIntTag(View v) {
        // Only an Integer tag counts; a null view, a missing tag or a tag of another type gives
        // -1.
        if (v != null && v.getTag() instanceof Integer) {
            return (int) v.getTag();
        }

        return -1;
    }
}
