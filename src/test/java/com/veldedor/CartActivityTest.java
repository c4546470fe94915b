/*
 * Tests the cart screen against the server cart, each test starting with one Margherita added from
 * the pizzeria's menu. The first test changes quantity and removes lines, the second edits a line
 * on the item screen, the third goes to checkout and the address picker. The helpers read the cart
 * back from the server, so each check covers both what is shown and what is stored. Network
 * answers arrive on the main looper, so most checks wait with idleUntil.
 */
package com.veldedor;

import static com.veldedor.StoreProductActivityTest.FOOD;
import static com.veldedor.StoreProductActivityTest.addToCart;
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daba.users.R;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The tall screen qualifier gives the list room to lay out every row, so row() can find each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartActivityTest {

    @Before
    public void setUp() throws Exception {
        StoreProductActivityTest.prepare();
        addToCart(openMenu(store(FOOD, "Tony's Pizzeria"), false), "Margherita");
    }

    @Test
    public void cartShowsTheServerCartAndSendsQuantityAndRemoval() throws Exception {
        addToCart(openMenu(store(FOOD, "Tony's Pizzeria"), false), "Cola");
        // the screen shows what the server keeps
        CurrentBooking.getInstance().getCartProductWithSelectedSpecificationList().clear();
        // The local cart list is cleared so the rows shown must come from the server's answer.
        CartActivity cart = openCart().get();
        assertTrue(AppTestSupport.visibleTexts(cart.findViewById(R.id.rcvCart)).containsAll(List.of("Margherita", "Cola")));
        // $11.49 is the total of both lines; the later totals give Margherita 9.50 and Cola 1.99.
        assertEquals("$11.49", total(cart));
        assertEquals("12 Main Street, Springfield", text(cart, R.id.tvCartDeliveryAddress));

        row(cart, R.id.rcvCart, "Margherita").findViewById(R.id.btnIncrease).performClick();
        // The row shows the new quantity first; the screen total then moves from $11.49 to $20.99
        // (19.00 + 1.99).
        assertTrue(AppTestSupport.idleUntil(() -> "2".equals(text(row(cart, R.id.rcvCart, "Margherita"), R.id.tvItemQuantity))));
        assertEquals("$20.99", total(cart));
        // The server update arrives on its own, so the test waits for quantity 2 there; 2 × 9.50
        // gives the 19.0 line price.
        assertTrue(AppTestSupport.idleUntil(() -> line(0).getQuantity() == 2));
        assertEquals(19.0, line(0).getTotalItemAndSpecificationPrice(), 0.001);

        row(cart, R.id.rcvCart, "Cola").findViewById(R.id.tvRemoveCartItem).performClick();
        // Removing Cola must leave one line on the server and a $19.00 total.
        assertTrue(AppTestSupport.idleUntil(() -> serverLines() == 1));
        assertEquals("$19.00", total(cart));

        // the last line empties the cart on the server
        row(cart, R.id.rcvCart, "Margherita").findViewById(R.id.tvRemoveCartItem).performClick();
        // When the last line is removed, the server answers with no cart (isSuccess false), the
        // empty view shows and checkout hides.
        assertTrue(AppTestSupport.idleUntil(() -> cart.findViewById(R.id.llEmptyCart).getVisibility() == View.VISIBLE));
        assertFalse(serverCart().isSuccess());
        assertEquals(View.GONE, cart.findViewById(R.id.llCartCheckout).getVisibility());
    }

    @Test
    public void tappingALineEditsItOnTheItemScreen() throws Exception {
        // The controller is kept so the screen can be paused and resumed after the edit.
        ActivityController<CartActivity> controller = openCart();
        CartActivity cart = controller.get();
        row(cart, R.id.rcvCart, "Margherita").performClick();
        Intent edit = shadowOf(cart).getNextStartedActivity();
        // The edit intent names section 0 and item 0 and carries the line's quantity of 1.
        assertEquals(0, edit.getIntExtra("update_item_index", -1));
        assertEquals(0, edit.getIntExtra("update_item_index_section", -1));
        assertEquals(1, ((ProductItem) edit.getParcelableExtra("product_item")).getQuantity());

        ProductSpecificationActivity item = openItem(edit);
        // The size chosen when the line was added is Small; Medium replaces it before saving.
        assertTrue(choice(row(item, R.id.rcvSpecificationItem, "Small")).isChecked());
        choice(row(item, R.id.rcvSpecificationItem, "Medium")).performClick();
        item.findViewById(R.id.llAddToCart).performClick();
        assertTrue(AppTestSupport.idleUntil(item::isFinishing));

        CartProductItems line = line(0);
        // The edit replaces the line rather than adding one, so the server still has one line, now
        // Medium at 11.5.
        assertEquals(1, serverLines());
        assertEquals("Medium", line.getSpecifications().get(0).getList().get(0).getName());
        assertEquals(11.5, line.getTotalItemAndSpecificationPrice(), 0.001);
        // The total refreshes only when the screen resumes, which pause().resume() brings about.
        controller.pause().resume();
        assertEquals("$11.50", total(cart));
    }

    @Test
    public void checkoutAsksAGuestToLogInThenOpensPaymentWithTheInvoice() throws Exception {
        CartActivity cart = openCart().get();
        cart.findViewById(R.id.btnCheckout).performClick();
        // A guest is sent to the login screen rather than to payment.
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        logIn();
        cart.findViewById(R.id.btnCheckout).performClick();
        Intent payment = AppTestSupport.nextStarted(cart);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("PAYMENT_ACTIVITY", false));
        // The invoice must be more than the 9.50 item price, and a payment id must be set before
        // payment opens.
        assertTrue(CurrentBooking.getInstance().getTotalInvoiceAmount() > 9.5);
        assertFalse(CurrentBooking.getInstance().getOrderPaymentId().isEmpty());

        // the address row opens the picker that saves the cart's address
        cart.findViewById(R.id.llCartDeliveryAddress).performClick();
        // The address row starts the picker for a result, with request code 2 also passed as an
        // extra.
        ShadowActivity.IntentForResult picker = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(CheckoutDeliveryLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(2, picker.requestCode);
        assertEquals(2, picker.intent.getIntExtra("request_code", 0));
        Addresses moved = new Addresses();
        moved.setAddress("40 Oak Avenue, Springfield");
        // Swapping the address in CurrentBooking plays the picker's part; the RESULT_OK result
        // makes the screen show the new address.
        CurrentBooking.getInstance().getDestinationAddresses().clear();
        CurrentBooking.getInstance().setDestinationAddresses(moved);
        shadowOf(cart).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals("40 Oak Avenue, Springfield", text(cart, R.id.tvCartDeliveryAddress));
    }

    private static ActivityController<CartActivity> openCart() {
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        // The cart loads from the network, so the helper waits until the Margherita row appears.
        assertTrue(AppTestSupport.idleUntil(() -> row(controller.get(), R.id.rcvCart, "Margherita") != null));
        return controller;
    }

    /** Logs the demo user in as the login screen does; the guest cart follows the user. */
    private static void logIn() throws Exception {
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        JSONObject json = new JSONObject();
        json.put("email", "demo@shop.example");
        json.put("password", "demo1234");
        // Sending the guest cart token lets the server move the guest cart to the user; execute()
        // runs the call on the test thread.
        json.put("cart_unique_token", prefs.getCartUniqueToken());
        UserDataResponse login = ApiClient.getRetrofit().create(ApiInterface.class)
                .login(ApiClient.jsonObjectToRequestBody(json)).execute().body();
        prefs.putUser(login.getUser());
    }

    private static CartProductItems line(int index) {
        try {
            // Exceptions become AssertionError so this can be called inside idleUntil conditions;
            // it reads item index of the first order detail.
            return serverCart().getOrderDetails().get(0).getItems().get(index);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int serverLines() {
        try {
            CartResponse cart = serverCart();
            int lines = 0;
            // Lines are summed over all order details, e.g. one Margherita and one Cola give 2.
            for (int i = 0; i < cart.getOrderDetails().size(); i++) {
                lines += cart.getOrderDetails().get(i).getItems().size();
            }
            return lines;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String total(CartActivity cart) {
        return text(cart, R.id.tvCartTotal);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // A null view gives null instead of throwing, so idleUntil can poll before the row exists.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }
}
