/*
 * Shows the open-close intervals of one day as selectable slots, with at most one highlighted by
 * index and readable through getSelectedDayTime. The list arrives through setDayTimes and may be
 * null, which counts as empty. Each tap stores the tapped index and rebinds all rows, so the
 * highlight moves.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.models.datamodels.DayTime;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {
    private Context context;
    private ArrayList<DayTime> dayTimes;
    /**
     * Starts at 0, so the first slot counts as selected until another one is tapped.
     */
    private int selectedIndex =0;

    public TimeSlotAdapter() {
    }

    @Override
    public int getItemCount() {
        return (dayTimes == null) ? 0 : dayTimes.size();
    }

    public DayTime getSelectedDayTime(){
        // Nothing here sets -1; an empty or null list (no slot that day) has nothing selected.
        if(selectedIndex == -1 || getItemCount() <= selectedIndex){
            return null;
        }
        return dayTimes.get(selectedIndex);
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position) {
        if(selectedIndex == position){
            // The selected slot gets a drawable background with white text and the others get a
            // flat background color, so a recycled row always takes one of the two.
            holder.slotView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_round_rect_shape_blue, null));
            holder.slotView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_white, null));

        }else{
            holder.slotView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_background, null));
            holder.slotView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));

        }

        // The listener captures this bind's position; the full refresh after each tap rebinds
        // every row, so the listeners are replaced along with the highlight.
        holder.slotView.setOnClickListener(view -> onSlotClicked(position, view));
        final DayTime dayTime = dayTimes.get(position);
        holder.slotView.setText(String.format("%s - %s", dayTime.getStoreOpenTime(), dayTime.getStoreCloseTime()));
    }

    private void onSlotClicked(int position, View view) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Returns to the first slot without refreshing rows; the highlight follows on the next bind,
     * e.g. after setDayTimes.
     */
    public void clearSelection(){
        selectedIndex = 0;
    }

    @Override
    public TimeSlotAdapter.TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Context is taken here for the resource lookups in onBindViewHolder.
        context = parent.getContext();
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_slot, parent, false);

        return new TimeSlotAdapter.TimeSlotViewHolder(v);
    }

    public void setDayTimes(ArrayList<DayTime> dayTimes) {
        this.dayTimes = dayTimes;
        notifyDataSetChanged();
    }

    protected class TimeSlotViewHolder extends RecyclerView.ViewHolder {

        TextView slotView;

        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            slotView = itemView.findViewById(R.id.tvTimeSlot);
        }
    }
}
