package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardMultilineWidget;
import com.veldedor.models.datamodels.Card;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.datamodels.StoreTime;
import com.veldedor.models.responsemodels.AddCartResponse;
import com.veldedor.models.responsemodels.InvoiceResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.ScheduleOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Seeded item and store ids; cart always orders this item from this store.
     */
    static final String MARGHERITA = "5f5000000000000000000001";
    static final String TONYS = "5f4000000000000000000001";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with the seeded data, one saved card and the
        // seeded wallet.
        prepare();
    }

    @After
    public void tearDown() {
        // Puts card outcomes back to failing, so a test that switched them on does not make later
        // tests' cards succeed.
        Stripe.setTestOutcomeSucceeded(false);
    }

    @Test
    public void cashPaymentPlacesTheOrderAndOpensTheOrders() throws Exception {
        // One Margherita; the invoice total drives every amount asserted below.
        OrderPayment invoice = cartWithInvoice(1);
        PaymentActivity payment = openPayment(true);
        // In order mode both tabs are offered, cash first.
        assertEquals(List.of("Cash", "Stripe"), tabTitles(payment));
        // Formats with the US locale and two decimals, after the "$" currency that prepare set, so
        // the text matches the screen's formatting.
        String amount = "$" + String.format(Locale.US, "%.2f", invoice.getTotal());
        assertEquals("Pay " + amount, text(payment, R.id.btnPayNow));
        assertTrue(AppTestSupport.visibleTexts(payment.findViewById(R.id.paymentViewpager))
                .contains("Please pay " + amount + " in cash."));

        // Paying by cash goes straight to the thank-you screen.
        payment.findViewById(R.id.btnPayNow).performClick();
        Intent next = AppTestSupport.nextStarted(payment);
        assertEquals(ThankYouActivity.class.getName(), next.getComponent().getClassName());
        JsonObject order = BackendServer.lastOrder();
        // The server records the whole total as cash, and the order is not scheduled.
        assertEquals(invoice.getTotal(), order.getAsJsonObject("order_payment").get("cash_payment").getAsDouble(), 0.001);
        assertFalse(order.get("is_schedule_order").getAsBoolean());
        // Afterwards the server no longer has a cart for the user, and the booking's cart id is
        // empty.
        assertFalse(api().getCart(userJson()).execute().body().isSuccess());
        assertEquals("", CurrentBooking.getInstance().getCartId());

        // Builds the thank-you screen from the intent that was started, so it sees the same
        // extras.
        ThankYouActivity thankYou = Robolectric.buildActivity(ThankYouActivity.class, next).setup().get();
        thankYou.findViewById(R.id.btnTrackYourOrder).performClick();
        // Track-your-order opens the orders screen; back opens home and clears the task, so the
        // payment screens below it are gone.
        assertEquals(OrdersActivity.class.getName(), shadowOf(thankYou).getNextStartedActivity().getComponent().getClassName());
        thankYou.onBackPressed();
        Intent home = shadowOf(thankYou).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void cardPaymentIsRefusedUntilTheCardIsPaid() throws Exception {
        OrderPayment invoice = cartWithInvoice(1);
        PaymentActivity payment = openPayment(true);
        TabLayout tabs = payment.findViewById(R.id.paymentTabsLayout);
        // The second tab is the card tab; its saved card list loads asynchronously.
        tabs.getTabAt(1).select();
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payment) == 1));

        payment.findViewById(R.id.btnPayNow).performClick();
        // With card outcomes failing, paying only shows the gateway's error toast.
        assertTrue(AppTestSupport.idleUntil(() -> "Card payments are unavailable".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing is started, no order reaches the server and the cart is still there.
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertNull(BackendServer.lastOrder());
        assertTrue(api().getCart(userJson()).execute().body().isSuccess());

        Stripe.setTestOutcomeSucceeded(true);
        // The same button succeeds once the outcome is switched on; the order is recorded as paid
        // by card for the full total.
        payment.findViewById(R.id.btnPayNow).performClick();
        assertEquals(ThankYouActivity.class.getName(), AppTestSupport.nextStarted(payment).getComponent().getClassName());
        JsonObject paid = BackendServer.lastOrder().getAsJsonObject("order_payment");
        assertEquals(invoice.getTotal(), paid.get("card_payment").getAsDouble(), 0.001);
        assertTrue(paid.get("is_payment_paid").getAsBoolean());
    }

    @Test
    public void walletSwitchPaysFromTheWalletFirst() throws Exception {
        // Three items push the total above the wallet's 25, so part of it is left to pay. For
        // example, a total of 30.50 would leave "$5.50".
        OrderPayment invoice = cartWithInvoice(3);
        assertTrue(invoice.getTotal() > 25);
        String rest = String.format(Locale.US, "$%.2f", invoice.getTotal() - 25);
        PaymentActivity payment = openPayment(true);
        // The wallet shows the seeded 25, and the wallet message stays hidden until the wallet is
        // used.
        assertEquals("25.00 USD", text(payment, R.id.tvWalletAmount));
        assertEquals(View.GONE, payment.findViewById(R.id.tvPayMessage).getVisibility());

        SwitchCompat wallet = payment.findViewById(R.id.switchIsWalletUse);
        // Turning the switch on is sent to the server; the message appears once the reply arrives.
        wallet.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> payment.findViewById(R.id.tvPayMessage).getVisibility() == View.VISIBLE));
        assertTrue(wallet.isChecked());
        assertEquals("Pay $25.00 from wallet", text(payment, R.id.tvPayMessage));
        // The button and the cash text both show only what remains after the wallet.
        assertEquals("Pay " + rest, text(payment, R.id.btnPayNow));
        assertTrue(AppTestSupport.visibleTexts(payment.findViewById(R.id.paymentViewpager))
                .contains("Please pay " + rest + " in cash."));

        payment.findViewById(R.id.btnPayNow).performClick();
        AppTestSupport.nextStarted(payment);
        JsonObject paid = BackendServer.lastOrder().getAsJsonObject("order_payment");
        // The order splits into 25 from the wallet and the remainder in cash.
        assertEquals(25, paid.get("wallet_payment").getAsDouble(), 0.001);
        assertEquals(invoice.getTotal() - 25, paid.get("cash_payment").getAsDouble(), 0.001);
        // the payments screen shows the charged wallet and keeps the switch as the server has it
        PaymentActivity payments = openPayment(false);
        assertEquals("0.00 USD", text(payments, R.id.tvWalletAmount));
        assertTrue(((SwitchCompat) payments.findViewById(R.id.switchIsWalletUse)).isChecked());
        assertFalse(payments.findViewById(R.id.switchIsWalletUse).isEnabled());
    }

    @Test
    public void aRefusedWalletSwitchFlipsBackAndCashHasNothingLeftToPay() throws Exception {
        // A single item costs no more than the wallet, so the wallet covers it all.
        cartWithInvoice(1);
        PaymentActivity payment = openPayment(true);
        SwitchCompat wallet = payment.findViewById(R.id.switchIsWalletUse);
        wallet.performClick();
        // The button then shows zero to pay, and the cash tab says there is nothing to pay.
        assertTrue(AppTestSupport.idleUntil(() -> "Pay $0.00".equals(text(payment, R.id.btnPayNow))));
        assertTrue(AppTestSupport.visibleTexts(payment.findViewById(R.id.paymentViewpager))
                .contains("Nothing to pay in cash."));

        // once the session has ended elsewhere the server refuses, and the switch flips back
        api().logOut(userJson()).execute();
        // With the session logged out, the switch first turns off at the tap.
        wallet.performClick();
        assertFalse(wallet.isChecked());
        // When the server refuses, the switch flips back on and the session-expired toast is
        // shown.
        assertTrue(AppTestSupport.idleUntil(wallet::isChecked));
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduledOrderCarriesItsTimeSlot() throws Exception {
        cartWithInvoice(1);
        PaymentActivity payment = openPayment(true);
        // The schedule uses the given time zone and is set on the booking, which is where the
        // payment screen reads it when the order is placed.
        ScheduleOrder schedule = new ScheduleOrder("America/New_York");
        CurrentBooking.getInstance().setSchedule(schedule);
        schedule.showDatePicker(payment, null, true);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is picked, so the day is always in the future.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        datePicker.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the date fills the schedule's selected date.
        assertFalse(schedule.getSelectedDate().isEmpty());
        // Builds a store-hours entry for the chosen weekday that is open all day. Calendar numbers
        // Sunday as 1, so one is subtracted: a Tuesday, DAY_OF_WEEK 3, becomes day 2.
        StoreTime openAllDay = new Gson().fromJson(
                "{\"day\":" + (schedule.getStartCalendar().get(Calendar.DAY_OF_WEEK) - 1)
                        + ",\"is_store_open_full_time\":true,\"day_time\":[]}", StoreTime.class);
        schedule.showTimeSlotPicker(payment, null, Collections.singletonList(openAllDay));
        Dialog slots = ShadowDialog.getLatestDialog();
        // Idling lets the slot list lay out before its first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView slotList = slots.findViewById(R.id.rcvTimeSlotPicker);
        slotList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the first slot and confirming marks the time as selected.
        slots.findViewById(R.id.btnConfirmOrder).performClick();
        assertTrue(schedule.isTimeSelected());

        payment.findViewById(R.id.btnPayNow).performClick();
        AppTestSupport.nextStarted(payment);
        JsonObject order = BackendServer.lastOrder();
        assertTrue(order.get("is_schedule_order").getAsBoolean());
        // The order carries the slot's start and end times as millisecond strings.
        assertEquals(String.valueOf(schedule.getStartTimeMillis()), order.get("order_start_at").getAsString());
        assertEquals(String.valueOf(schedule.getEndTimeMillis()), order.get("order_start_at2").getAsString());
        // The slot is one hour: 3,600,000 ms.
        assertEquals(3600000L, schedule.getEndTimeMillis() - schedule.getStartTimeMillis());
        // After the order is placed the booking no longer holds a schedule.
        assertNull(CurrentBooking.getInstance().getSchedule());
    }

    @Test
    public void savedCardsAreAddedSelectedAndDeleted() throws Exception {
        // Menu mode hides the pay button and offers only the card tab.
        PaymentActivity payments = openPayment(false);
        assertEquals(View.GONE, payments.findViewById(R.id.btnPayNow).getVisibility());
        assertEquals(List.of("Stripe"), tabTitles(payments));
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payments) == 1));
        // The seeded card shows its last four digits and is ticked as the default.
        assertEquals("****4242", cardText(payments, 0));
        assertTrue(cardTicked(payments, 0));

        payments.findViewById(R.id.tvAddCard).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCardHolderName)).setText("Demo User");
        CardMultilineWidget widget = dialog.findViewById(R.id.stripeCard);
        ((EditText) widget.getChildAt(0)).setText("4242424242424241");
        ((EditText) widget.getChildAt(1)).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
        ((EditText) widget.getChildAt(2)).setText("123");
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        // The first number is refused locally with this toast.
        assertEquals("Card details are not valid.", ShadowToast.getTextOfLatestToast());

        ((EditText) widget.getChildAt(0)).setText("5555555555554444");
        // A number accepted locally still fails while card outcomes fail, and no row is added.
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "Card payments are unavailable".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, cardRows(payments));

        Stripe.setTestOutcomeSucceeded(true);
        // With outcomes on, the card is saved, the dialog closes and the new card is added second,
        // not ticked.
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payments) == 2));
        assertFalse(dialog.isShowing());
        assertEquals("****4444", cardText(payments, 1));
        assertFalse(cardTicked(payments, 1));

        // Tapping the row makes it the default: only it is ticked, and the screen's selected card
        // changes.
        cardRow(payments, 1).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> cardTicked(payments, 1)));
        assertFalse(cardTicked(payments, 0));
        assertEquals("4444", payments.selectedCard.getLastFour());

        // deleting the default card makes the first one left the default
        cardRow(payments, 1).findViewById(R.id.ivDeleteCard).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnDialogAlertRight).performClick();
        // After the new default card is deleted, the remaining card is ticked again, and the
        // server agrees that it is the only card and the default.
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payments) == 1 && cardTicked(payments, 0)));
        List<Card> server = api().getAllCreditCards(userJson()).execute().body().getCards();
        assertEquals(1, server.size());
        assertEquals("4242", server.get(0).getLastFour());
        assertTrue(server.get(0).isIsDefault());
    }

    @Test
    public void deletingTheDefaultCardLeavesNoCardWhenTheNextCannotBeMadeDefault() throws Exception {
        // Adds a second card through the API and makes it the default before the screen opens, so
        // the second row is the ticked one.
        String added = api().getAddCreditCard(ApiClient.jsonObjectToRequestBody(new JSONObject(userJsonText())
                .put("last_four", "4444"))).execute().body().getCard().getId();
        api().selectCreditCard(ApiClient.jsonObjectToRequestBody(new JSONObject(userJsonText()).put("card_id", added))).execute();
        PaymentActivity payments = openPayment(false);
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payments) == 2 && cardTicked(payments, 1)));
        // the other card is removed elsewhere meanwhile, so it can't be made the default
        api().deleteCreditCard(ApiClient.jsonObjectToRequestBody(new JSONObject(userJsonText())
                .put("card_id", "5fc000000000000000000001"))).execute();
        // The seeded card was deleted through the API just before this, so deleting the default
        // here leaves one row on screen that cannot be made default on the server.
        cardRow(payments, 1).findViewById(R.id.ivDeleteCard).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnDialogAlertRight).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payments) == 1));
        // Gives the screen time to finish its follow-up calls before the wallet is used.
        AppTestSupport.idleFor(300);

        // The first click shows the amount field and the second submits; with no default card left
        // the top-up is refused.
        payments.findViewById(R.id.tvAddWalletAmount).performClick();
        ((EditText) payments.findViewById(R.id.etWalletAmount)).setText("10");
        payments.findViewById(R.id.tvAddWalletAmount).performClick();
        assertEquals("Please add a card first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletTopUpAddsTheAmountOnceTheCardIsPaid() throws Exception {
        PaymentActivity payments = openPayment(false);
        assertTrue(AppTestSupport.idleUntil(() -> cardRows(payments) == 1));
        TextView add = payments.findViewById(R.id.tvAddWalletAmount);
        EditText amount = payments.findViewById(R.id.etWalletAmount);
        // The first click reveals the amount field and relabels the button Submit.
        add.performClick();
        assertEquals(View.VISIBLE, amount.getVisibility());
        assertEquals("Submit", add.getText().toString());

        amount.setText("0");
        // Zero is rejected as an amount.
        add.performClick();
        assertEquals("Please enter a valid amount.", ShadowToast.getTextOfLatestToast());

        amount.setText("10");
        add.performClick();
        // With card outcomes failing the top-up fails and the field stays open.
        assertTrue(AppTestSupport.idleUntil(() -> "Card payments are unavailable".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, amount.getVisibility());

        Stripe.setTestOutcomeSucceeded(true);
        add.performClick();
        // Once the card succeeds, 10 is added to the seeded 25, giving 35, and the field closes.
        assertTrue(AppTestSupport.idleUntil(() -> "35.00 USD".equals(text(payments, R.id.tvWalletAmount))));
        assertEquals(View.GONE, amount.getVisibility());
        // The new balance is also saved in ConnectionChecker.
        assertEquals(35f, ConnectionChecker.getInstance(payments).getWalletAmount(), 0.001);
    }

    @Test
    public void withTheCashTabSelectedTheWalletCannotBeToppedUp() throws Exception {
        cartWithInvoice(1);
        PaymentActivity payment = openPayment(true);
        // In order mode with the cash tab selected, a top-up is refused with this toast.
        payment.findViewById(R.id.tvAddWalletAmount).performClick();
        ((EditText) payment.findViewById(R.id.etWalletAmount)).setText("10");
        payment.findViewById(R.id.tvAddWalletAmount).performClick();
        assertEquals("Please select another payment method.", ShadowToast.getTextOfLatestToast());

        // without a saved card the card tab cannot pay
        api().deleteCreditCard(ApiClient.jsonObjectToRequestBody(new JSONObject(userJsonText())
                .put("card_id", "5fc000000000000000000001"))).execute();
        // Opened after the only saved card is deleted, so the card tab has no card to pay with.
        PaymentActivity again = openPayment(true);
        ((TabLayout) again.findViewById(R.id.paymentTabsLayout)).getTabAt(1).select();
        // Gives the card list time to load and come back empty.
        AppTestSupport.idleFor(300);
        again.findViewById(R.id.btnPayNow).performClick();
        // Paying is refused before any order is sent.
        assertEquals("Please add a card first.", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.lastOrder());
    }

    // ------------------------------------------------------------------ shared with the other tests

    /** Fresh server data, an empty booking, and the demo user logged in as the login screen does. */
    static void prepare() throws Exception {
        AppTestSupport.backend();
        BackendServer.reset();
        // Sets the singleton's static field to null, so the next getInstance builds a fresh
        // booking with no cart, schedule or payment id.
        Field instance = CurrentBooking.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The currency is set because the expected amounts in the tests start with "$".
        CurrentBooking.getInstance().setCurrency("$");
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        JSONObject login = new JSONObject().put("email", "demo@shop.example").put("password", "demo1234")
                .put("login_by", "manual");
        // Logs in through the API and stores the user as the login screen does; the manual
        // login_by is sent with the credentials.
        prefs.putUser(api().login(ApiClient.jsonObjectToRequestBody(login)).execute().body().getUser());
    }

    static ApiInterface api() {
        // A new Retrofit proxy for each call, using the client's current server.
        return ApiClient.getRetrofit().create(ApiInterface.class);
    }

    /**
     * Returns the user id and token as JSON text, so callers can add fields to a copy before
     * sending.
     */
    static String userJsonText() throws Exception {
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        return new JSONObject().put("user_id", prefs.getUserId()).put("server_token", prefs.getServerToken()).toString();
    }

    static okhttp3.RequestBody userJson() throws Exception {
        // The same fields as a request body, for calls that need nothing else.
        return ApiClient.jsonObjectToRequestBody(new JSONObject(userJsonText()));
    }

    /** The user's cart on the server: Margheritas from Tony's delivered to Main Street. */
    static String cart(int quantity) throws Exception {
        // One line of the chosen quantity with no specifications, sent to the seeded store.
        JSONObject line = new JSONObject().put("item_id", MARGHERITA).put("quantity", quantity)
                .put("specifications", new JSONArray());
        // A single destination address of user type 7 with its coordinates.
        JSONObject destination = new JSONObject().put("address", "12 Main Street, Springfield")
                .put("address_type", "destination").put("user_type", 7)
                .put("location", new JSONArray().put(40.713).put(-74.0055));
        JSONObject body = new JSONObject(userJsonText()).put("store_id", TONYS)
                .put("products", new JSONArray().put(new JSONObject().put("items", new JSONArray().put(line))))
                .put("destination_addresses", new JSONArray().put(destination));
        AddCartResponse added =
                api().addItemInCart(ApiClient.jsonObjectToRequestBody(body)).execute().body();
        // The booking keeps the cart id and city id, as the checkout would before the payment
        // screen opens.
        CurrentBooking.getInstance().setCartId(added.getCartId());
        CurrentBooking.getInstance().setCartCityId(added.getCityId());
        return added.getCartId();
    }

    /** A cart and its invoice, kept in the booking as the checkout does. */
    static OrderPayment cartWithInvoice(int quantity) throws Exception {
        String cartId = cart(quantity);
        // Fetches the invoice for the new cart. Its total and payment id go into the booking,
        // which is where the payment screen takes the amount and the payment to pay.
        InvoiceResponse invoice = api().getCartInvoice(ApiClient.jsonObjectToRequestBody(
                new JSONObject(userJsonText()).put("cart_id", cartId))).execute().body();
        CurrentBooking.getInstance().setTotalInvoiceAmount(invoice.getOrderPayment().getTotal());
        CurrentBooking.getInstance().setOrderPaymentId(invoice.getOrderPayment().getId());
        return invoice.getOrderPayment();
    }

    /** PaymentActivity for an order (true) or from the user menu (false), once its tabs are there. */
    static PaymentActivity openPayment(boolean forOrder) {
        // The boolean extra chooses between order mode (true) and menu mode (false).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("PAYMENT_ACTIVITY", forOrder);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // The screen is ready once a gateway has been selected, which happens after the gateways
        // load.
        assertTrue(AppTestSupport.idleUntil(() -> payment.selectedGateway != null));
        return payment;
    }

    private static List<String> tabTitles(PaymentActivity payment) {
        // Collects the tab titles in their displayed order.
        TabLayout tabs = payment.findViewById(R.id.paymentTabsLayout);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads the current text of a TextView on the given activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView cards(PaymentActivity payment) {
        // The saved-card list, which may be absent before the card views are built.
        return payment.findViewById(R.id.rcvStripCards);
    }

    private static int cardRows(PaymentActivity payment) {
        RecyclerView cards = cards(payment);
        // Reports no rows until the list exists and has an adapter.
        if (cards == null || cards.getAdapter() == null) {
            return 0;
        }
        // Runs pending main-thread work so the adapter's changes are laid out, then counts the
        // child views, which matches the card count only while every row fits on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return cards.getChildCount();
    }

    private static View cardRow(PaymentActivity payment, int position) {
        // Returns the laid-out child at that position, or null if there is none.
        return ((ViewGroup) cards(payment)).getChildAt(position);
    }

    private static String cardText(PaymentActivity payment, int position) {
        // The masked number text of the card row at that position.
        return ((TextView) cardRow(payment, position).findViewById(R.id.tvCardNumber)).getText().toString();
    }

    private static boolean cardTicked(PaymentActivity payment, int position) {
        // Idles first so a selection change has been applied, then treats a visible tick image as
        // the default mark.
        shadowOf(Looper.getMainLooper()).idle();
        return cardRow(payment, position).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE;
    }
}
