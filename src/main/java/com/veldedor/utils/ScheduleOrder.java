/*
 * Collects a scheduled order's start time, and for time slots an end time, in a store time zone
 * through a date picker, a free time picker and a slot list dialog. All three write the shared
 * startCalendar: a picked date reapplies the last chosen hour and minute, while the time picker or
 * a confirmed slot sets hour and minute on the current day, and a slot also sets endCalendar. The
 * slot dialog needs a date to be picked first and shows a toast otherwise. Listeners receive
 * startCalendar itself, and the getters read the result as text or epoch millis.
 */
package com.veldedor.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.TimeSlotAdapter;
import com.veldedor.models.datamodels.DayTime;
import com.veldedor.models.datamodels.StoreTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleOrder {

    private String tag = ScheduleOrder.class.getSimpleName();

    private SimpleDateFormat dateFormat;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private Calendar startCalendar, endCalendar;
    private TimeZone timeZone;
    /**
     * Last chosen hour and minute, seeded from the current time in the store zone; the date picker
     * reapplies them so a newly picked day keeps the time.
     */
    private int hourOfDay = 0, minuteOfHour = 0;
    private String selectedDate = "";
    private String selectedTime = "";
    /**
     * True after a slot is confirmed, and set back to false by any time picker callback.
     */
    private boolean timeSlotSelected;

    private Dialog timeSlotDialog;
    private TimeSlotAdapter timeSlotAdapter;

    public ScheduleOrder(String timeZoneId) {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // Standard Java returns GMT for a zone id it does not recognise.
        timeZone = TimeZone.getTimeZone(timeZoneId);
        startCalendar.setTimeZone(timeZone);
        endCalendar.setTimeZone(timeZone);

        startCalendar.setTime(new Date());
        hourOfDay = startCalendar.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = startCalendar.get(Calendar.MINUTE);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The picked day is set in the store zone, so it is formatted there too.
        dateFormat.setTimeZone(timeZone);
        // One adapter serves every slot dialog this object opens, so its selection is cleared
        // whenever a dialog closes.
        timeSlotAdapter = new TimeSlotAdapter();
    }

    public long getCurrentTimeMillis() {
        // The zone changes only field values; the epoch millis are the current instant either way.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        long timeMilli = calendar.getTimeInMillis();
        Logger.log(tag, "CurrentMilliAsTimeZone = " + timeMilli);
        return timeMilli;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public long getEndTimeMillis() {
        // Holds the construction instant until a slot is confirmed.
        long timeMilli = endCalendar.getTimeInMillis();
        Logger.log(tag, "ScheduleDateAndEndTimeMilli = " + timeMilli);
        return timeMilli;
    }

    public long getStartTimeMillis() {
        long timeMilli = startCalendar.getTimeInMillis();
        Logger.log(tag, "ScheduleDateAndStartTimeMilli = " + timeMilli);
        return timeMilli;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    /**
     * True when start is at least minutesToNext minutes after now; e.g. 30 with start 10 minutes
     * ahead gives false. The multiply is int, so it overflows above 35791 minutes.
     */
    public boolean isAtLeastMinutesAhead(int minutesToNext) {
        return getStartTimeMillis() - minutesToNext * 60 * 1000 >= getCurrentTimeMillis();
    }

    public interface DateSelectListener {
        void onDateSelected(Calendar pickedCalendar);
    }

    public void showDatePicker(Context context, DateSelectListener listener, boolean oneWeek) {
        //  prevent to show two DatePicker dialog
        if (datePickerDialog != null && datePickerDialog.isShowing()) return;
        // No date-set listener is passed; the positive button below reads the picker directly
        // instead.
        DatePickerDialog.OnDateSetListener dateSetListener = null;
        // The dialog opens on the date currently held in startCalendar.
        int year = startCalendar.get(Calendar.YEAR);
        int month = startCalendar.get(Calendar.MONTH);
        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(context, dateSetListener, year, month, day);

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.text_select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.log(tag, "onDateSet");
                startCalendar.set(datePickerDialog.getDatePicker().getYear(),
                        datePickerDialog.getDatePicker().getMonth(),
                        datePickerDialog.getDatePicker().getDayOfMonth());
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCalendar.set(Calendar.MINUTE, minuteOfHour);
                startCalendar.set(Calendar.SECOND, 0);
                selectedDate = dateFormat.format(startCalendar.getTime());
                // The listener gets startCalendar itself, so changing it changes the stored
                // schedule.
                if (listener != null) {
                    listener.onDateSelected(startCalendar);
                }
            }
        });

        long now = System.currentTimeMillis();
        // The earliest selectable date is ten seconds before now.
        datePickerDialog.getDatePicker().setMinDate(now - 10000);

        if (oneWeek) {
            // The one-week limit is seven days from now in the device's default zone, not the
            // store zone.
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.add(Calendar.DAY_OF_MONTH, 7);
            datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
        }
        datePickerDialog.show();
    }

    private void onTimeSlotConfirmed(TimeSelectListener listener, View v) {
        // With no slot selected the click does nothing and the dialog stays open.
        DayTime selectedDayTime = timeSlotAdapter.getSelectedDayTime();
        if (selectedDayTime != null) {
            timeSlotSelected = true;
            // Times are hour:minute strings split on the colon; a part that is not a number makes
            // Integer.valueOf throw NumberFormatException.
            String[] openTimes = selectedDayTime.getStoreOpenTime().split(":");
            String[] closeTimes = selectedDayTime.getStoreCloseTime().split(":");
            startCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(openTimes[0]));
            startCalendar.set(Calendar.MINUTE, Integer.valueOf(openTimes[1]));
            startCalendar.set(Calendar.SECOND, 0);

            // End copies start's date, then takes the close hour and minute; a close at or before
            // the open (the last hourly slot closes at 00:00) is on the next day.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(closeTimes[0]));
            endCalendar.set(Calendar.MINUTE, Integer.valueOf(closeTimes[1]));
            endCalendar.set(Calendar.SECOND, 0);
            if (!endCalendar.after(startCalendar)) endCalendar.add(Calendar.DATE, 1);

            selectedTime = selectedDayTime.getStoreOpenTime() + " - " + selectedDayTime.getStoreCloseTime();
            if (listener != null) {
                listener.onTimeSelected(startCalendar);
            }
            // Clearing before dismissing keeps the shared adapter from showing this choice when
            // the next dialog opens.
            timeSlotAdapter.clearSelection();
            timeSlotDialog.dismiss();
        }
    }

    private void onTimeSlotCancelled(View v) {
        // Cancelling leaves start, end and the selected time unchanged.
        timeSlotAdapter.clearSelection();
        timeSlotDialog.dismiss();
    }

    public interface TimeSelectListener {
        void onTimeSelected(Calendar pickedCalendar);
    }

    public boolean isTimeSelected() {
        return timeSlotSelected;
    }

    public void showTimeSlotPicker(Context context, TimeSelectListener listener, List<StoreTime> dayTimeList) {
        if (!TextUtils.isEmpty(selectedDate)) {
            Calendar currentTime = Calendar.getInstance();
            // calendar copies startCalendar's date and time into the device's default zone;
            // currentTime is the moment the dialog opens.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR));
            calendar.set(Calendar.DATE, startCalendar.get(Calendar.DATE));
            calendar.set(Calendar.DAY_OF_YEAR, startCalendar.get(Calendar.DAY_OF_YEAR));
            calendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, 0);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so storeDay runs 0 to 6 when
            // compared with StoreTime.getDay().
            int storeDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            boolean fullDayWork = false;
            ArrayList<DayTime> dayTimeArrayList = new ArrayList<>();
            // Only the first StoreTime for that day is used; if none matches, the list stays empty
            // and the dialog shows no slots.
            for (StoreTime storeTime : dayTimeList) {
                Logger.log("STORE_DAY", "" + storeTime.getDay());
                if (storeTime.getDay() == storeDay) {
                    // A day marked open full time, or one with no listed hours, gets the hourly
                    // slots built below.
                    if (storeTime.isStoreOpenFullTime() || storeTime.getDayTime().isEmpty()) {
                        fullDayWork = true;
                        break;
                    }
                    for (DayTime daytime : storeTime.getDayTime()) {
                        String[] closeTimes = daytime.getStoreCloseTime().split(":");
                        Calendar closingCalendar = Calendar.getInstance();
                        closingCalendar.setTimeInMillis(calendar.getTimeInMillis());
                        closingCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(closeTimes[0]));
                        closingCalendar.set(Calendar.MINUTE, Integer.valueOf(closeTimes[1]));
                        closingCalendar.set(Calendar.SECOND, 0);
                        Logger.log(AppUtils.class.getSimpleName(), "CLOSED_TIME = " + closingCalendar.getTime());
                        // A slot stays only if its close on the chosen date is after now: at 14:30
                        // today, 12:00-14:00 is dropped and 14:00-16:00 kept, and every slot on a
                        // later date is kept.
                        if (closingCalendar.after(currentTime)) {
                            dayTimeArrayList.add(daytime);
                        }
                    }
                    break;
                }
            }
            if (fullDayWork) {
                dayTimeArrayList.clear();
                // Builds 24 hourly slots, 0:00-1:00 through 23:00-00:00, with hours not zero
                // padded.
                for (int i = 0; i < 24; i++) {
                    DayTime dayTime = new DayTime();
                    dayTime.setStoreOpenTime(i + ":00");
                    if (i == 23) {
                        dayTime.setStoreCloseTime("00:00");
                    } else {
                        dayTime.setStoreCloseTime((i + 1) + ":00");
                    }
                    dayTimeArrayList.add(dayTime);
                }
            }
            //CREATE TIME SLOT DIALOG
            timeSlotDialog = new Dialog(context);
            timeSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeSlotDialog.setContentView(R.layout.dialog_time_slot_picker);
            timeSlotAdapter.setDayTimes(dayTimeArrayList);
            ((RecyclerView) timeSlotDialog.findViewById(R.id.rcvTimeSlotPicker)).setAdapter(timeSlotAdapter);

            timeSlotDialog.findViewById(R.id.btnConfirmOrder).setOnClickListener(v -> {
                onTimeSlotConfirmed(listener, v);
            });
            timeSlotDialog.findViewById(R.id.btnCancelOrder).setOnClickListener(v -> {
                onTimeSlotCancelled(v);
            });

            WindowManager.LayoutParams layoutParams = timeSlotDialog.getWindow().getAttributes();
            // The window is sized to its content instead of the default dialog width.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            timeSlotDialog.getWindow().setAttributes(layoutParams);
            timeSlotDialog.show();
        } else {
            // Without a picked date no dialog is shown.
            AppUtils.showToast(context.getString(R.string.msg_please_select_scedule_date), context);
        }
    }

    public void showTimePicker(Context context, TimeSelectListener listener, int minutesOffset) {
        // The picker opens on startCalendar's time with minutesOffset added to the minute.
        int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = startCalendar.get(Calendar.MINUTE);
        //  prevent to show two TimePickerDialog
        if (timePickerDialog != null && timePickerDialog.isShowing()) return;
        // Each dialog gets its own listener, so callCount counts callbacks for that dialog only.
        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            int callCount = 0;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // below API 21 only the first callback is handled
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.log(tag, "onTimeSetCalled");
                    // Saving the hour and minute lets a later date pick keep this time.
                    ScheduleOrder.this.hourOfDay = hourOfDay;
                    ScheduleOrder.this.minuteOfHour = minute;
                    startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startCalendar.set(Calendar.MINUTE, minute);
                    startCalendar.set(Calendar.SECOND, 0);
                    // Fields are not zero padded, so 9:05 gives 9:5.
                    selectedTime = startCalendar.get(Calendar.HOUR_OF_DAY)
                            + ":" + startCalendar.get(Calendar.MINUTE);
                    if (listener != null) {
                        listener.onTimeSelected(startCalendar);
                    }
                } else {
                    if (callCount == 0) {
                        Logger.log(tag, "onTimeSetCalled");
                        ScheduleOrder.this.hourOfDay = hourOfDay;
                        ScheduleOrder.this.minuteOfHour = minute;
                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                        startCalendar.set(Calendar.SECOND, 0);
                        selectedTime = startCalendar.get(Calendar.HOUR_OF_DAY)
                                + ":" + startCalendar.get(Calendar.MINUTE);
                        if (listener != null) {
                            listener.onTimeSelected(startCalendar);
                        }
                    }
                    callCount++;
                }
                // Every callback, handled or skipped, marks the schedule as not slot based.
                timeSlotSelected = false;
            }
        }, hour, minute + minutesOffset, true);
        timePickerDialog.show();

    }
}
