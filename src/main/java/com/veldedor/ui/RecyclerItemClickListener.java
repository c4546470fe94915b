/*
 * Turns raw touches on a RecyclerView into item click and long-click calls on a
 * RecyclerItemListener. onInterceptTouchEvent feeds each event that lands on a child to a
 * GestureDetector. A completed single tap reports onItemClick, and a long press reports
 * onItemLongClick from the detector's callback. Events are never consumed, so scrolling and the
 * children's own touch handling carry on.
 */
package com.veldedor.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerItemListener listener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, RecyclerItemListener listener) {

        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {


            @Override
            public void onLongPress (MotionEvent e){
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // The position comes from getChildAdapterPosition and can be
                    // RecyclerView.NO_POSITION (-1) when the child's adapter position is unknown.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, which is what triggers onItemClick below.
                return true;
            }
        });
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The order of the && matters: the detector sees an event only when a child is under the
        // finger and a listener exists, so a gesture that starts on empty space is not tracked.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false lets the RecyclerView and its children handle the event as usual.
        return false;
    }
}
