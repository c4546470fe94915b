/*
 * Lists a store's weekly hours as one section per StoreTime day, with hidden headers. Each day has
 * one row per opening interval, or a single row saying open all day or closed.
 * getItemCountInSection and onBindItemViewHolder decide the same single-row cases, so any change
 * must go to both. The day name shows only on a day's first row, and today uses the normal text
 * color while other days are dimmed. The Context for resources is taken from the parent in
 * onCreateViewHolder, so binding relies on a holder having been created first.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.StoreTime;
import com.veldedor.utils.ExpandableRecyclerAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StoreTimeAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {

    private List<StoreTime> storeTimes;
    private Context context;
    /**
     * Reused on every bind only to turn a day index into a localized weekday name; todayCalendar
     * holds the time the adapter was built.
     */
    private Calendar dayCalendar;
    private Calendar todayCalendar;

    public StoreTimeAdapter(List<StoreTime> storeTimes) {
        this.storeTimes = storeTimes;
        this.dayCalendar = Calendar.getInstance();
        this.todayCalendar = Calendar.getInstance();
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // These three cases must stay in step with the branches in onBindItemViewHolder. Each
        // gives exactly one child, so childPosition 0 is the only index bound for them.
        if (storeTimes.get(groupPosition).isStoreOpenFullTime()) {
            return 1;
        } else if (!storeTimes.get(groupPosition).isStoreOpenFullTime() && !storeTimes.get(groupPosition).isStoreOpen()) {
            return 1;
        } else if (storeTimes.get(groupPosition).getDayTime().size() == 0) {
            return 1;
        }
        return storeTimes.get(groupPosition).getDayTime().size();
    }

    @Override
    public int getSectionCount() {
        return storeTimes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        // Both branches inflate the same layout; only -1 rows get a TimeViewHolder, which
        // onBindItemViewHolder casts to, and every other type becomes an EmptyViewHolder for
        // headers.
        switch (viewType) {
            case -1: {
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_time, parent, false);
                return new TimeViewHolder(v);
            }
            default: {
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_time, parent, false);
                return new EmptyViewHolder(v);
            }

        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

        // Headers are made invisible and zero height, so each day's rows follow one another with
        // no gap.
        emptyViewHolder.itemView.setVisibility(View.GONE);
        emptyViewHolder.itemView.getLayoutParams().height = 0;

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int position) {
        TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
        final StoreTime storeTime = storeTimes.get(groupPosition);

        // INVISIBLE keeps the name's space, so the hour texts line up whether or not the day name
        // shows on that row.
        timeViewHolder.dayNameView.setVisibility(View.INVISIBLE);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so getDay() is taken as 0
        // for Sunday; e.g. on a Tuesday DAY_OF_WEEK is 3, and day 2 is drawn as today.
        if ((todayCalendar.get(Calendar.DAY_OF_WEEK) - 1) == storeTime.getDay()) {
            timeViewHolder.dayNameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
            timeViewHolder.hoursView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
        } else {
            timeViewHolder.dayNameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_label, null));
            timeViewHolder.hoursView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_label, null));
        }

        // Shifts the day index back to Calendar's 1-based value before asking for the long weekday
        // name in the default locale.
        dayCalendar.set(Calendar.DAY_OF_WEEK, (storeTime.getDay() + 1));
        timeViewHolder.dayNameView.setText(dayCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        if (storeTime.isStoreOpenFullTime()) {
            timeViewHolder.dayNameView.setVisibility(View.VISIBLE);
            timeViewHolder.hoursView.setText(context.getResources().getString(R.string.text_open_24_hours));
        } else if ((!storeTime.isStoreOpenFullTime() && !storeTime.isStoreOpen()) || (storeTimes.get(groupPosition).getDayTime().size() == 0)) {
            timeViewHolder.dayNameView.setVisibility(View.VISIBLE);
            timeViewHolder.dayNameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            timeViewHolder.hoursView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            timeViewHolder.hoursView.setText(context.getResources().getString(R.string.text_store_closed));
        } else {
            // Only a day's first interval row shows the name; e.g. with two intervals, row 0 shows
            // the day and its hours, and row 1 shows only its hours.
            if (childPosition == 0) {
                timeViewHolder.dayNameView.setVisibility(View.VISIBLE);
            }
            timeViewHolder.hoursView.setText(storeTime.getDayTime().get(childPosition).getStoreOpenTime() + " - " +
                    storeTime.getDayTime().get(childPosition).getStoreCloseTime());
        }
    }

    protected class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class TimeViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextViewTitle dayNameView;
        CustomFontTextView hoursView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            dayNameView = itemView.findViewById(R.id.tvDow);
            hoursView = itemView.findViewById(R.id.tvStoreTime);
        }
    }

}
