/*
 * Tests the favourite-stores screen under Robolectric against the in-process test backend. Each
 * test starts from a reset server with the demo user logged in and the Springfield food stores
 * loaded. Favourites are set straight through the API before the activity is built. The list fills
 * asynchronously, so every check on it polls with AppTestSupport.idleUntil. Visible rows are read
 * back as store names through the StoresActivityTest helpers.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.ConnectionChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * The tall 2000dp screen gives every favourite row room to be laid out together, so row lookups by
 * index find all of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FavouriteStoreActivityTest {

    /**
     * The backend is prepared and reset before logging in, so the login and the store load both
     * run against fresh server state.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        BackendServer.reset();
        StoresActivityTest.logIn();
        StoresActivityTest.springfieldFood(40.7128, -74.0060);
    }

    /**
     * Adds one store to the logged-in user's favourites with a synchronous Retrofit call, using
     * the id and token that ConnectionChecker holds. The assertion fails the test at this point if
     * the server does not report success, instead of later as a missing row.
     */
    private static void favourite(String storeId) throws Exception {
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        JSONObject json = new JSONObject().put("user_id", prefs.getUserId())
                .put("server_token", prefs.getServerToken()).put("store_id", storeId);
        assertTrue(ApiClient.getRetrofit().create(ApiInterface.class)
                .setFavouriteStore(ApiClient.jsonObjectToRequestBody(json)).execute().body().isSuccess());
    }

    /**
     * Reads the store names shown in the favourites RecyclerView, in row order.
     */
    private static List<String> shown(FavouriteStoreActivity screen) {
        return StoresActivityTest.names((RecyclerView) screen.findViewById(R.id.rcvFavouriteStore));
    }

    @Test
    public void listsTheFavouritesRemovesTheCheckedOnesAndOpensOne() throws Exception {
        favourite("5f4000000000000000000001");
        favourite("5f4000000000000000000002");
        FavouriteStoreActivity screen = Robolectric.buildActivity(FavouriteStoreActivity.class).setup().get();
        // The screen loads favourites from the server after setup, so the test waits for both rows
        // before reading them.
        assertTrue(AppTestSupport.idleUntil(() -> shown(screen).size() == 2));
        assertEquals(Arrays.asList(StoresActivityTest.TONY, StoresActivityTest.GREEN), shown(screen));
        RecyclerView list = screen.findViewById(R.id.rcvFavouriteStore);
        View green = StoresActivityTest.rows(list).get(1);
        // The favourite heart icon is hidden on this screen's rows, while the row still shows its
        // price and cuisine line, joined by bullets.
        assertEquals(View.GONE, green.findViewById(R.id.ivFavourites).getVisibility());
        assertTrue(AppTestSupport.visibleTexts(green).contains("$$$ \u2022 Healthy \u2022 Salads"));

        // Only the checked row goes: after the removal just the first store is left, both on
        // screen and in CurrentBooking's favourite id list.
        green.findViewById(R.id.checkboxFavourite).performClick();
        screen.findViewById(R.id.btnRemoveFavouriteStore).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> shown(screen).equals(Collections.singletonList(StoresActivityTest.TONY))));
        assertEquals(Collections.singletonList("5f4000000000000000000001"), CurrentBooking.getInstance().getFavourite());

        // the server keeps the list: a new visit shows the same
        FavouriteStoreActivity again = Robolectric.buildActivity(FavouriteStoreActivity.class).setup().get();
        assertTrue(AppTestSupport.idleUntil(() -> shown(again).equals(Collections.singletonList(StoresActivityTest.TONY))));
        // Tapping the remaining row starts StoreProductActivity with that Store and its index 0;
        // the -1 default tells a missing extra apart from 0.
        StoresActivityTest.rows((RecyclerView) again.findViewById(R.id.rcvFavouriteStore)).get(0).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(StoreProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5f4000000000000000000001", next.<Store>getParcelableExtra("selected_store").getId());
        assertEquals(0, next.getIntExtra("STORE_INDEX", -1));
    }

    @Test
    public void afterARemovalEachRowShowsItsOwnStoresCheck() throws Exception {
        favourite("5f4000000000000000000001");
        favourite("5f4000000000000000000002");
        favourite("5f4000000000000000000003");
        FavouriteStoreActivity screen = Robolectric.buildActivity(FavouriteStoreActivity.class).setup().get();
        assertTrue(AppTestSupport.idleUntil(() -> shown(screen).size() == 3));
        RecyclerView list = screen.findViewById(R.id.rcvFavouriteStore);
        StoresActivityTest.rows(list).get(0).findViewById(R.id.checkboxFavourite).performClick();
        screen.findViewById(R.id.btnRemoveFavouriteStore).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> shown(screen).equals(Arrays.asList(StoresActivityTest.GREEN, "Corner Grocery"))));
        for (View row : StoresActivityTest.rows(list)) {
            assertEquals(false, ((android.widget.CheckBox) row.findViewById(R.id.checkboxFavourite)).isChecked());
        }
    }

    @Test
    public void withNoFavouritesTheEmptyTextShowsAndRemoveIsHidden() {
        // With no favourites set, the empty text appears once the load finishes and the remove
        // button stays hidden.
        FavouriteStoreActivity screen = Robolectric.buildActivity(FavouriteStoreActivity.class).setup().get();
        assertTrue(AppTestSupport.idleUntil(() -> screen.findViewById(R.id.tvNoFavouriteStore).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.btnRemoveFavouriteStore).getVisibility());
    }
}
