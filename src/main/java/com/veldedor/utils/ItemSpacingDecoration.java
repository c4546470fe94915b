package com.veldedor.utils;

import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical spacing for grouped lists: a small gap above each row, and a larger one above each
 * header except the first row. Headers come from the adapter when it is a HeaderPositionCallback.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final int ITEM_SPACING_DP = 4;
    private static final int HEADER_SPACING_DP = 16;

    /**
     * Header flags per adapter position, as asked of the adapter; reset() drops them after the
     * list has been rebuilt.
     */
    private final SparseBooleanArray headerCache = new SparseBooleanArray();

    public void reset() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // The first row always gets the small gap, even when it is a header.
        if (position > 0 && isHeader(parent.getAdapter(), position)) {
            // dp to pixels: 16 dp at density 2.0 gives 32 px.
            outRect.top = Math.round(HEADER_SPACING_DP * density);
        } else {
            outRect.top = Math.round(ITEM_SPACING_DP * density);
        }
    }

    private boolean isHeader(RecyclerView.Adapter<?> adapter, int position) {
        // Without the callback every row gets the small gap.
        if (!(adapter instanceof HeaderPositionCallback)) {
            return false;
        }
        // Entries are keyed by position, so they are stale after rows are inserted, removed or
        // moved, until reset() is called.
        int index = headerCache.indexOfKey(position);
        if (index >= 0) {
            return headerCache.valueAt(index);
        }
        boolean header = ((HeaderPositionCallback) adapter).isHeaderPosition(position);
        headerCache.put(position, header);
        return header;
    }

    public interface HeaderPositionCallback {
        boolean isHeaderPosition(int position);
    }
}
