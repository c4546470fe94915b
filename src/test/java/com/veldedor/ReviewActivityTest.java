/*
 * Checks store ratings from order to stored review. A helper posts straight to the backend API to
 * create and advance an order for the logged-in user. ReviewActivity is opened with the store read
 * through the app's Retrofit client, and FeedbackActivity sends the rating. The tests cover the
 * overview and list tabs, like and dislike counts and the store's new rate count. They also cover
 * the need for a nonzero rating, the refusal of a second rating for one order, and a rating sent
 * with no store extra. A tall screen qualifier applies to the whole class.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.google.android.material.tabs.TabLayout;
import com.veldedor.models.datamodels.Store;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.ConnectionChecker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ReviewActivityTest {
    /**
     * Store id used both in the cart request and to check the store passed on to FeedbackActivity.
     */
    private static final String TONY_ID = "5f4000000000000000000001";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        BackendServer.reset();
        // Logging in after the reset fills prefs with the user id and server token that
        // deliveredOrderFromTony sends.
        StoresActivityTest.logIn();
    }

    /**
     * Sends the JSON to api.host plus the path with a blocking OkHttp call and parses the reply;
     * any reply without success true fails the test with the reply as message, so callers only see
     * successful answers.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("api.host") + "/" + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer;
    }

    /** A delivered order of the demo user from Tony's (cart, cash payment, order, all steps); returns its id. */
    private static String deliveredOrderFromTony() throws Exception {
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        // The user id and token are kept as a JSON string so each request parses a fresh copy and
        // adds its own fields without touching the others.
        String user = new JSONObject().put("user_id", prefs.getUserId()).put("server_token", prefs.getServerToken()).toString();
        JSONObject line = new JSONObject().put("item_id", "5f5000000000000000000003").put("quantity", 1)
                .put("specifications", new JSONArray());
        JSONObject destination = new JSONObject().put("address", "1 Main Street")
                .put("location", new JSONArray().put(40.7128).put(-74.006));
        // The calls go cart, invoice, cash payment, then create_order, whose reply holds the new
        // order id.
        post("api/user/add_item_in_cart", new JSONObject(user).put("store_id", TONY_ID)
                .put("order_details", new JSONArray().put(new JSONObject().put("items", new JSONArray().put(line))))
                .put("destination_addresses", new JSONArray().put(destination)));
        post("api/user/get_cart_invoice", new JSONObject(user));
        post("api/user/pay_order_payment", new JSONObject(user).put("is_payment_mode_cash", true));
        String orderId = post("api/user/create_order", new JSONObject(user)).getString("order_id");
        // Calls advanceOrder repeatedly, with an empty body, until it returns 25.
        while (BackendServer.advanceOrder(orderId) != 25) {
            // store and courier steps
        }
        return orderId;
    }

    /**
     * Fetches the store list for a fixed city and delivery id through the app's own Retrofit
     * interface and returns the first store, so the Store matches what the app would receive.
     */
    private static Store tony() throws Exception {
        JSONObject json = new JSONObject().put("city_id", "5f1000000000000000000001")
                .put("store_delivery_id", "5f3000000000000000000001");
        return ApiClient.getRetrofit().create(ApiInterface.class)
                .getSelectedStoreList(ApiClient.jsonObjectToRequestBody(json)).execute().body().getStores().get(0);
    }

    /**
     * The store goes in as the STORE_DETAIL extra; setup takes the activity through create, start
     * and resume.
     */
    private static ReviewActivity openReviews(Store store) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("STORE_DETAIL", store);
        return Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewThenRateADeliveredOrderAndLikeOrDislikeItsReview() throws Exception {
        String orderId = deliveredOrderFromTony();
        ReviewActivity reviews = openReviews(tony());
        TabLayout tabs = reviews.findViewById(R.id.reviewTabsLayout);
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Reviews", tabs.getTabAt(1).getText().toString());
        // The overview text and 4.5 (12) come from the fetched store's fields.
        assertEquals("12 Main Street, Springfield", text(reviews, R.id.tvOverviewAddress));
        assertEquals("4.5 (12)", text(reviews, R.id.tvOverviewRate));

        ((ViewPager) reviews.findViewById(R.id.reviewViewpager)).setCurrentItem(1);
        // After switching to page 1 the test waits until tvOrderId can be found, as the page's
        // views may not exist right after the switch.
        assertTrue(AppTestSupport.idleUntil(() -> reviews.findViewById(R.id.tvOrderId) != null));
        assertEquals("Order #1001", text(reviews, R.id.tvOrderId));
        ((RatingBar) reviews.findViewById(R.id.ratingBarReview)).setRating(4);
        reviews.findViewById(R.id.btnWriteReview).performClick();

        // The rating chosen on the list travels as a float extra, together with the store and
        // order id, in an intent started for a result.
        Intent feedbackIntent = shadowOf(reviews).getNextStartedActivityForResult().intent;
        assertEquals(FeedbackActivity.class.getName(), feedbackIntent.getComponent().getClassName());
        assertEquals(TONY_ID, feedbackIntent.<Store>getParcelableExtra("selected_store").getId());
        assertEquals(orderId, feedbackIntent.getStringExtra("order_id"));
        assertEquals(4f, feedbackIntent.getFloatExtra("rating", 0), 0);

        // The captured intent is replayed by hand, since Robolectric records started activities
        // but does not launch them.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent).setup().get();
        assertEquals("Tony's Pizzeria", text(feedback, R.id.tvProviderNameFeedback));
        assertEquals(4f, ((RatingBar) feedback.findViewById(R.id.ratingBarFeedback)).getRating(), 0);
        ((TextView) feedback.findViewById(R.id.etFeedbackReview)).setText("Crisp and hot");
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(AppTestSupport.idleUntil(feedback::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        // back on the reviews: the order is rated, its review is listed
        shadowOf(reviews).receiveResult(feedbackIntent, Activity.RESULT_OK, null);
        assertTrue(AppTestSupport.idleUntil(() -> reviews.findViewById(R.id.tvUserComment) != null));
        View review = (View) reviews.findViewById(R.id.tvUserName).getParent();
        assertEquals(Arrays.asList("Demo User", "4.0"), AppTestSupport.visibleTexts(review));
        assertEquals("Crisp and hot", text(reviews, R.id.tvUserComment));
        assertFalse(reviews.findViewById(R.id.rcvOrderReview).isShown());

        // Like then dislike on the same entry: the second tap moves the vote, so likes fall back
        // to 0 while dislikes reach 1.
        reviews.findViewById(R.id.tvLike).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> text(reviews, R.id.tvLike).equals("1")));
        assertEquals("0", text(reviews, R.id.tvDisLike));
        reviews.findViewById(R.id.tvDisLike).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> text(reviews, R.id.tvDisLike).equals("1")));
        assertEquals("0", text(reviews, R.id.tvLike));

        // the server keeps the review, its dislike and the store's new rating
        Store rated = tony();
        // 13 is the earlier 12 ratings plus this one; reopening with the freshly fetched Store
        // shows the dislike was kept by the server.
        assertEquals(13, rated.getRateCount());
        ReviewActivity again = openReviews(rated);
        ((ViewPager) again.findViewById(R.id.reviewViewpager)).setCurrentItem(1);
        assertTrue(AppTestSupport.idleUntil(() -> again.findViewById(R.id.tvDisLike) != null
                && text(again, R.id.tvDisLike).equals("1")));
        assertEquals("Crisp and hot", text(again, R.id.tvUserComment));
    }

    @Test
    public void feedbackNeedsARatingAndAnOrderIsRatedOnce() throws Exception {
        String orderId = deliveredOrderFromTony();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("selected_store", tony()).putExtra("order_id", orderId).putExtra("rating", 0f);
        FeedbackActivity first = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // A zero rating is refused locally with a toast and the screen stays open; after setting 5
        // the same screen submits and finishes.
        first.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals("Please give a rating.", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        ((RatingBar) first.findViewById(R.id.ratingBarFeedback)).setRating(5);
        first.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(AppTestSupport.idleUntil(first::isFinishing));

        // A second screen for the same order, now with rating 3 in the intent, gets Already rated
        // from the server and does not finish.
        FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class, intent.putExtra("rating", 3f)).setup().get();
        second.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "Already rated".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(second.isFinishing());
    }

    @Test
    public void theCourierIsRatedWithoutAStore() throws Exception {
        // No selected_store extra is put in, yet the rating is accepted and the screen finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("order_id", deliveredOrderFromTony()).putExtra("rating", 5f);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        assertTrue(AppTestSupport.idleUntil(feedback::isFinishing));
    }
}
