/*
 * Tests the delivery location screen, where moving the map, searching a place or choosing a saved
 * address sets the delivery city and loads its stores into the shared CurrentBooking. It also
 * tests ScheduleOrder's date and time-slot pickers. Each test instance replaces the booking
 * singleton through its field initializer, and setUp then starts and resets the backend and grants
 * location. Map moves are simulated with performCameraDrag on the GoogleMap taken from the
 * screen's MapView. Results are awaited by idling until the booking or a view changes, and pickers
 * are driven through their dialogs' positive buttons.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldedor.models.datamodels.StoreTime;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.persistentroomdata.address.AddressEntity;
import com.veldedor.utils.ScheduleOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryLocationActivityTest {
    /**
     * Package-visible so other tests can reuse the point; SPRINGFIELD_ID is the city id the
     * backend gives it.
     */
    static final LatLng SPRINGFIELD = new LatLng(40.7128, -74.0060);
    static final String SPRINGFIELD_ID = "5f1000000000000000000001";

    /**
     * JUnit builds a new instance for each test method, so this initializer gives every test an
     * empty booking before setUp runs.
     */
    private final CurrentBooking booking = freshBooking();

    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
        // Grants location so the screen can go ahead with its map and position.
        AppTestSupport.grantLocation();
    }

    @Test
    public void movingTheMapLoadsItsCityAndDoneOpensHome() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        // The drag leads to a reverse geocode and a city lookup; a non-empty store list shows the
        // whole chain has finished.
        mapOf(screen).performCameraDrag(SPRINGFIELD);
        assertTrue(AppTestSupport.idleUntil(() -> !booking.getDeliveryStoreList().isEmpty()));

        String address = ((TextView) screen.findViewById(R.id.acDeliveryAddress)).getText().toString();
        // The address is the failure message; only its ending is fixed, since the street part
        // comes from the geocoder.
        assertTrue(address, address.endsWith("Springfield, NY 10007, United States"));
        assertEquals(address, booking.getCurrentAddress());
        assertEquals(SPRINGFIELD_ID, booking.getBookCityId());
        assertEquals("$", booking.getCurrency());
        assertEquals("America/New_York", booking.getTimeZone());
        // Only presence is checked, because the server's time changes from run to run.
        assertFalse(booking.getServerTime().isEmpty());
        assertEquals("Food", booking.getDeliveryStoreList().get(0).getDeliveryName());
        assertEquals(3, booking.getDeliveryStoreList().size());
        assertEquals(2, booking.getAds().size());
        assertEquals("US", booking.getCountryCode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDeliveryOrder).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoDeliveryFound).getVisibility());
        assertFalse(booking.isFutureOrder());

        screen.findViewById(R.id.btnDone).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // When the screen is the task root, Done starts Home as a new task; the scheduled-order
        // test shows that otherwise it finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void searchingAPlaceMovesThereAndKeepsThePickedText() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        AutoCompleteTextView input = screen.findViewById(R.id.acDeliveryAddress);
        input.requestFocus();
        // Typing starts the suggestion filter; the wait ends when suggestions arrive, and this
        // text has exactly one match.
        input.setText("riverside mall");
        assertTrue(AppTestSupport.idleUntil(() -> input.getAdapter().getCount() > 0));
        assertEquals(1, input.getAdapter().getCount());

        // Picking the suggestion, as the drop-down does: its text replaces the input, then the click.
        Object suggestion = input.getAdapter().getItem(0);
        // The false argument of AutoCompleteTextView.setText skips filtering, so the picked text
        // does not open the suggestions again.
        input.setText(((Filterable) input.getAdapter()).getFilter().convertResultToString(suggestion), false);
        // The listener is called directly with position 0, the only suggestion; the parent and
        // view arguments are null.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        String picked = "Riverside Mall, 300 River Road, Riverside";
        assertEquals(picked, input.getText().toString());
        assertTrue(AppTestSupport.idleUntil(() -> "Riverside".equals(booking.getCurrentCity())
                && !booking.getDeliveryStoreList().isEmpty()));
        // Extra idle time after the city loads, so a late update of the field would show up; the
        // field must still hold the picked text and not a geocoded one.
        AppTestSupport.idleFor(300);

        assertEquals("5f1000000000000000000002", booking.getBookCityId());
        assertEquals(picked, input.getText().toString());
        assertEquals(picked, booking.getCurrentAddress());
        LatLng target = mapOf(screen).getCameraPosition().target;
        // A tolerance of 0.01 degrees, since the camera moves to the place's coordinates and not
        // to a fixed value.
        assertEquals(40.76, target.latitude, 0.01);
        assertEquals(-73.98, target.longitude, 0.01);
    }

    @Test
    public void aSavedAddressMovesTheMapThere() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        // This toolbar icon opens the saved-address list for a result, with "address" true.
        screen.findViewById(R.id.ivToolbarRightIcon2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FavouriteAddressActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("address", false));

        AddressEntity saved = new AddressEntity();
        saved.setLatitude("40.7580");
        saved.setLongitude("-73.9855");
        // The saved entity stores latitude and longitude as strings, and the screen moves to them.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("address", saved));
        assertTrue(AppTestSupport.idleUntil(() -> "Riverside".equals(booking.getCurrentCity())
                && !booking.getDeliveryStoreList().isEmpty()));
        // The camera lands exactly on the saved latitude, to within 1e-6.
        assertEquals(40.7580, mapOf(screen).getCameraPosition().target.latitude, 1e-6);
        assertTrue(booking.getCurrentAddress().contains("Riverside"));
    }

    @Test
    public void aPointNoCityServesShowsTheServerMessage() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        // A point no city serves: the server's error shows as a toast, Done is hidden and no
        // stores or city id are kept.
        mapOf(screen).performCameraDrag(new LatLng(40.90, -74.0060));
        assertTrue(AppTestSupport.idleUntil(() -> screen.findViewById(R.id.tvNoDeliveryFound).getVisibility() == View.VISIBLE));

        assertEquals(screen.getString(R.string.error_code_507), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDone).getVisibility());
        assertTrue(booking.getDeliveryStoreList().isEmpty());
        // The city id is reset to an empty string, not left at an earlier value.
        assertEquals("", booking.getBookCityId());

        // Far from every city the geocoder finds nothing: the progress dialog must not stay up.
        mapOf(screen).performCameraDrag(new LatLng(48.85, 2.35));
        // There is no result to wait for, so the looper idles for a fixed time before checking the
        // dialog.
        AppTestSupport.idleFor(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scheduledOrderNeedsDateAndTimeAndReturnsToTheCaller() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        // Marked as not the task root, so Done finishes back to the caller instead of starting
        // Home.
        shadowOf(screen).setIsTaskRoot(false);
        mapOf(screen).performCameraDrag(SPRINGFIELD);
        assertTrue(AppTestSupport.idleUntil(() -> !booking.getDeliveryStoreList().isEmpty()));

        // Ticking the schedule box shows the date row, and Done then refuses until a date is
        // chosen.
        screen.findViewById(R.id.cbScheduleOrder).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llScheduleDate).getVisibility());
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(screen.getString(R.string.msg_plz_select_schedule_date_first), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Two days ahead; the %tF format gives the year-month-day form the date field shows.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        screen.findViewById(R.id.tvScheduleDate).performClick();
        pickDate((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
        String date = String.format(Locale.US, "%tF", day);
        assertEquals(date, ((TextView) screen.findViewById(R.id.tvScheduleDate)).getText().toString());
        screen.findViewById(R.id.tvScheduleTime).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the time listener that the OK button posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14:30", ((TextView) screen.findViewById(R.id.tvScheduleTime)).getText().toString());

        screen.findViewById(R.id.btnDone).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(booking.isFutureOrder());
        assertEquals(date, booking.getSchedule().getSelectedDate());
        // The start is read in the booking's time zone, which came from the city; 14:30 picked on
        // the device maps to hour 14 there.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        start.setTimeInMillis(booking.getSchedule().getStartTimeMillis());
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));

        // ASAP again drops the schedule.
        screen.findViewById(R.id.cbAsps).performClick();
        assertFalse(booking.isFutureOrder());
        assertEquals(View.GONE, screen.findViewById(R.id.llScheduleDate).getVisibility());
    }

    @Test
    public void timeSlotsFollowTheStoreHoursOfThePickedDay() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        // Built on its own with a time zone; the screen only serves as the context for the
        // dialogs.
        ScheduleOrder schedule = new ScheduleOrder("America/New_York");
        // Gson reads this lenient form with unquoted names and single quotes. The day in 3 days
        // has two periods, the day in 4 is open all day, and the day in 5 is absent.
        List<StoreTime> hours = new Gson().fromJson("[{day:" + weekdayIn(3) + ", is_store_open:true, is_store_open_full_time:false,"
                + " day_time:[{store_open_time:'9:00', store_close_time:'12:00'},"
                + "{store_open_time:'13:00', store_close_time:'17:30'}]},"
                + "{day:" + weekdayIn(4) + ", is_store_open:true, is_store_open_full_time:true, day_time:[]}]",
                new TypeToken<List<StoreTime>>() { }.getType());
        // A one-element array, so the lambda can store the selected time.
        String[] time = new String[1];

        // Called before any date is chosen, so only a toast appears.
        schedule.showTimeSlotPicker(screen, calendar -> time[0] = schedule.getSelectedTime(), hours);
        assertEquals(screen.getString(R.string.msg_please_select_scedule_date), ShadowToast.getTextOfLatestToast());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // The null listener and true flag are passed as they stand; only the picked date matters
        // here.
        schedule.showDatePicker(screen, null, true);
        pickDate((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
        schedule.showTimeSlotPicker(screen, calendar -> time[0] = schedule.getSelectedTime(), hours);
        Dialog slots = ShadowDialog.getLatestDialog();
        RecyclerView list = slots.findViewById(R.id.rcvTimeSlotPicker);
        // A fixed measure and layout make the RecyclerView create its rows, otherwise
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        // One slot for each opening period of that weekday.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTimeSlot);
        assertEquals("13:00 - 17:30", second.getText().toString());
        second.performClick();
        slots.findViewById(R.id.btnConfirmOrder).performClick();
        assertFalse(slots.isShowing());
        assertEquals("13:00 - 17:30", time[0]);
        assertTrue(schedule.isTimeSelected());
        // 13:00 to 17:30 is 4.5 h, which is 16,200,000 ms between start and end.
        assertEquals(4.5 * 3600000, schedule.getEndTimeMillis() - schedule.getStartTimeMillis(), 0);

        // Open all day: 24 hourly slots. No hours that weekday: no slot, and Confirm keeps the dialog.
        day.add(Calendar.DAY_OF_MONTH, 1);
        schedule.showDatePicker(screen, null, true);
        pickDate((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
        schedule.showTimeSlotPicker(screen, null, hours);
        // An all-day store gives one slot per hour, 0:00 to 23:00.
        assertEquals(24, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvTimeSlotPicker)).getAdapter().getItemCount());
        // Cancel closes this picker before the next day is tried.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelOrder).performClick();
        day.add(Calendar.DAY_OF_MONTH, 1);
        schedule.showDatePicker(screen, null, true);
        pickDate((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
        schedule.showTimeSlotPicker(screen, null, hours);
        Dialog none = ShadowDialog.getLatestDialog();
        // The day in 5 has no entry in the hours, so the list is empty.
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rcvTimeSlotPicker)).getAdapter().getItemCount());
        none.findViewById(R.id.btnConfirmOrder).performClick();
        assertTrue(none.isShowing());
    }

    @Test
    public void theLastHourlySlotEndsAnHourLaterAndNowIsNotAhead() {
        DeliveryLocationActivity screen = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        ScheduleOrder schedule = new ScheduleOrder("America/New_York");
        // Before any date or slot is picked, the schedule does not count as 30 minutes ahead.
        assertFalse(schedule.isAtLeastMinutesAhead(30));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        schedule.showDatePicker(screen, null, true);
        pickDate((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
        // Without is_store_open, the all-day flag alone still gives the 24 hourly slots, as the
        // pick of slot 23 below relies on.
        schedule.showTimeSlotPicker(screen, null, new Gson().fromJson("[{day:" + weekdayIn(1)
                + ", is_store_open_full_time:true, day_time:[]}]", new TypeToken<List<StoreTime>>() { }.getType()));
        Dialog slots = ShadowDialog.getLatestDialog();
        RecyclerView list = slots.findViewById(R.id.rcvTimeSlotPicker);
        // Scrolling first puts the last slot inside the 1200-pixel layout, so its holder exists.
        list.scrollToPosition(23);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        list.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.tvTimeSlot).performClick();
        slots.findViewById(R.id.btnConfirmOrder).performClick();
        // The last slot ends at 00:00, not on the same day.
        assertEquals("23:00 - 00:00", schedule.getSelectedTime());
        // That end is exactly one hour after the start: midnight of the next day, not of the
        // picked one.
        assertEquals(3600000L, schedule.getEndTimeMillis() - schedule.getStartTimeMillis());
        // Tomorrow at 23:00 is more than 30 minutes away.
        assertTrue(schedule.isAtLeastMinutesAhead(30));
    }

    /** The weekday (Sunday 0) of the day that many days from now, as store hours name it. */
    private static int weekdayIn(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Calendar numbers Sunday as 1, so subtracting 1 gives Sunday 0; for example, Wednesday's
        // 4 becomes 3.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static void pickDate(DatePickerDialog dialog, Calendar day) {
        assertNotNull(dialog);
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK applies the date; idling then runs the posted date callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getMapAsync reports through a callback, so the map is caught in an array and the looper
     * idles until it arrives.
     */
    static GoogleMap mapOf(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        assertTrue(AppTestSupport.idleUntil(() -> map[0] != null));
        return map[0];
    }

    /** The booking is one per process; each test starts from an empty one, as a fresh start does. */
    static CurrentBooking freshBooking() {
        try {
            // Clears the private static instance field by reflection, counting on getInstance to
            // build a new booking when it is null.
            Field instance = CurrentBooking.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Fails the test setup if the field cannot be reached, for example after a rename.
            throw new IllegalStateException(e);
        }
        return CurrentBooking.getInstance();
    }
}
