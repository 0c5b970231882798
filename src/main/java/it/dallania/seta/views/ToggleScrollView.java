/*
 * Scroll view whose touch handling can be switched off and that keeps a partner
 * IInteractivityToggle in the opposite state. While disabled, onTouchEvent consumes events without
 * scrolling and onInterceptTouchEvent never steals them, so children still receive the touches.
 */
package it.dallania.seta.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import it.dallania.seta.interfaces.IInteractivityToggle;

public class ToggleScrollView extends NestedScrollView implements IInteractivityToggle {

    Boolean isTouchEnabled = true;
    IInteractivityToggle otherIntractable;

    public ToggleScrollView(Context context) {
        super(context);
    }

    public ToggleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims the event so nothing else handles it, but the scroll logic in
        // super never runs.
        if (!isTouchEnabled) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isTouchEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public void setInteractive(boolean interactive) {
        // The partner always gets the inverse value, so exactly one of the two reacts to touch
        // once a partner is set.
        if (otherIntractable != null) {
            otherIntractable.setInteractive(!interactive);
        }
        this.isTouchEnabled = interactive;
    }

    public void setOtherIntractable(IInteractivityToggle otherIntractable) {
        this.otherIntractable = otherIntractable;
    }
}
