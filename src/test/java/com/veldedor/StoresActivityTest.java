/*
 * Tests the store list for one delivery category under Robolectric against BackendServer. logIn()
 * and springfieldFood() call the API through Retrofit and hand the answers to CurrencyFormatter's
 * parsers, which fill the shared CurrentBooking. openStores() then launches StoresActivity with
 * the Food category and waits for both stores. names(), rows() and row() read rows by their
 * tvStoreName text, so they see only rows the list has laid out. The tests cover row content, the
 * three search modes, filters, favourites, the map and stores without a location.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.veldedor.component.TagView;
import com.veldedor.models.datamodels.Deliveries;
import com.veldedor.models.datamodels.Store;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StoresActivityTest {
    static final String TONY = "Tony's Pizzeria";
    static final String GREEN = "Green Bowl";

    @Before
    public void setUp() {
        // The backend is started before the reset, so each test begins from the same seeded
        // stores, including any location fields an earlier test cleared.
        AppTestSupport.backend();
        BackendServer.reset();
    }

    /** The demo user logs in, as the login screen's parser stores the answer. */
    static void logIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectionChecker.getInstance(app);
        CurrencyFormatter.getInstance().setContext(app);
        JSONObject json = new JSONObject().put("email", "demo@shop.example").put("password", "demo1234");
        // parseUserData reports whether it stored the login answer; a false result fails the test
        // here.
        assertTrue(CurrencyFormatter.getInstance().parseUserData(ApiClient.getRetrofit().create(ApiInterface.class)
                .login(ApiClient.jsonObjectToRequestBody(json)).execute()));
    }

    /** The delivery location is set in Springfield at (lat, lng); returns the Food category as Home lists it. */
    static Deliveries springfieldFood(double lat, double lng) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectionChecker.getInstance(app);
        CurrencyFormatter.getInstance().setContext(app);
        CurrentBooking booking = CurrentBooking.getInstance();
        // The schedule and favourites live in the CurrentBooking singleton, so they are cleared of
        // anything earlier tests left.
        booking.setSchedule(null);
        booking.getFavourite().clear();
        // The list is always requested at the same Springfield point; only the current location
        // set afterwards takes lat and lng, and the distance filter measures from that.
        JSONObject json = new JSONObject().put("latitude", 40.7128).put("longitude", -74.0060).put("city1", "Springfield");
        assertTrue(CurrencyFormatter.getInstance().parseDeliveryStore(ApiClient.getRetrofit().create(ApiInterface.class)
                .getDeliveryStoreList(ApiClient.jsonObjectToRequestBody(json)).execute()));
        booking.setCurrentLatLng(new LatLng(lat, lng));
        // Food is taken as the first category of the parsed list.
        return booking.getDeliveryStoreList().get(0);
    }

    static StoresActivity openStores(Deliveries delivery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoresActivity.class)
                .putExtra("delivery_store", delivery);
        StoresActivity stores = Robolectric.buildActivity(StoresActivity.class, intent).setup().get();
        // Both seeded stores must appear before any test goes on.
        assertTrue(AppTestSupport.idleUntil(() -> names(stores).size() == 2));
        return stores;
    }

    /** The store rows shown, by store name. */
    static List<String> names(Activity activity) {
        return names((RecyclerView) activity.findViewById(R.id.rcvStore));
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.tvStoreName)).getText().toString());
        }
        return names;
    }

    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that contain a store name view count as store rows; other children of
            // the list are left out.
            if (list.getChildAt(i).findViewById(R.id.tvStoreName) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rcvStore);
        // A name that is not shown gives index -1, and get(-1) then throws instead of returning
        // null.
        return rows(list).get(names(list).indexOf(name));
    }

    private static void showsOnly(Activity activity, String... names) {
        // The list is compared in order, so the stores must appear exactly as given; with no names
        // it waits for an empty list.
        assertTrue(AppTestSupport.idleUntil(() -> names(activity).equals(Arrays.asList(names))));
    }

    @Test
    public void storesOfACategoryShowOpeningPriceTagsTimeAndRatingUnderTheAds() throws Exception {
        StoresActivity stores = openStores(springfieldFood(40.7128, -74.0060));

        assertEquals("Food", stores.titleView.getText().toString());
        assertEquals(Arrays.asList(TONY, GREEN), names(stores));
        List<String> tony = AppTestSupport.visibleTexts(row(stores, TONY));
        // The second line joins the price level and the tags with a bullet.
        assertEquals(Arrays.asList(TONY, "$$ \u2022 Pizza \u2022 Italian", "25 - 40 mins", "4.5", "(12)"), tony);
        // Green Bowl opens 8:00-20:00 New York time, Monday to Saturday
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        // At 19:59 on a Monday in New York the store counts as open; at 20:00, or at any time on a
        // Sunday, it counts as closed.
        boolean open = now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                && now.get(Calendar.HOUR_OF_DAY) >= 8 && now.get(Calendar.HOUR_OF_DAY) < 20;
        View green = row(stores, GREEN);
        assertEquals(open ? View.GONE : View.VISIBLE, green.findViewById(R.id.llStoreClosed).getVisibility());
        if (!open) {
            assertEquals("Closed", ((TextView) green.findViewById(R.id.tvTag)).getText().toString());
        }
        // guests have no heart
        assertEquals(View.GONE, row(stores, TONY).findViewById(R.id.ivFavourites).getVisibility());
        // The delivery address bar is shown, and the empty-list picture stays hidden while stores
        // are listed.
        assertEquals(View.VISIBLE, stores.findViewById(R.id.llDeliveryAddress).getVisibility());
        assertEquals(View.GONE, stores.findViewById(R.id.ivEmpty).getVisibility());

        // the ads header: the first ad's caption; tapping the ad opens its store
        RecyclerView ads = stores.findViewById(R.id.rcvAds);
        assertEquals("Two large pizzas for the price of one on Tuesdays",
                ((TextView) stores.findViewById(R.id.tvAdds)).getText().toString());
        // Sends a touch to the ads list itself, which then routes it to the ad row at that point.
        tap(ads, ads.getChildAt(0));
        Intent next = AppTestSupport.nextStarted(stores);
        assertEquals(StoreProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TONY, next.<Store>getParcelableExtra("selected_store").getName());
        // The ad opens its store with index 0 as the store's position.
        assertEquals(0, next.getIntExtra("STORE_INDEX", -1));
    }

    private static void tap(View parent, View child) {
        // The centre of the child in the parent's coordinates, from its left and top edges plus
        // half its size; the up event follows the down by 50 ms.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void searchByStoreItemOrTagAndOpenAStoreWithTheItemSearch() throws Exception {
        StoresActivity stores = openStores(springfieldFood(40.7128, -74.0060));
        TextView search = stores.findViewById(R.id.etStoreSearch);

        search.setText("green");
        showsOnly(stores, GREEN);
        // By default the search matches store names; the item button changes the hint and searches
        // the stores' items, and the tag button searches their tags.
        stores.findViewById(R.id.btnItem).performClick();
        assertEquals("Search by Item", search.getHint().toString());
        search.setText("pepper");
        showsOnly(stores, TONY);
        stores.findViewById(R.id.btnTag).performClick();
        search.setText("salad");
        showsOnly(stores, GREEN);
        // Tapping this icon clears the search, so both stores return.
        stores.findViewById(R.id.ivClearDeliveryAddressTextMap).performClick();
        showsOnly(stores, TONY, GREEN);

        stores.findViewById(R.id.btnItem).performClick();
        search.setText("pepper");
        showsOnly(stores, TONY);
        row(stores, TONY).performClick();
        Intent next = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5f4000000000000000000001", next.<Store>getParcelableExtra("selected_store").getId());
        // An item search passes its text to the menu as filter, and the store opens with groups
        // off.
        assertEquals("pepper", next.getStringExtra("filter"));
        assertEquals(0, next.getIntExtra("STORE_INDEX", -1));
        assertFalse(next.getBooleanExtra("is_store_can_create_group", true));
    }

    @Test
    public void aSecondSearchChangesTheListOnlyWhenItsResultIsShown() throws Exception {
        StoresActivity stores = openStores(springfieldFood(40.7128, -74.0060));
        TextView search = stores.findViewById(R.id.etStoreSearch);
        search.setText("green");
        showsOnly(stores, GREEN);
        RecyclerView.Adapter<?> list = ((RecyclerView) stores.findViewById(R.id.rcvStore)).getAdapter();
        int shown = list.getItemCount();
        AppTestSupport.runFilteringStep(((com.veldedor.adapter.StoreAdapter)
                org.robolectric.util.ReflectionHelpers.getField(stores, "storeAdapter")).getFilter(), "greens");
        assertEquals(shown, list.getItemCount());
        search.setText("greens");
        // Nothing matches greens, so the list ends empty.
        showsOnly(stores);
    }

    @Test
    public void filtersByPriceTagTimeAndDistanceAndResetReloads() throws Exception {
        // 4.85 km from Tony's, 5.25 km from Green Bowl
        StoresActivity stores = openStores(springfieldFood(40.74345, -73.96307));
        View panel = stores.findViewById(R.id.llSoreFilter);
        assertEquals("$", ((TextView) stores.findViewById(R.id.btnPriceOne)).getText().toString());

        stores.rightIcon2.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The third price level leaves only Green Bowl.
        stores.findViewById(R.id.btnPriceThree).performClick();
        stores.findViewById(R.id.btnApplyFilter).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        showsOnly(stores, GREEN);

        stores.rightIcon2.performClick();
        // Each reset shows both stores again, so every filter below is checked alone.
        stores.findViewById(R.id.btnResetFilter).performClick();
        showsOnly(stores, TONY, GREEN);
        TagView tags = stores.findViewById(R.id.tag_group);
        // The first tag offered is Pizza, and choosing it keeps only Tony's.
        assertEquals("Pizza", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        stores.findViewById(R.id.btnApplyFilter).performClick();
        showsOnly(stores, TONY);

        stores.rightIcon2.performClick();
        stores.findViewById(R.id.btnResetFilter).performClick();
        showsOnly(stores, TONY, GREEN);
        // The first time range keeps only Green Bowl, so Tony's 25 to 40 minutes falls outside it.
        stores.findViewById(R.id.btnTimeOne).performClick();
        stores.findViewById(R.id.btnApplyFilter).performClick();
        showsOnly(stores, GREEN);

        stores.rightIcon2.performClick();
        stores.findViewById(R.id.btnResetFilter).performClick();
        showsOnly(stores, TONY, GREEN);
        // The first distance range keeps Tony's at 4.85 km and drops Green Bowl at 5.25 km, so its
        // limit lies between the two.
        stores.findViewById(R.id.btnDistanceOne).performClick();
        stores.findViewById(R.id.btnApplyFilter).performClick();
        showsOnly(stores, TONY);
    }

    @Test
    public void heartAddsAndRemovesAFavouriteOnTheServer() throws Exception {
        // The heart is shown only to a logged-in user.
        logIn();
        StoresActivity stores = openStores(springfieldFood(40.7128, -74.0060));
        ToggleButton heart = row(stores, TONY).findViewById(R.id.ivFavourites);
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertFalse(heart.isChecked());

        heart.performClick();
        // The tap changes the favourite list kept in CurrentBooking, which then holds only Tony's
        // id.
        assertTrue(AppTestSupport.idleUntil(() -> CurrentBooking.getInstance().getFavourite()
                .equals(Arrays.asList("5f4000000000000000000001"))));
        // The row is looked up again on each check, because the list may rebind or replace its
        // rows after the change.
        assertTrue(AppTestSupport.idleUntil(() -> ((ToggleButton) row(stores, TONY).findViewById(R.id.ivFavourites)).isChecked()));
        assertFalse(((ToggleButton) row(stores, GREEN).findViewById(R.id.ivFavourites)).isChecked());

        row(stores, TONY).findViewById(R.id.ivFavourites).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> CurrentBooking.getInstance().getFavourite().isEmpty()));
        assertTrue(AppTestSupport.idleUntil(() -> !((ToggleButton) row(stores, TONY).findViewById(R.id.ivFavourites)).isChecked()));
    }

    @Test
    public void mapShowsAMarkerPerStoreAndTheDropPinAndItsInfoWindowOpensTheStore() throws Exception {
        StoresActivity stores = openStores(springfieldFood(40.7128, -74.0060));
        MapView mapView = stores.findViewById(R.id.mapViewStore);
        // A one-element array holds the map so the callback lambda can set it.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        // The result of this wait is not checked, so a map that never arrives only shows up later,
        // when map[0] is used.
        AppTestSupport.idleUntil(() -> map[0] != null);

        stores.rightIcon3.performClick();
        assertEquals(View.VISIBLE, mapView.getVisibility());
        List<Marker> markers = map[0].getMarkers();
        // Three markers: one per store, then the drop pin at the current location, which has no
        // tag.
        assertEquals(3, markers.size());
        assertEquals(TONY, markers.get(0).getTitle());
        assertEquals(new LatLng(40.7128, -74.0060), markers.get(2).getPosition());
        assertEquals(null, markers.get(2).getTag());

        map[0].performMarkerClick(markers.get(0));
        // The info window is taken to be the map view's last child after the marker click.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals(Arrays.asList(TONY, "25 mins"), AppTestSupport.visibleTexts(window));
        window.performClick();
        Intent next = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TONY, next.<Store>getParcelableExtra("selected_store").getName());

        // The same icon switches back from the map to the list.
        stores.rightIcon3.performClick();
        assertEquals(View.GONE, mapView.getVisibility());
        assertNotNull(((ViewGroup) stores.findViewById(R.id.rcvStore)).getChildAt(0));
    }

    @Test
    public void storesWithNoLocationAreListedWhileTheCurrentLocationIsUnknown() throws Exception {
        // Both stores lose their location, so neither has a position to measure a distance from.
        BackendServer.setStoreField("5f4000000000000000000001", "location", new JsonArray());
        BackendServer.setStoreField("5f4000000000000000000002", "location", new JsonArray());
        Deliveries food = springfieldFood(40.7128, -74.0060);
        CurrentBooking.getInstance().setCurrentLatLng(null);

        // With no current location and no store locations, both stores are still listed in their
        // usual order.
        assertEquals(Arrays.asList(TONY, GREEN), names(openStores(food)));
    }
}
