/*
 * Draws a copy of the current section's header over the top of the list after the items themselves
 * are drawn. onDrawOver takes the first visible child and walks back through adapter positions,
 * asking the callback, until it reaches a header. getHeaderView then builds that header's view,
 * binds it to the position and measures it. When the next header's top lies within the pinned
 * header's height, the copy is shifted up by the overlap. One view holder is cached and reused
 * while the header's view type stays the same.
 */
package com.veldedor.utils;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of the list drawn over it while the section
 * scrolls, pushed up by the next header. The adapter tells headers apart as a DecorationCallback.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final DecorationCallback callback;
    /**
     * Holder of the drawn header. It is rebuilt only when the header's view type changes.
     */
    private RecyclerView.ViewHolder headerHolder;

    public HeaderItemDecoration(DecorationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View topChild = parent.getChildAt(0);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (topChild == null || adapter == null) {
            return;
        }
        // getChildAdapterPosition returns -1 for a child with no adapter position. The loop below
        // then never runs and nothing is drawn.
        int topPosition = parent.getChildAdapterPosition(topChild);
        int position = topPosition;
        // Walks back to the nearest header. For example, with the top item at position 7 and
        // headers at 0 and 5, the walk stops at 5.
        while (position >= 0 && !callback.isHeaderPosition(position)) {
            position--;
        }
        if (position < 0) {
            return;
        }
        View header = getHeaderView(parent, adapter, position);
        int offset = 0;
        // The next header pushes the pinned one up once it reaches the pinned header's bottom.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition > position && callback.isHeaderPosition(childPosition)) {
                // Example: with a header 60 px tall and the next header's top at 40, the offset is
                // -20, so the pinned copy is drawn 20 px higher. A top at or above 0 leaves the
                // offset at 0.
                if (child.getTop() > 0 && child.getTop() < header.getHeight()) {
                    offset = child.getTop() - header.getHeight();
                }
                break;
            }
        }
        // Saving and restoring keeps the translation from affecting anything drawn on the canvas
        // later.
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (headerHolder == null || headerHolder.getItemViewType() != viewType) {
            headerHolder = adapter.createViewHolder(parent, viewType);
        }
        // Bound on every draw, so a changed list never shows a stale header.
        adapter.bindViewHolder(headerHolder, position);
        View header = headerHolder.itemView;
        // The width is exactly the list's width, while the height is left unbounded so the header
        // takes its own natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Subtracts the list's padding. A header without layout params is measured as match_parent
        // wide and wrap_content tall.
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        header.measure(childWidth, childHeight);
        // Lays the header out at the origin; onDrawOver places it on screen through the canvas
        // translation.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    public interface DecorationCallback {
        boolean isHeaderPosition(int position);
    }
}
