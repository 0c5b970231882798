/*
 * Gives two-finger gestures to the content under this frame and one-finger drags to the paired
 * scroll view, and briefly shows an overlay view while the page scrolls. dispatchTouchEvent reads
 * each touch before the children do and toggles ToggleScrollView.setInteractive and the
 * isOverlayToShow flag. The scroll listener added in setScrollView reads that flag to show the
 * overlay. overlayRemoveCallback then schedules mRunnable to hide it two seconds later.
 * setScrollView and setOverlay must both be called first: without a scroll view touches pass
 * through untouched, and the overlay calls act on whatever overlayView holds.
 */
package it.dallania.seta.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import it.dallania.seta.helpers.ViewHelper;

public class ToggleFrameLayout extends FrameLayout {

    public View overlayView = null;
    private ToggleScrollView scrollView;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * view, normally the UI thread.
     */
    Handler handler = new Handler();

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
          hideOverlay();
        }
    };

    /**
     * Set when a gesture starts with one finger, cleared on lift or once the overlay has been
     * shown, so one gesture shows the overlay at most once through the first scroll branch.
     */
    boolean isOverlayToShow = false;
    boolean isMoveMapWithOneFingerAlso = false;

    public ToggleFrameLayout(Context context) {
        super(context);
    }

    public ToggleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsMoveMapWithOneFingerAlso(boolean isMoveMapWithOneFingerAlso) {
        this.isMoveMapWithOneFingerAlso = isMoveMapWithOneFingerAlso;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a scroll view set, touches are only passed on to the children.
        if(scrollView !=null) {
            final int action = ev.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("MOTION", "ACTION_DOWN with " + ev.getPointerCount() + " finger(s)");
                    // With two or more pointers the scroll view stops reacting, which through its
                    // partner makes the other toggle interactive, and the overlay is hidden at
                    // once.
                    if (ev.getPointerCount() > 1) {
                        scrollView.setInteractive(false);
                        hideOverlay();
                        isOverlayToShow = false;
                    } else {
                        // With the one-finger option on, even a single finger goes to the content
                        // instead of scrolling the page.
                        if(isMoveMapWithOneFingerAlso){
                            scrollView.setInteractive(false);
                        } else {
                            scrollView.setInteractive(true);
                        }
                        isOverlayToShow = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("MOTION", "ACTION_UP ");
                    scrollView.setInteractive(true);
                    isOverlayToShow = false;
                    break;
                // Lifting any one finger re-enables scrolling, even while other fingers stay down.
                case MotionEvent.ACTION_POINTER_UP:
                    isOverlayToShow = false;
                    scrollView.setInteractive(true);
                    break;
                // Tracing two fingers: ACTION_DOWN with 1 pointer enables scrolling and sets the
                // flag; this event then reports 2 pointers, so scrolling is disabled and the
                // overlay hidden, while the flag stays true.
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.e("MOTION", "ACTION_POINTER_DOWN with " + ev.getPointerCount() + " finger(s)");
                    isOverlayToShow = true;
                    if (ev.getPointerCount() > 1) {
                        scrollView.setInteractive(false);
                        hideOverlay();
                    } else {
                        scrollView.setInteractive(true);
                    }
                    break;
            }
        }
        // The event always continues to the children, whatever was toggled above.
        return super.dispatchTouchEvent(ev);
    }


    public void setScrollView(ToggleScrollView scrollView){
        this.scrollView = scrollView;

        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        ToggleScrollView scrollView = ToggleFrameLayout.this.scrollView;
                        // Only a scroll away from the top during a flagged gesture shows the
                        // overlay; a scroll back to scrollY 0 shows nothing.
                        if (scrollView.getScrollY() !=0 && isOverlayToShow) {
                            showOverlay();
                            overlayRemoveCallback();
                            // Walks two levels below the scroll view and assumes every visited
                            // child is a ViewGroup, or the cast throws. For each ConstraintLayout
                            // inside a ToggleFrameLayout, its visibility decides whether this
                            // frame's own overlayView is hidden or shown again; the found layout
                            // itself is not changed here.
                            for(int viewIndex=0; viewIndex<scrollView.getChildCount(); viewIndex++){
                                View root = scrollView.getChildAt(viewIndex);

                                for(int index = 0; index < ((ViewGroup) root).getChildCount(); index++){
                                    View parentOfOverlay = ((ViewGroup) root).getChildAt(index);
                                    Log.e("VIEW","index: "+index+" "+parentOfOverlay.toString());
                                    if(parentOfOverlay.getClass().getSimpleName().equals("ToggleFrameLayout")) {
                                        for (int countIn = 0; countIn < ((ViewGroup) parentOfOverlay).getChildCount(); countIn++) {
                                            View overlay = ((ViewGroup) parentOfOverlay).getChildAt(countIn);
                                            Log.e("VIEW","index: "+countIn+" "+overlay.toString());
                                            if (overlay.getClass().getSimpleName().equals("ConstraintLayout")) {
                                                if (overlay.getVisibility() == View.VISIBLE) {
                                                    hideOverlay();
                                                } else {
                                                    showOverlay();
                                                    overlayRemoveCallback();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Cancels any pending hide before posting a new one, so the two-second window restarts: a
     * scroll at 0 s and again at 1.5 s hides the overlay at 3.5 s. Clearing the flag stops later
     * scroll events of the same gesture from showing it again.
     */
    public void overlayRemoveCallback(){
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable, 2000);
        isOverlayToShow = false;
    }


    public void setOverlay(View view){
        overlayView = view;
    }

    void hideOverlay(){
        ViewHelper.hide(overlayView);
    }

    void showOverlay(){
        ViewHelper.show(overlayView);
    }

}
