/*
 * Robolectric tests of the product options screen: each test opens a store menu through helpers
 * shared with the menu tests, taps a product row and launches the options screen from the intent
 * the menu started. The tests pick choices, change the quantity and press add. They then check the
 * shown price, whether the add button is active, the confirm dialog and the cart kept by the test
 * server and by the CurrentBooking singleton. Two tests point the app at an address they treat as
 * unreachable, and reset it in a finally block so later tests reach the server again.
 */
package com.veldedor;

import static com.veldedor.StoreProductActivityTest.FOOD;
import static com.veldedor.StoreProductActivityTest.choice;
import static com.veldedor.StoreProductActivityTest.openItem;
import static com.veldedor.StoreProductActivityTest.openMenu;
import static com.veldedor.StoreProductActivityTest.row;
import static com.veldedor.StoreProductActivityTest.serverCart;
import static com.veldedor.StoreProductActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.daba.users.R;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.singleton.CurrentBooking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProductSpecificationActivityTest {

    /**
     * Runs the shared preparation from the menu tests, so each test starts from the same prepared
     * app and server state.
     */
    @Before
    public void setUp() {
        StoreProductActivityTest.prepare();
    }

    @Test
    public void optionsAndQuantityPriceTheItemAndAddPutsItInTheServerCart() throws Exception {
        // The false flag is passed through to the shared openMenu helper unchanged.
        ActivityController<StoreProductActivity> menu = openMenu(store(FOOD, "Tony's Pizzeria"), false);
        row(menu.get(), R.id.rcvStoreProduct, "Margherita").performClick();
        // The product screen is not started by the click itself; the test builds it from the
        // intent the menu recorded as its next started activity.
        ProductSpecificationActivity item = openItem(shadowOf(menu.get()).getNextStartedActivity());
        TextView amount = item.findViewById(R.id.tvItemAmount);
        assertEquals("$9.50", amount.getText().toString());
        // The option list shows each group's title, a required marker and its allowed range, such
        // as exactly one size and up to three toppings.
        assertTrue(AppTestSupport.visibleTexts(item.findViewById(R.id.rcvSpecificationItem))
                .containsAll(java.util.List.of("Size", "Required", "Choose 1 to 1", "Extra toppings", "Choose up to 3")));

        choice(row(item, R.id.rcvSpecificationItem, "Large")).performClick();
        choice(row(item, R.id.rcvSpecificationItem, "Cheese")).performClick();
        item.findViewById(R.id.btnIncrease).performClick();
        // The price covers options and quantity: 29.00 is two units of 14.50, so the two choices
        // add 5.00 together to the 9.50 base.
        assertEquals("$29.00", amount.getText().toString());
        ((TextView) item.findViewById(R.id.etAddNote)).setText("No basil");
        item.findViewById(R.id.llAddToCart).performClick();
        // Adding runs asynchronously, so the test idles the main looper until the screen finishes,
        // which happens only after the add call returns.
        assertTrue(AppTestSupport.idleUntil(item::isFinishing));

        CartResponse cart = serverCart();
        assertTrue(cart.isSuccess());
        // The server cart must be the one whose id the app stored in CurrentBooking, so the item
        // went to this session's cart.
        assertEquals(CurrentBooking.getInstance().getCartId(), cart.getCartId());
        CartProducts pizzas = cart.getOrderDetails().get(0);
        assertEquals("Pizzas", pizzas.getProductName());
        CartProductItems line = pizzas.getItems().get(0);
        assertEquals(2, line.getQuantity());
        assertEquals("No basil", line.getItemNote());
        // Each line keeps its options in group order, so the size group comes first and the
        // toppings group second.
        assertEquals(29.0, line.getTotalItemAndSpecificationPrice(), 0.001);
        assertEquals("Large", line.getSpecifications().get(0).getList().get(0).getName());
        assertEquals("Cheese", line.getSpecifications().get(1).getList().get(0).getName());
    }

    @Test
    public void requiredGroupsAndRangesGateTheChoicesAndTheAddButton() throws Exception {
        ActivityController<StoreProductActivity> menu = openMenu(store(FOOD, "Green Bowl"), false);
        row(menu.get(), R.id.rcvStoreProduct, "Fresh Juice").performClick();
        ProductSpecificationActivity item = openItem(shadowOf(menu.get()).getNextStartedActivity());
        // A required group with nothing picked leaves the add button with no click listener at
        // all, so a tap would do nothing.
        assertFalse(item.findViewById(R.id.llAddToCart).hasOnClickListeners());

        choice(row(item, R.id.rcvSpecificationItem, "Orange")).performClick();
        assertTrue(item.findViewById(R.id.llAddToCart).hasOnClickListeners());
        choice(row(item, R.id.rcvSpecificationItem, "Apple")).performClick();
        // the group takes two at most
        choice(row(item, R.id.rcvSpecificationItem, "Mango")).performClick();
        assertFalse(choice(row(item, R.id.rcvSpecificationItem, "Mango")).isChecked());
        // With two fruits picked and quantity one the shown price is 4.00.
        assertEquals("$4.00", ((TextView) item.findViewById(R.id.tvItemAmount)).getText().toString());
        // taking one back leaves the required group met
        choice(row(item, R.id.rcvSpecificationItem, "Apple")).performClick();
        assertTrue(item.findViewById(R.id.llAddToCart).hasOnClickListeners());

        // Decreasing at quantity one keeps the count at one, so the quantity never drops below
        // one.
        item.findViewById(R.id.btnDecrease).performClick();
        assertEquals("1", ((TextView) item.findViewById(R.id.tvItemQuantity)).getText().toString());
    }

    @Test
    public void anItemFromAnotherStoreAsksToClearTheCartFirst() throws Exception {
        // Fills the cart with an item from one store before opening a second store's menu.
        StoreProductActivityTest.addToCart(openMenu(store(FOOD, "Tony's Pizzeria"), false), "Cola");
        ActivityController<StoreProductActivity> menu = openMenu(store(FOOD, "Green Bowl"), false);
        row(menu.get(), R.id.rcvStoreProduct, "Caesar Salad").performClick();
        ProductSpecificationActivity item = openItem(shadowOf(menu.get()).getNextStartedActivity());
        item.findViewById(R.id.llAddToCart).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding from a different store is not done directly; a confirm dialog appears first.
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals(item.getString(R.string.msg_other_store_item_in_cart),
                ((TextView) dialog.findViewById(R.id.tvDialogAlertMessage)).getText().toString());
        // The right button confirms clearing the old cart, after which the new item is added and
        // the screen closes.
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(item::isFinishing));

        CartResponse cart = serverCart();
        // The server cart now belongs to the second store and holds only one product group, so the
        // first store's item is gone.
        assertEquals(menu.get().store.getId(), cart.getStoreId());
        assertEquals(1, cart.getOrderDetails().size());
        assertEquals("Caesar Salad", cart.getOrderDetails().get(0).getItems().get(0).getItemName());
    }

    @Test
    public void quantityChangesWhenTheOptionsFailedToLoad() throws Exception {
        ActivityController<StoreProductActivity> menu = openMenu(store(FOOD, "Tony's Pizzeria"), false);
        row(menu.get(), R.id.rcvStoreProduct, "Margherita").performClick();
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        // The menu and its intent were loaded while the server was reachable; only the options
        // request made at launch fails.
        AppTestSupport.serverAt("http://127.0.0.1:1");
        try {
            ProductSpecificationActivity item = AppTestSupport.<ProductSpecificationActivity>launch(intent).get();
            // Gives the failed options request time to finish before the quantity is changed.
            AppTestSupport.idleFor(300);
            item.findViewById(R.id.btnIncrease).performClick();
            assertEquals("2", ((TextView) item.findViewById(R.id.tvItemQuantity)).getText().toString());
        } finally {
            AppTestSupport.serverAt(null);
        }
    }

    @Test
    public void addingAgainAfterANetworkFailurePricesTheLineAsBefore() throws Exception {
        ActivityController<StoreProductActivity> menu = openMenu(store(FOOD, "Tony's Pizzeria"), false);
        // The cart already holds one line of the drink before the screen is opened for it again.
        StoreProductActivityTest.addToCart(menu, "Cola");
        row(menu.get(), R.id.rcvStoreProduct, "Cola").performClick();
        ProductSpecificationActivity item = openItem(shadowOf(menu.get()).getNextStartedActivity());
        AppTestSupport.serverAt("http://127.0.0.1:1");
        try {
            item.findViewById(R.id.llAddToCart).performClick();
            // Waits until the failed add has settled; the local cart must still hold just the
            // first line, not a half-added second one.
            assertTrue(AppTestSupport.idleUntil(() -> CurrentBooking.getInstance()
                    .getCartProductWithSelectedSpecificationList().get(0).getItems().size() == 1));
        } finally {
            AppTestSupport.serverAt(null);
        }
        item.findViewById(R.id.llAddToCart).performClick();
        assertTrue(AppTestSupport.idleUntil(item::isFinishing));

        CartProducts drinks = CurrentBooking.getInstance().getCartProductWithSelectedSpecificationList().get(0);
        assertEquals(2, serverCart().getOrderDetails().get(0).getItems().size());
        // The retried line is priced like the first at 1.99, and the product total is 3.98, two
        // lines of 1.99, so the failed attempt left no extra price behind.
        assertEquals(1.99, drinks.getItems().get(1).getTotalItemAndSpecificationPrice(), 0.001);
        assertEquals(3.98, drinks.getTotalProductItemPrice(), 0.001);
    }
}
