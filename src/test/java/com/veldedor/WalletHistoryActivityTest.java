/*
 * Checks the wallet history screen against the backend. setUp tops up the logged-in user's wallet
 * by card. The first test reaches the history from the payment screen, reads the rows newest first
 * and opens the older entry's detail screen. The second test binds one adapter row to two entries
 * in turn, to see that the amount text is replaced.
 */
package com.veldedor;

import static com.veldedor.PaymentActivityTest.api;
import static com.veldedor.PaymentActivityTest.userJsonText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.models.datamodels.WalletHistory;
import com.veldedor.models.responsemodels.CardsResponse;
import com.veldedor.parser.ApiClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletHistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        PaymentActivityTest.prepare();
        // a top-up by card, paid as the card screen would have confirmed it
        CardsResponse intent = api().getStripPaymentIntentWallet(ApiClient.jsonObjectToRequestBody(
                new JSONObject(userJsonText()).put("type", 7).put("payment_id", "586f7db95847c8704f537bd5")
                        .put("amount", 10))).execute().body();
        // The backend looks up top-ups by intent id, and the client secret is that id followed by
        // "_secret_" and more, so the id is the text before that marker.
        String intentId = intent.getClientSecret().substring(0, intent.getClientSecret().indexOf("_secret_"));
        // The amount credited is the intent's amount, not the "wallet" field. An intent counts
        // only once, so repeating this call would fail.
        assertTrue(api().getAddWalletAmount(ApiClient.jsonObjectToRequestBody(new JSONObject(userJsonText())
                .put("type", 7).put("payment_id", "586f7db95847c8704f537bd5").put("last_four", "4242")
                .put("wallet", 10).put("payment_intent_id", intentId))).execute().body().isSuccess());
    }

    @Test
    public void historyListsNewestFirstAndOpensAnEntry() {
        // The third right-hand toolbar icon of the payment screen is what starts the history
        // screen.
        PaymentActivity payments = PaymentActivityTest.openPayment(false);
        payments.findViewById(R.id.ivToolbarRightIcon3).performClick();
        Intent next = shadowOf(payments).getNextStartedActivity();
        assertEquals(WalletHistoryActivity.class.getName(), next.getComponent().getClassName());

        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class, next).setup().get();
        RecyclerView rows = history.findViewById(R.id.rcvWalletData);
        // The rows come from a backend call, so the looper runs until both entries are bound: the
        // top-up and an earlier credit.
        assertTrue(AppTestSupport.idleUntil(() -> rows.getChildCount() == 2));
        List<String> newest = AppTestSupport.visibleTexts(rows.getChildAt(0));
        assertEquals("Added by card", newest.get(0));
        assertEquals("ID 5001", newest.get(1));
        // The amount is the row's last visible text, so the top-up of 10 shows as +10.00 USD.
        assertEquals("+10.00 USD", newest.get(newest.size() - 1));
        assertEquals(List.of("Added by admin", "ID 5000"), AppTestSupport.visibleTexts(rows.getChildAt(1)).subList(0, 2));

        // A real touch at the row's centre, so the row's own click handling runs.
        tap(rows, rows.getChildAt(1));
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(WalletDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5000, ((WalletHistory) detail.getParcelableExtra("bundle")).getUniqueId());

        WalletDetailActivity entry = Robolectric.buildActivity(WalletDetailActivity.class, detail).setup().get();
        assertEquals("Added by admin", text(entry, R.id.tvToolbarTitle));
        assertEquals("Welcome credit", text(entry, R.id.tvDescription));
        assertEquals("+25.00 USD", text(entry, R.id.tvAmount));
        assertEquals("Added amount", text(entry, R.id.tvAmountTag));
        // This is the entry's own running total of 25, not the wallet balance after the later
        // top-up of 10.
        assertEquals("25.00 USD", text(entry, R.id.tvTotalWalletAmount));
        // the rate shows only between two currencies
        assertEquals(View.GONE, entry.findViewById(R.id.tvCurrentRate).getVisibility());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRowReboundToAnEntryOfAnotherStatusShowsNoEarlierAmount() {
        // Built without an intent; it serves only as context and as parent for a row.
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        java.util.ArrayList<WalletHistory> entries = new com.google.gson.Gson().fromJson("["
                + "{\"wallet_status\":1,\"added_wallet\":10,\"to_currency_code\":\"USD\",\"created_at\":\"2024-05-01T10:00:00.000Z\"},"
                + "{\"wallet_status\":7,\"added_wallet\":4,\"created_at\":\"2024-05-02T10:00:00.000Z\"}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<WalletHistory>>() { }.getType());
        RecyclerView.Adapter adapter = new com.veldedor.adapter.WalletHistoryAdapter(history, entries);
        RecyclerView.ViewHolder row = adapter.createViewHolder(history.findViewById(R.id.rcvWalletData), 0);
        TextView amount = row.itemView.findViewById(R.id.tvTransactionAmount);
        // Status 1 with 10 added shows +10.00 USD.
        adapter.bindViewHolder(row, 0);
        assertEquals("+10.00 USD", amount.getText().toString());
        // The same holder is bound again, as recycling does, and status 7 must clear the text left
        // by the first entry.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", amount.getText().toString());
    }

    /**
     * Down, then up 50 ms later at the same point: a short tap, not a long press or a drag.
     */
    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
