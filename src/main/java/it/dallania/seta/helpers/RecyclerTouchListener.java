/*
 * Uses a GestureDetector to spot a single tap on a RecyclerView row and reports it to a
 * ClickListener with the row view and its adapter position, without consuming any touch event.
 */
package it.dallania.seta.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row view and its adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Its listener returns true only for single tap up, so onTouchEvent is true only on the event
     * that ends a tap.
     */
    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Null when the touch lands between rows or outside them.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Every event is still fed to the detector, unless no row is hit or there is no listener.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION covers a row that has no adapter position at the moment of the tap; such
            // taps are not reported.
            if (position != RecyclerView.NO_POSITION)
                clickListener.onClick(child, position);
        }
        // Never intercepts, so scrolling and the rows' own click handling go on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
