/*
 * Tests the home screen. Covered are the category and ad lists, login prompts for a guest, the
 * location prompt on an empty home, bottom navigation, the user menu with logout, a view rebuilt
 * after detach and attach, and a stores fragment with no current point or network. Most tests
 * first call loadSpringfield, which fetches the delivery categories for a Springfield point and
 * parses them into the shared booking, as the location screen would. HomeActivity then finds
 * categories when it is built. tap() sends a real down and up touch pair at a row's centre through
 * the list, rather than calling performClick on the row.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daba.users.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.fragment.StoresFragment;
import com.veldedor.models.datamodels.Deliveries;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.responsemodels.DeliveryStoreResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ConnectionChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeActivityTest {
    /**
     * Stored as the current address by loadSpringfield; the title shows it after the ASAP label.
     */
    private static final String ADDRESS = "12 Main Street, Springfield";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * freshBooking result. The tests write location and categories into it.
     */
    private final CurrentBooking booking = DeliveryLocationActivityTest.freshBooking();
    private final ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        AppTestSupport.backend();
        BackendServer.reset();
        // Location permission is granted before any activity is built.
        AppTestSupport.grantLocation();
    }

    @Test
    public void categoriesAndAdsShowAndOpenTheirScreens() throws Exception {
        loadSpringfield();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With a location already loaded, home does not redirect to the location screen on start,
        // unlike the empty-home test.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.text_ASAP) + " " + ADDRESS, home.titleView.getText().toString());
        RecyclerView list = home.findViewById(R.id.rcvDeliveryStore);
        List<String> texts = AppTestSupport.visibleTexts(list);
        // Passing the visible texts as the message shows what was on screen if a category or the
        // ad is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Food", "Grocery", "Courier",
                "Two large pizzas for the price of one on Tuesdays")));

        // Position 2 is Grocery. Opening it also stores that category's id as the booking's
        // selected delivery id.
        tap(list, 2);
        Intent stores = shadowOf(home).getNextStartedActivity();
        assertEquals(StoresActivity.class.getName(), stores.getComponent().getClassName());
        Deliveries grocery = stores.getParcelableExtra("delivery_store");
        assertEquals("Grocery", grocery.getDeliveryName());
        assertEquals(grocery.getId(), booking.getSelectedDeliveryId());

        // The ads carousel is a RecyclerView nested in row 0. Its first ad opens the first store
        // at index 0, open, priced in "$", and with group orders off.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcvAds), 0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreProductActivity.class.getName(), store.getComponent().getClassName());
        Store selected = store.getParcelableExtra("selected_store");
        assertEquals("5f4000000000000000000001", selected.getId());
        assertFalse(selected.isStoreClosed());
        assertEquals("$", selected.getCurrency());
        assertEquals(0, store.getIntExtra("STORE_INDEX", -1));
        assertFalse(store.getBooleanExtra("is_store_can_create_group", true));

        home.findViewById(R.id.ivToolbarRightIcon3).performClick();
        assertEquals(DeliveryLocationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void courierAsksAGuestToLogInFirst() throws Exception {
        loadSpringfield();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rcvDeliveryStore);

        // A guest tapping Courier at position 3 gets a toast and a login started for result with
        // request code 16.
        tap(list, 3);
        assertEquals(home.getString(R.string.text_need_login_for_courier), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(16, login.requestCode);
        // The same start stands in the list of started activities, which nextStarted reads below.
        assertEquals(login.intent, shadowOf(home).getNextStartedActivity());

        // After a real login, a RESULT_OK for that request goes straight on to
        // CourierOrderActivity. A later tap on Courier opens it with no login step.
        logIn();
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(CourierOrderActivity.class.getName(),
                AppTestSupport.nextStarted(home).getComponent().getClassName());
        tap(home.findViewById(R.id.rcvDeliveryStore), 3);
        assertEquals(CourierOrderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyHomeAsksForALocationAndShowsItOnReturn() throws Exception {
        // With no category list loaded, home at once starts the location screen and shows the
        // empty image.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(DeliveryLocationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivEmpty).getVisibility());

        loadSpringfield();
        // The return from the location screen is simulated by a stop and restart cycle. After it,
        // home must pick up the categories and address now in the booking.
        controller.pause().stop().restart().start().resume();
        AppTestSupport.idleFor(100);
        assertEquals(View.GONE, home.findViewById(R.id.ivEmpty).getVisibility());
        assertEquals(home.getString(R.string.text_ASAP) + " " + ADDRESS, home.titleView.getText().toString());
        assertTrue(AppTestSupport.visibleTexts(home.findViewById(R.id.rcvDeliveryStore)).contains("Food"));
    }

    @Test
    public void userTabAsksAGuestToLogInThenShowsTheMenuAndACategoryListsTheCityStores() throws Exception {
        loadSpringfield();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView navigation = home.findViewById(R.id.bottomNavigation);

        // A guest choosing the user tab gets the login screen for result, and the navigation
        // selection stays on home until the login succeeds.
        home.findViewById(R.id.action_user).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(16, login.requestCode);
        assertEquals(R.id.action_home, navigation.getSelectedItemId());

        // Runs the real login screen on the same intent, naming home as its caller so it finishes
        // with a result. The test then waits for it to finish before handing RESULT_OK back to
        // home.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        shadowOf(loginScreen).setCallingActivity(home.getComponentName());
        LoginActivityTest.enter(loginScreen, "demo@shop.example", "demo1234");
        assertTrue(AppTestSupport.idleUntil(loginScreen::isFinishing));
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        // A successful login switches the navigation to the user tab, with the user title and the
        // app version line.
        assertTrue(AppTestSupport.idleUntil(() -> navigation.getSelectedItemId() == R.id.action_user));
        assertEquals(home.getString(R.string.text_user), home.titleView.getText().toString());
        assertEquals(home.getString(R.string.text_app_version) + " 1.0",
                ((TextView) home.findViewById(R.id.tvAppVersion)).getText().toString());

        home.findViewById(R.id.action_home).performClick();
        AppTestSupport.idleFor(100);
        assertEquals(R.id.action_home, navigation.getSelectedItemId());
        assertTrue(AppTestSupport.visibleTexts(home.findViewById(R.id.rcvDeliveryStore)).contains("Food"));
        // Position 1 is Food. Its StoresActivity is launched from the started intent and must list
        // Tony's once the stores load.
        tap(home.findViewById(R.id.rcvDeliveryStore), 1);
        StoresActivity stores = AppTestSupport.<StoresActivity>launch(shadowOf(home).getNextStartedActivity()).get();
        assertTrue(AppTestSupport.idleUntil(() -> StoresActivityTest.names(stores).contains("Tony's Pizzeria")));
    }

    @Test
    public void ordersItemOpensTheOrdersOfALoggedInUser() throws Exception {
        loadSpringfield();
        // A logged-in user with one placed order sees exactly that order, first text Tony's, in
        // the current orders list.
        OrdersActivityTest.logIn();
        OrdersActivityTest.placeStoreOrder(OrdersActivityTest.TONYS, OrdersActivityTest.MARGHERITA, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_orders).performClick();
        OrdersActivity orders = AppTestSupport.<OrdersActivity>launch(shadowOf(home).getNextStartedActivity()).get();
        RecyclerView list = orders.findViewById(R.id.rcvCurrentOrder);
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() == 1));
        assertEquals("Tony's Pizzeria", AppTestSupport.visibleTexts(list.getChildAt(0)).get(0));
    }

    @Test
    public void userMenuRowsOpenTheirScreensAndLogOut() throws Exception {
        loadSpringfield();
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_user).performClick();
        AppTestSupport.idleFor(100);
        RecyclerView rows = home.findViewById(R.id.rcvUserMenu);
        // The user menu has 11 rows, and the row at position 10 is hidden.
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(10).itemView.getVisibility());

        // Rows 0 to 8 open these screens in this order. The payment and document screens get their
        // flag extras as false, which the true defaults prove were set.
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, DocumentActivity.class,
                ReferralShareActivity.class, SettingActivity.class, FavouriteStoreActivity.class,
                FavouriteAddressActivity.class, NotificationActivity.class, HelpActivity.class};
        for (int row = 0; row < screens.length; row++) {
            tap(rows, row);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals("row " + row, screens[row].getName(), next.getComponent().getClassName());
            if (row == 1) {
                assertFalse(next.getBooleanExtra("PAYMENT_ACTIVITY", true));
            } else if (row == 2) {
                assertFalse(next.getBooleanExtra("DOCUMENT_ACTIVITY", true));
            }
        }

        // Row 9 asks for confirmation in a ConfirmDialog. The right button logs out and starts the
        // login screen.
        tap(rows, 9);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        Intent next = AppTestSupport.nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs.getUserId());
    }

    @Test
    public void categoriesStillOpenWhenTheHomeViewIsMadeAgain() throws Exception {
        loadSpringfield();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.flHomeContainer);
        // Detaching and attaching the home fragment rebuilds its view, and a category tap on the
        // rebuilt list must still open the stores screen.
        home.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        AppTestSupport.idleFor(100);
        tap(home.findViewById(R.id.rcvDeliveryStore), 2);
        assertEquals(StoresActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storesFragmentOpensWithoutACurrentPointOrNetworkAndDropsALateReply() throws Exception {
        loadSpringfield();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle arguments = new Bundle();
        // The first category from the booking is passed to each StoresFragment.
        arguments.putParcelable("delivery_store", booking.getDeliveryStoreList().get(0));
        // left before the store list comes
        StoresFragment left = new StoresFragment();
        left.setArguments(arguments);
        // This fragment is removed straight after it is added, and the long idle lets its store
        // request finish while it is gone. The test fails here if that late reply reaches the
        // removed fragment and throws.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.flHomeContainer, left).commitNow();
        home.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        AppTestSupport.idleFor(1000);

        // With no current point and the client pointed at an address where no backend listens, the
        // request fails. The refresh spinner must still stop.
        booking.setCurrentLatLng(null);
        AppTestSupport.serverAt("http://127.0.0.1:1");
        try {
            StoresFragment stores = new StoresFragment();
            stores.setArguments(arguments);
            home.getSupportFragmentManager().beginTransaction().replace(R.id.flHomeContainer, stores).commitNow();
            SwipeRefreshLayout refresh = stores.getView().findViewById(R.id.srlSelectedStore);
            assertTrue(AppTestSupport.idleUntil(() -> !refresh.isRefreshing()));
        } finally {
            // Restores the default server in finally, so a failed assertion does not leave later
            // tests without a backend.
            AppTestSupport.serverAt(null);
        }
    }

    /** A tap in the middle of the row at that adapter position, as a finger makes it. */
    static void tap(RecyclerView list, int position) {
        // The row must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and this throws. The screen sizes in @Config give the tested rows room.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's left and top are relative to the list, so the centre point is in the list's
        // own coordinates, which dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the pair reads as a short
        // tap, not a move or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds a Retrofit ApiInterface for the synchronous calls in the helpers below.
     */
    private static ApiInterface api() {
        return ApiClient.getRetrofit().create(ApiInterface.class);
    }

    /** The delivery location screen's result for a point in Springfield (see its own test). */
    private void loadSpringfield() throws Exception {
        // Sends the current user id and token from ConnectionChecker, whether or not a test has
        // logged in yet.
        JSONObject request = new JSONObject().put("latitude", 40.7128).put("longitude", -74.0060)
                .put("city1", "Springfield").put("country", "United States").put("country_code", "US")
                .put("user_id", prefs.getUserId()).put("server_token", prefs.getServerToken());
        Response<DeliveryStoreResponse> response = api().getDeliveryStoreList(ApiClient.jsonObjectToRequestBody(request)).execute();
        // The parse must succeed before the address, point and city are set. Together these make
        // the booking look as if a location was chosen.
        assertTrue(CurrencyFormatter.getInstance().parseDeliveryStore(response));
        booking.setCurrentAddress(ADDRESS);
        booking.setCurrentLatLng(DeliveryLocationActivityTest.SPRINGFIELD);
        booking.setCurrentCity("Springfield");
    }

    /** The demo user's login, stored as the login screen stores it. */
    private void logIn() throws Exception {
        // Logs in with the demo credentials, sending the stored cart token with the request.
        JSONObject request = new JSONObject().put("email", "demo@shop.example").put("password", "demo1234")
                .put("login_by", "manual").put("social_id", "").put("device_type", "android")
                .put("cart_unique_token", prefs.getCartUniqueToken());
        Response<UserDataResponse> response = api().login(ApiClient.jsonObjectToRequestBody(request)).execute();
        // The formatter gets the application context before it parses the login reply, and the
        // parse must report success.
        CurrencyFormatter.getInstance().setContext(RuntimeEnvironment.getApplication());
        assertTrue(CurrencyFormatter.getInstance().parseUserData(response));
    }
}
