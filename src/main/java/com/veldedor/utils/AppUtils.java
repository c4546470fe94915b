package com.veldedor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.veldedor.models.datamodels.DayTime;
import com.veldedor.models.datamodels.StoreClosedResult;
import com.veldedor.models.datamodels.StoreTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by the screens: the progress dialog, toasts for server codes, network
 * state and small formatting and checking functions.
 */
public class AppUtils {
    private static final double METERS_PER_KM = 1000.0;
    /**
     * One international mile is exactly 1609.344 metres.
     */
    private static final double METERS_PER_MILE = 1609.344;
    /**
     * Spaces on both sides, so the parts read "A • B".
     */
    private static final String BULLET = " \u2022 ";

    /**
     * The one progress dialog on screen and the screen it belongs to; showing it again for the
     * same screen does nothing, for another screen replaces it.
     */
    private static Dialog progressDialog;
    /**
     * Compared by identity to tell whether a dialog already belongs to a screen.
     */
    private static Context progressDialogOwner;

    public static void showProgressDialog(Context context, boolean isCancelable) {
        // A screen that is closing gets no dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Repeated calls from the same screen keep the one dialog instead of stacking new ones.
        if (progressDialog != null && progressDialog.isShowing() && progressDialogOwner == context) {
            return;
        }
        // A dialog of another screen is closed first, so only one is ever tracked.
        dismissProgressDialog();
        progressDialog = new Dialog(context);
        progressDialogOwner = context;
        // Window features must be requested before content is set, or Android throws.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(context));
        if (progressDialog.getWindow() != null) {
            // Transparent, so only the spinner shows.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(isCancelable);
        // Taps outside never close it. The back key does only when isCancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A dialog whose screen is already destroyed has no window left to remove; it is only
     * forgotten.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()
                && !(progressDialogOwner instanceof Activity && ((Activity) progressDialogOwner).isDestroyed())) {
            progressDialog.dismiss();
        }
        // Cleared every time, so no screen stays referenced after its dialog is gone.
        progressDialog = null;
        progressDialogOwner = null;
    }

    public static void showToast(String message, Context context) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the text of string error_code_CODE (e.g. error_code_503), or error_code_unknown
     * when there is no text for that code.
     */
    public static void showErrorCode(int errorCode, Context context) {
        // e.g. 503 looks up "error_code_503".
        String message = getStringByName(context, "error_code_" + errorCode);
        showToast(message != null ? message : context.getString(R.string.error_code_unknown), context);
    }

    /**
     * Shows the text of string message_code_MESSAGE when the server sent a message code that
     * has one (e.g. message_code_201), otherwise the message as it came.
     */
    public static void showMessageCode(String message, Context context) {
        String text = getStringByName(context, "message_code_" + message);
        showToast(text != null ? text : message, context);
    }

    private static String getStringByName(Context context, String name) {
        // getIdentifier returns 0 when no string has that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // True means connected to a network, which does not prove the server can be reached.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A new random identifier, used as device token and guest cart token.
     */
    public static String generateRandomString() {
        // 32 hex characters: the 36 of a UUID without its 4 hyphens.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static Spanned fromHtml(String html) {
        // The flags overload exists from API 24. Older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, nothing is hidden.
        if (focused != null && manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * A full number with its calling code, e.g. "+919876543210": a plus sign optional, then 8 to
     * 15 digits (the E.164 length); the country code must be known.
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
        if (phoneNumber == null) {
            return false;
        }
        String number = phoneNumber.trim();
        // Only outer blanks are trimmed; inner spaces or dashes fail, e.g. "98765 43210".
        // countryCode is only checked for being non-empty.
        return number.matches("\\+?\\d{8,15}") && !TextUtils.isEmpty(countryCode);
    }

    public static boolean isPositiveNumber(String text) {
        try {
            // null gives false. "NaN" parses, but NaN > 0 is false. "Infinity" gives true.
            return Double.parseDouble(text.trim()) > 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * True for null, empty or only blanks.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean startsWithAny(String text, String[] prefixes) {
        // An empty prefix array gives false. An empty prefix string matches any text.
        if (text == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minutes as hours and minutes, e.g. 35 gives "35 min" and 95.4 gives "1 hr 35 min".
     */
    public static String formatDurationHrMin(double minutes) {
        // Rounded before splitting, so 59.6 gives "1 hr 0 min".
        long total = Math.round(minutes);
        long hours = total / 60;
        long rest = total % 60;
        return hours > 0 ? hours + " hr " + rest + " min" : rest + " min";
    }

    /**
     * 1 gives "1st", 2 "2nd", 3 "3rd", 11 to 13 "11th" to "13th", 22 "22nd".
     */
    public static String getOrdinal(int number) {
        int lastTwo = number % 100;
        // 111 to 113, 211 to 213 and so on also take "th", e.g. 112 gives "112th".
        if (lastTwo >= 11 && lastTwo <= 13) {
            return number + "th";
        }
        switch (number % 10) {
            case 1:
                return number + "st";
            case 2:
                return number + "nd";
            case 3:
                return number + "rd";
            default:
                return number + "th";
        }
    }

    /**
     * Gives a label a rounded background in the app theme colour, ends fully rounded.
     */
    public static void setRoundRectBackground(Context context, View view) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // A 100dp radius is more than half the height of a normal label, which rounds the ends
        // fully.
        background.setCornerRadius(100 * context.getResources().getDisplayMetrics().density);
        background.setColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_theme, null));
        view.setBackground(background);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap-backed drawable gives its own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so they get a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Straight-line distance in kilometres (isKilometre) or miles.
     */
    public static double distanceBetween(LatLng from, LatLng to, boolean isKilometre) {
        float[] results = new float[1];
        // Gives metres on the WGS84 ellipsoid, e.g. 5000 m gives 5.0 km or about 3.107 miles.
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0] / (isKilometre ? METERS_PER_KM : METERS_PER_MILE);
    }

    /**
     * The entry for the language index, or the first entry when the list has none at that index;
     * "" for an empty list.
     */
    public static String getStringAt(List<String> values, int index) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        // An empty entry at the index also falls back to the first, which may itself be empty.
        if (index >= 0 && index < values.size() && !TextUtils.isEmpty(values.get(index))) {
            return values.get(index);
        }
        return values.get(0);
    }

    /**
     * The price level as the currency sign repeated, then the tags in the app language, e.g.
     * rating 2, "$", tags [[Pizza], [Pasta]] gives "$$ • Pizza • Pasta".
     */
    public static String buildBulletList(List<List<String>> tags, int priceRating, String currency, int languageIndex) {
        StringBuilder builder = new StringBuilder();
        // A rating of 0 or less, or a null currency, adds no signs.
        for (int i = 0; i < priceRating && currency != null; i++) {
            builder.append(currency);
        }
        if (tags != null) {
            for (List<String> tag : tags) {
                String name = getStringAt(tag, languageIndex);
                if (!name.isEmpty()) {
                    // A bullet goes only between parts, and empty names are skipped, so no bullet
                    // leads or doubles.
                    builder.append(builder.length() > 0 ? BULLET : "").append(name);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Whether the store is closed at the server time (or at scheduleTime when isScheduleTime),
     * read in the store's time zone, and when it opens next ("Today 9:00", "Mon 9:00", or ""
     * when no opening is found within a week). Opening hours are "H:mm" per week day (0 is
     * Sunday); open full time wins over the open flag, and a slot closing before it opens runs
     * past midnight. The server time is UTC ISO text, e.g. "2024-01-31T10:15:00.000Z".
     */
    public static StoreClosedResult checkStoreClosed(Context context, List<StoreTime> storeTimes, String serverTime,
                                                     String timeZone, boolean isScheduleTime, Calendar scheduleTime) {
        // An empty zone means UTC. An unknown zone ID makes TimeZone fall back to GMT.
        TimeZone zone = TimeZone.getTimeZone(TextUtils.isEmpty(timeZone) ? "UTC" : timeZone);
        Calendar now = Calendar.getInstance(zone);
        if (isScheduleTime && scheduleTime != null) {
            // Only the instant is taken; hour and day are then read in the store's zone.
            now.setTimeInMillis(scheduleTime.getTimeInMillis());
        } else if (!TextUtils.isEmpty(serverTime)) {
            // Without server time, the device's current time is used.
            now.setTimeInMillis(parseServerTime(serverTime));
        }
        // A store with no hours is treated as open.
        if (storeTimes == null || storeTimes.isEmpty()) {
            return new StoreClosedResult(false, "");
        }
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this gives 0 to 6 with 0 Sunday.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        if (isOpenAt(findDay(storeTimes, today), minuteOfDay)
                || isOpenAfterMidnight(findDay(storeTimes, (today + 6) % 7), minuteOfDay)) {
            return new StoreClosedResult(false, "");
        }
        return new StoreClosedResult(true, findReOpenAt(context, storeTimes, now, today, minuteOfDay));
    }

    private static long parseServerTime(String serverTime) {
        // parse reads only the prefix it matches, so a trailing ".000Z" is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(serverTime).getTime();
        } catch (ParseException e) {
            Logger.logException("AppUtils", e);
            // Text that cannot be parsed counts as the device's current time.
            return System.currentTimeMillis();
        }
    }

    private static StoreTime findDay(List<StoreTime> storeTimes, int day) {
        for (StoreTime storeTime : storeTimes) {
            // The first entry for a day wins. A day with no entry counts as closed.
            if (storeTime.getDay() == day) {
                return storeTime;
            }
        }
        return null;
    }

    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        // "9" gives 540 and "9:30" gives 570. Times must be whole numbers as "H" or "H:mm".
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private static boolean isOpenAt(StoreTime storeTime, int minuteOfDay) {
        if (storeTime == null) {
            return false;
        }
        if (storeTime.isStoreOpenFullTime()) {
            return true;
        }
        if (!storeTime.isStoreOpen() || storeTime.getDayTime() == null) {
            return false;
        }
        for (DayTime dayTime : storeTime.getDayTime()) {
            int open = toMinutes(dayTime.getStoreOpenTime());
            int close = toMinutes(dayTime.getStoreCloseTime());
            // When close is not after open, the slot runs from open to midnight, e.g. 20:00 to
            // 2:00 is open at 21:00. The rest falls to isOpenAfterMidnight on the next day.
            if (close > open ? minuteOfDay >= open && minuteOfDay < close : minuteOfDay >= open) {
                return true;
            }
        }
        return false;
    }

    /**
     * A slot of the previous day that closes before it opens (e.g. 20:00 to 2:00) still covers
     * the early hours.
     */
    private static boolean isOpenAfterMidnight(StoreTime previousDay, int minuteOfDay) {
        // A full-time previous day adds nothing here; today's own entry decides.
        if (previousDay == null || !previousDay.isStoreOpen() || previousDay.isStoreOpenFullTime()
                || previousDay.getDayTime() == null) {
            return false;
        }
        for (DayTime dayTime : previousDay.getDayTime()) {
            int open = toMinutes(dayTime.getStoreOpenTime());
            int close = toMinutes(dayTime.getStoreCloseTime());
            // A slot with equal open and close times, e.g. 0:00 to 0:00, never covers the early
            // hours.
            if (close <= open && minuteOfDay < close) {
                return true;
            }
        }
        return false;
    }

    private static String findReOpenAt(Context context, List<StoreTime> storeTimes, Calendar now, int today, int minuteOfDay) {
        // Offset 7 is the same week day next week, so today's slots that have already passed are
        // still found.
        for (int offset = 0; offset <= 7; offset++) {
            StoreTime storeTime = findDay(storeTimes, (today + offset) % 7);
            // && binds before ||: days with no entry, and days neither open nor full-time, are
            // skipped.
            if (storeTime == null || !storeTime.isStoreOpenFullTime() && !storeTime.isStoreOpen()) {
                continue;
            }
            String opening = null;
            if (storeTime.isStoreOpenFullTime()) {
                // A full-time day at offset 0 would already count as open, so only later days give
                // "0:00".
                opening = offset > 0 ? "0:00" : null;
            } else if (storeTime.getDayTime() != null) {
                int earliest = Integer.MAX_VALUE;
                for (DayTime dayTime : storeTime.getDayTime()) {
                    int open = toMinutes(dayTime.getStoreOpenTime());
                    // Today only slots opening after now count. Otherwise the earliest slot wins,
                    // shown as stored, e.g. "9:00".
                    if ((offset > 0 || open > minuteOfDay) && open < earliest) {
                        earliest = open;
                        opening = dayTime.getStoreOpenTime();
                    }
                }
            }
            if (opening != null) {
                if (offset == 0) {
                    return context.getString(R.string.text_today) + " " + opening;
                }
                Calendar day = (Calendar) now.clone();
                day.add(Calendar.DATE, offset);
                // The short day name in the device language, e.g. "Mon". The clone keeps the
                // store's zone.
                return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + " " + opening;
            }
        }
        return "";
    }
}
