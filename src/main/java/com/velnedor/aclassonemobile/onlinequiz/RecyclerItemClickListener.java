package com.velnedor.aclassonemobile.onlinequiz;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on the rows of a RecyclerView into onItemClick / onLongClick with
 * the row's view and adapter position. Add it with RecyclerView.addOnItemTouchListener. The touch
 * events are only watched, never consumed, so the rows still get them.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    /** The row under the last touch down, and the list it belongs to. */
    private View touchedChild;
    private RecyclerView touchedRecyclerView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // A null context (a fragment not yet attached) makes GestureDetector use the default
        // touch settings.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchedChild != null && touchedRecyclerView != null && RecyclerItemClickListener.this.listener != null) {
                    int position = touchedRecyclerView.getChildAdapterPosition(touchedChild);
                    if (position != RecyclerView.NO_POSITION) {
                        RecyclerItemClickListener.this.listener.onLongClick(touchedChild, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedRecyclerView = recyclerView;
            touchedChild = recyclerView.findChildViewUnder(e.getX(), e.getY());
        }

        if (gestureDetector.onTouchEvent(e) && touchedChild != null && listener != null) {
            int position = recyclerView.getChildAdapterPosition(touchedChild);
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(touchedChild, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
