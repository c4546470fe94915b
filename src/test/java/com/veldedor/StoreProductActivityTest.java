/*
 * Drives the store menu screen under Robolectric against BackendServer. prepare() resets the seed
 * data and puts a guest at a Springfield address, store() fetches a store through the
 * selected-store endpoint, and openMenu() launches StoreProductActivity with that store and waits
 * for its rows. The tests search, filter, pick categories and open items, finding rows by their
 * visible text through row() and choice(). addToCart(), openItem() and serverCart() are static
 * helpers outside the tests here; they work on the CurrentBooking and ConnectionChecker singletons
 * that prepare() sets up.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.responsemodels.CartResponse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StoreProductActivityTest {
    /**
     * Ids as the seeded server data uses them: the Springfield city, and the two delivery
     * categories sent as store_delivery_id.
     */
    static final String SPRINGFIELD = "5f1000000000000000000001";
    static final String FOOD = "5f3000000000000000000001";
    static final String GROCERY = "5f3000000000000000000002";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the seed data and an empty cart rather
        // than whatever an earlier test left in the singletons.
        prepare();
    }

    @Test
    public void menuSearchesFiltersAndOpensOneItemAtATime() throws Exception {
        // The controller is kept, not just the activity, so the menu can be paused and resumed
        // later in this test.
        ActivityController<StoreProductActivity> controller = openMenu(store(FOOD, "Tony's Pizzeria"), false);
        StoreProductActivity menu = controller.get();
        List<String> texts = AppTestSupport.visibleTexts(menu.findViewById(R.id.rcvStoreProduct));
        assertTrue(texts.containsAll(List.of("Pizzas", "Margherita", "$9.50", "Sides & Drinks", "Garlic Bread", "Cola")));
        // A store opened with groups set to false keeps the category strip hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.rcvProductCategory).getVisibility());

        ((TextView) menu.findViewById(R.id.etItemSearch)).setText("pep");
        // The search result reaches the list only after the looper runs, so the test idles until
        // Margherita, which does not match pep, has gone.
        assertTrue(AppTestSupport.idleUntil(() -> row(menu, R.id.rcvStoreProduct, "Margherita") == null));
        texts = AppTestSupport.visibleTexts(menu.findViewById(R.id.rcvStoreProduct));
        assertTrue(texts.containsAll(List.of("Pizzas", "Pepperoni", "$11.00")));
        // A section with no matching item is dropped together with its header.
        assertFalse(texts.contains("Sides & Drinks"));

        // product filter: untick the pizzas, apply
        ((TextView) menu.findViewById(R.id.etItemSearch)).setText("");
        // The search is cleared first, so the filter acts on the whole menu rather than on the pep
        // result.
        menu.findViewById(R.id.ivToolbarRightIcon2).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llProductFilter).getVisibility());
        // Gives the filter list time to lay out its rows, since row() only sees rows that are
        // already children of the RecyclerView.
        AppTestSupport.idleFor(100);
        // Unticking Pizzas and applying should leave only the other section, which the wait below
        // checks through Margherita gone and Cola present.
        choice(row(menu, R.id.rcvProductFilter, "Pizzas")).performClick();
        menu.findViewById(R.id.btnApplyProductFilter).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.llProductFilter).getVisibility());
        assertTrue(AppTestSupport.idleUntil(() -> row(menu, R.id.rcvStoreProduct, "Margherita") == null
                && row(menu, R.id.rcvStoreProduct, "Cola") != null));

        row(menu, R.id.rcvStoreProduct, "Cola").performClick();
        Intent item = shadowOf(menu).getNextStartedActivity();
        assertEquals(ProductSpecificationActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("Cola", ((ProductItem) item.getParcelableExtra("product_item")).getName());
        assertEquals("$", ((ProductItem) item.getParcelableExtra("product_item")).getCurrency());
        // Both update indices must be -1 for an item opened from the menu; the default of 0 passed
        // to getIntExtra makes this fail if the extras were never set.
        assertEquals(-1, item.getIntExtra("update_item_index", 0));
        assertEquals(-1, item.getIntExtra("update_item_index_section", 0));
        assertEquals(menu.store.getId(), ((Store) item.getParcelableExtra("selected_store")).getId());

        // a second tap before the menu comes back does nothing
        row(menu, R.id.rcvStoreProduct, "Garlic Bread").performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Pausing and resuming the menu lets it open an item again after the blocked second tap.
        controller.pause().resume();
        row(menu, R.id.rcvStoreProduct, "Garlic Bread").performClick();
        assertNotNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void hoursReviewsAndCartAreReachedFromTheStoreCard() throws Exception {
        StoreProductActivity menu = openMenu(store(FOOD, "Green Bowl"), false).get();
        assertEquals(View.GONE, menu.findViewById(R.id.rcvStoreTime).getVisibility());
        menu.findViewById(R.id.tvStoreOpeningHours).performClick();
        AppTestSupport.idleFor(100);
        List<String> hours = AppTestSupport.visibleTexts(menu.findViewById(R.id.rcvStoreTime));
        // Seven days, each shown as a day name and its hours or Closed, give 14 texts; Sunday
        // comes first.
        assertEquals(14, hours.size());
        assertEquals(List.of("Sunday", "Closed", "Monday", "8:00 - 20:00"), hours.subList(0, 4));

        menu.findViewById(R.id.tvStoreRatings).performClick();
        Intent reviews = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), reviews.getComponent().getClassName());
        // The reviews screen gets the same store under a different extra name than the item screen
        // uses.
        assertEquals(menu.store.getId(), ((Store) reviews.getParcelableExtra("STORE_DETAIL")).getId());

        menu.findViewById(R.id.flCart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoreThatGroupsProductsShowsCategoriesThatPickASection() throws Exception {
        StoreProductActivity menu = openMenu(store(GROCERY, "Corner Grocery"), true).get();
        // With groups set to true the category strip is shown, listing the store's groups in
        // order.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rcvProductCategory).getVisibility());
        assertEquals(List.of("Fresh", "Bakery"), AppTestSupport.visibleTexts(menu.findViewById(R.id.rcvProductCategory)));

        row(menu, R.id.rcvProductCategory, "Bakery").performClick();
        // Choosing Bakery replaces the product list; the wait ends once Bananas is gone, and Bread
        // Loaf must then be shown.
        assertTrue(AppTestSupport.idleUntil(() -> row(menu, R.id.rcvStoreProduct, "Bananas") == null));
        assertTrue(AppTestSupport.visibleTexts(menu.findViewById(R.id.rcvStoreProduct)).contains("Bread Loaf"));
    }

    @Test
    public void aSecondMenuSearchChangesTheListOnlyWhenItsResultIsShown() throws Exception {
        StoreProductActivity menu = openMenu(store(FOOD, "Tony's Pizzeria"), false).get();
        TextView search = menu.findViewById(R.id.etItemSearch);
        search.setText("pep");
        assertTrue(AppTestSupport.idleUntil(() -> row(menu, R.id.rcvStoreProduct, "Margherita") == null));
        RecyclerView.Adapter<?> list = ((RecyclerView) menu.findViewById(R.id.rcvStoreProduct)).getAdapter();
        int shown = list.getItemCount();
        // Runs one filtering step for pepx through AppTestSupport; the next assertion requires the
        // list to keep the pep count until a result is actually shown.
        AppTestSupport.runFilteringStep(((android.widget.Filterable) list).getFilter(), "pepx");
        assertEquals(shown, list.getItemCount());
        search.setText("pepx");
        // Nothing matches pepx, so once the typed search takes effect the list is empty.
        assertTrue(AppTestSupport.idleUntil(() -> list.getItemCount() == 0));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aCategoryRowBoundToAnotherCategoryLoadsThatCategorysPicture() throws Exception {
        StoreProductActivity menu = openMenu(store(GROCERY, "Corner Grocery"), true).get();
        // Two groups built with Gson from JSON, so each has a name and an image_url like the
        // server's answer.
        java.util.ArrayList<com.veldedor.models.datamodels.ProductGroup> groups = new com.google.gson.Gson().fromJson(
                "[{\"name\":\"Fruit\",\"image_url\":\"fruit.png\"},{\"name\":\"Bread\",\"image_url\":\"bread.png\"}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.veldedor.models.datamodels.ProductGroup>>() { }.getType());
        // An empty onCategorySelected, since the test only checks how a row is bound, not what a
        // selection does.
        RecyclerView.Adapter categories = new com.veldedor.adapter.ProductCategoryAdapter(menu, groups) {
            @Override
            public void onCategorySelected(int position) {
            }
        };
        // View type 0, with the category strip as parent so the row gets layout parameters from
        // it.
        RecyclerView.ViewHolder row = categories.createViewHolder(menu.findViewById(R.id.rcvProductCategory), 0);
        // the strip scrolled to its end, then back: the last category's row shows the first
        categories.bindViewHolder(row, 1);
        // bindViewHolder records position 1 in the holder, while onBindViewHolder rebinds the same
        // holder to position 0 without changing that record.
        categories.onBindViewHolder(row, 0);
        // Glide keeps the pending request as a tag on the image view; its model is what it was
        // asked to load.
        Object request = row.itemView.findViewById(R.id.ivCategory).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The first group's fruit.png, with _sm put before the extension and the API host in
        // front, shows that the row loaded Fruit and not Bread.
        assertEquals("https://api.shop.example/fruit_sm.png", org.robolectric.util.ReflectionHelpers.getField(request, "model"));
    }

    // ------------------------------------------------------------------ shared by the menu tests

    /** Seed data, an empty cart, and the user at a Springfield address (a guest). */
    static void prepare() {
        AppTestSupport.backend();
        BackendServer.reset();
        // Creates the ConnectionChecker singleton with the application context before anything
        // reads preferences through it.
        ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        // CurrentBooking is shared by every test, so the cart and location are reset here rather
        // than left over from an earlier test.
        CurrentBooking booking = CurrentBooking.getInstance();
        booking.clearCart();
        booking.setCurrentLatLng(new LatLng(40.7128, -74.0060));
        booking.setCurrentAddress("12 Main Street, Springfield");
        booking.setDeliveryAddress("");
        booking.setCity1("Springfield");
        booking.setCurrency("$");
    }

    /** A Springfield store as the store list gives it, with the currency the list sets. */
    static Store store(String deliveryId, String name) throws Exception {
        JSONObject json = new JSONObject();
        json.put("city_id", SPRINGFIELD);
        json.put("store_delivery_id", deliveryId);
        // The request runs synchronously on the test thread, and the first store whose name
        // matches exactly is returned.
        for (Store store : ApiClient.getRetrofit().create(ApiInterface.class)
                .getSelectedStoreList(ApiClient.jsonObjectToRequestBody(json)).execute().body().getStores()) {
            if (store.getName().equals(name)) {
                // The currency is set by hand, as the store list screen would set it before
                // opening a menu.
                store.setCurrency("$");
                return store;
            }
        }
        // No store with that name fails the test with the name as message.
        throw new AssertionError(name);
    }

    /** Opens the store's menu and waits for its items. */
    static ActivityController<StoreProductActivity> openMenu(Store store, boolean groups) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreProductActivity.class)
                .putExtra("selected_store", store)
                .putExtra("is_store_can_create_group", groups)
                .putExtra("STORE_INDEX", 0);
        ActivityController<StoreProductActivity> controller = Robolectric.buildActivity(StoreProductActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rcvStoreProduct);
        // The assertion fails if idleUntil reports that no product row ever appeared.
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() > 0));
        // Extra idle time lets rows bound after the first one finish before the test looks for
        // them.
        AppTestSupport.idleFor(100);
        return controller;
    }

    /** Taps the item on the menu, chooses the options (by name) on the item screen and adds it. */
    static void addToCart(ActivityController<StoreProductActivity> menu, String item, String... choices) {
        row(menu.get(), R.id.rcvStoreProduct, item).performClick();
        // The item screen is launched from the intent the menu's tap started, not from one built
        // here.
        ProductSpecificationActivity screen = openItem(shadowOf(menu.get()).getNextStartedActivity());
        for (String name : choices) {
            // Each choice is matched by the exact visible text of its row, and its first shown
            // check box or radio button is ticked.
            choice(row(screen, R.id.rcvSpecificationItem, name)).performClick();
        }
        screen.findViewById(R.id.llAddToCart).performClick();
        // Adding to the cart finishes the item screen; the wait fails the test if it never does.
        assertTrue(AppTestSupport.idleUntil(screen::isFinishing));
        // Pausing and resuming the menu lets it accept another tap, as the first test shows it
        // ignores taps until then.
        menu.pause().resume();
    }

    /** Launches the item screen and waits for its specifications. */
    static ProductSpecificationActivity openItem(Intent intent) {
        ProductSpecificationActivity screen = AppTestSupport.<ProductSpecificationActivity>launch(intent).get();
        TextView amount = screen.findViewById(R.id.tvItemAmount);
        // The amount text is filled once the item's specifications have loaded, so a non-empty
        // amount marks the screen ready.
        assertTrue(AppTestSupport.idleUntil(() -> amount.getText().length() > 0));
        AppTestSupport.idleFor(100);
        return screen;
    }

    /** The row of a list (a direct child of the RecyclerView) that shows the text, or null. */
    static View row(android.app.Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only visible direct children count, and the text must equal one of the row's visible
            // texts exactly; rows scrolled out of view are not children, so they are not found.
            if (child.getVisibility() == View.VISIBLE && AppTestSupport.visibleTexts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** The visible check box or radio button in a row. */
    static CompoundButton choice(View view) {
        // isShown also requires every ancestor to be visible, so a button inside a hidden group is
        // skipped.
        if (view instanceof CompoundButton && view.isShown()) {
            return (CompoundButton) view;
        }
        // Searches depth-first and returns the first match; a view with no such button anywhere
        // below gives null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton button = choice(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** The cart the server keeps for this device's user or guest. */
    static CartResponse serverCart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectionChecker prefs = ConnectionChecker.getInstance(app);
        JSONObject json = new JSONObject();
        json.put("user_id", prefs.getUserId());
        // A logged-in user sends no cart token, while a guest sends the one stored in preferences.
        json.put("cart_unique_token", prefs.isLoggedIn() ? "" : prefs.getCartUniqueToken());
        json.put("server_token", prefs.getServerToken());
        return ApiClient.getRetrofit().create(ApiInterface.class)
                .getCart(ApiClient.jsonObjectToRequestBody(json)).execute().body();
    }
}
