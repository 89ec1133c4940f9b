/*
 * Makes taps and long presses on rows of a RecyclerView into listener calls. Touches that land on
 * a row go through a GestureDetector while a listener is set, before the list handles them. A
 * single tap becomes onClick and a long press becomes onLongClick, each with that row's adapter
 * position. Nothing is ever intercepted, so scrolling and the rows' own touch handling carry on as
 * usual.
 */
package br.com.mibevel.base.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import br.com.mibevel.base.interfaces.RecyclerClickListener;

/**
 * Turns taps and long presses on the rows of a RecyclerView into RecyclerClickListener calls
 * with the row view and its adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final RecyclerClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report the finger lift of a
                // single tap, and onInterceptTouchEvent fires onClick on that event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector only sees events over a row while a listener
        // is set. The click fires on the one event for which the detector returns true, the up of
        // a single tap.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // False leaves the gesture with the list, so taps never block scrolling or the rows' own
        // handling.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
