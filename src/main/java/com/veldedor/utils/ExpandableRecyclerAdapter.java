/*
 * Flattens sections into one RecyclerView list in which each shown section is a header row
 * followed by its items, and maps flat positions back to a section and an in-section index.
 * getItemCount rebuilds headerPositions from the subclass's counts, and getItemViewType,
 * isHeaderPosition and onBindViewHolder read that map, so they depend on a count pass over the
 * current data.
 */
package com.veldedor.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.collection.ArrayMap;

import java.util.List;

public abstract class ExpandableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
   /**
    * Maps the flat position of each header row to its section index; it is cleared and refilled on
    * every getItemCount call.
    */
   private final ArrayMap<Integer, Integer> headerPositions = new ArrayMap<>();
   private boolean showEmptySections;


   /**
    * Only for item positions: picks the largest header key below dataIndex, relying on ArrayMap
    * iterating Integer keys in ascending order. With headers at 0 and 3, position 5 picks key 3
    * and gives item 5 - 3 - 1 = 1 of that key's section.
    */
   private int[] resolveSection(int dataIndex) {
      synchronized (headerPositions) {
         Integer section = -1;
         for (Integer key : headerPositions.keySet()) {
            if (dataIndex > key) {
               section = key;
            } else {
               break;
            }
         }
         int sectionIndex = headerPositions.get(section);
         int itemIndexInSection = dataIndex - section - 1;
         return new int[]{sectionIndex,itemIndexInSection};
      }
   }

   public abstract int getSectionCount();
   public abstract int getItemCountInSection(int sectionIndex);
   public int getHeaderViewType(int sectionIndex) { return -2; }
   public abstract void onBindHeaderViewHolder(VH headerViewHolder, int sectionIndex);
   public int getItemViewTypeInSection(int sectionIndex, int itemIndexInSection, int position) { return -1; }
   public abstract void onBindItemViewHolder(VH viewHolder, int sectionIndex, int itemIndexInSection, int position);

   @Override
   public final int getItemCount() {
      // Example: item counts 2, 0, 3 with empty sections hidden put section 0's header at 0 and
      // section 2's at 3, skip section 1, and return 7.
      headerPositions.clear();
      int dataIndex = 0;
      for (int s = 0; s < getSectionCount(); s++) {
         int itemCountInSection = getItemCountInSection(s);
         if (showEmptySections || itemCountInSection > 0) {
            headerPositions.put(dataIndex,s);
            dataIndex += itemCountInSection + 1;
         }
      }
      return dataIndex;
   }

   @Override
   @Deprecated
   public final int getItemViewType(int position) {
      return isHeaderPosition(position) ? getHeaderViewType(headerPositions.get(position)) : getItemViewTypeInSection(resolveSection(position)[0], resolveSection(position)[1],position - (resolveSection(position)[0] + 1));
   }

   public final boolean isHeaderPosition(int position) {
      return headerPositions.get(position) != null;
   }

   @Override
   @Deprecated
   public final void onBindViewHolder(VH viewHolder, int position) {
      StaggeredGridLayoutManager.LayoutParams layoutParams = null;
      // Grid layout params are replaced by new staggered params sized match_parent by
      // wrap_content; staggered params are reused, and any other kind is left as it is.
      if (viewHolder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
         layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      } else if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
         layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
      }
      if (isHeaderPosition(position)) {
         // In a staggered grid a header spans the full row, while an item takes one column.
         if (layoutParams != null) {
            layoutParams.setFullSpan(true);
         }
         onBindHeaderViewHolder(viewHolder,headerPositions.get(position));
      } else {
         if (layoutParams != null) {
            layoutParams.setFullSpan(false);
         }
         int[] resolvedSection = resolveSection(position);
         int itemIndexInSection = position - (resolvedSection[0] + 1);
         onBindItemViewHolder(viewHolder,resolvedSection[0],resolvedSection[1],itemIndexInSection);
      }
      if (layoutParams != null) {
         viewHolder.itemView.setLayoutParams(layoutParams);
      }
   }

   @Override
   @Deprecated
   public final void onBindViewHolder(VH viewHolder, int position, List<Object> payloads) {
      // The base adapter forwards to the two-argument overload, so every payload bind becomes a
      // full bind.
      super.onBindViewHolder(viewHolder, position, payloads);
   }

   public final void setShowEmptySections(boolean showSections) {
      // Takes effect on the next getItemCount call; nothing here notifies the adapter.
      this.showEmptySections = showSections;
   }
}
