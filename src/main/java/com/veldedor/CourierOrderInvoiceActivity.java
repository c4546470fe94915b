/*
 * Builds and shows the price invoice for a courier order, then hands off to payment. onCreate
 * binds the views and reads the pickup addresses, destination addresses and vehicle id from the
 * intent. calculateDistance asks the Google Distance Matrix service for distance and duration
 * between the first pickup and the first destination. Its callback passes those to
 * requestCourierInvoice, whose callback hands the server's invoice to showInvoice. showInvoice
 * fills the list and total and stores the total and payment id in the CurrentBooking singleton,
 * which PaymentActivity is then opened to use when the place-order button is tapped.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.InvoiceAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.responsemodels.InvoiceResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierOrderInvoiceActivity extends BaseActivity {


    /**
     * Set in bindViews; its click is routed to onClick through setListeners.
     */
    private CustomFontButton btnPlaceOrder;
    private CustomFontTextViewTitle invoiceTotal;
    private RecyclerView invoiceList;

    /**
     * Runs only from the distance callback, while the progress dialog shown in calculateDistance
     * is still open, so each path here ends by closing it.
     */
    private void requestCourierInvoice(int totalTime, double totalDistance, String vehicleId) {

        JSONObject jsonObject = new JSONObject();

        try {
            // logged-in users are identified by user id, guests by their cart token
            jsonObject.put(hasUserId() ?
                            "user_id" : "cart_unique_token"
                    , hasUserId() ? userPrefs.getUserId()
                            : userPrefs.getCartUniqueToken());

            jsonObject.put("total_distance", totalDistance);
            jsonObject.put("total_time", totalTime);
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("city_id", currentBooking.getBookCityId());
            jsonObject.put("country_id", currentBooking.getBookCountryId());
            jsonObject.put("cart_id", currentBooking.getCartId());
            jsonObject.put("vehicle_id", vehicleId);
        } catch (JSONException e) {
            Logger.logThrowable("CHECKOUT_ACTIVITY", e);
        }

        // Uses the app's default Retrofit client, unlike the Google call, which builds its own on
        // the maps base URL.
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getCourierOrderInvoice(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                        // The progress dialog is dismissed only inside the successful-response
                        // branch; an unsuccessful HTTP response leaves it to whatever
                        // apiManager does.
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            // The body's success flag separates a rejected request, shown as an
                            // error code, from a valid invoice.
                            if (response.body().isSuccess()) {
                                showInvoice(response.body());
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), CourierOrderInvoiceActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        Logger.logThrowable("CHECKOUT_ACTIVITY", t);
                    }
                });
    }


    /**
     * Both lists must hold at least one address whose location has two values; only index 0 of
     * each list is read, so further stops do not affect the distance.
     */
    private void calculateDistance(String vehicleId, ArrayList<Addresses> pickupAddresses, ArrayList<Addresses> destinationAddresses) {

        AppUtils.showProgressDialog(this, false);

        HashMap<String, String> params = new HashMap<>();
        // The first two location values are joined as "a,b", the pair form the Distance Matrix
        // origins and destinations parameters take.
        params.put("origins", pickupAddresses.get(0).getLocation().get(0) + "," + pickupAddresses.get(0).getLocation().get(1));
        params.put("destinations", destinationAddresses.get(0).getLocation().get(0) + "," + destinationAddresses.get(0).getLocation().get(1));
        // The API key comes from user preferences and is sent as a query parameter.
        params.put("key", userPrefs.getGoogleApiKey());

        Logger.log("DISTANCE_PARAM_GOOGLE", "origins=" + params.get("origins") + " destinations=" + params.get("destinations"));

        String url = "https://maps.googleapis.com/maps/";
        ApiClient apiClient = new ApiClient();
        ApiInterface api = apiClient.createRetrofit(url).create(ApiInterface.class);
        api.getGoogleDistanceMatrix(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HashMap<String, String> distanceMap = apiManager.parseDistanceMatrix(response);
                // When the matrix yields no result, the progress dialog shown in calculateDistance
                // is closed and no invoice request is made.
                if (distanceMap != null && !distanceMap.isEmpty()) {
                    String distance = distanceMap.get("distance");
                    String time = distanceMap.get("duration");
                    Logger.log("DISTANCE_MATRIX", "Distance=" + distance + " Time=" + time);
                    // The strings are parsed as given; for example distance "4.2" and duration
                    // "15" send total_distance 4.2 and total_time 15 to the invoice request.
                    double totalDistance = Double.valueOf(distance);
                    int totalTime = Integer.valueOf(time);
                    requestCourierInvoice(totalTime, totalDistance, vehicleId);
                } else {
                    AppUtils.dismissProgressDialog();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure closes the dialog and logs the error without retrying or
                // telling the user.
                AppUtils.dismissProgressDialog();
                Logger.logThrowable("CHECKOUT_ACTIVITY", t);
            }
        });

    }

    /**
     * The flag is passed under PAYMENT_ACTIVITY together with delivery_type 2; the slide animation
     * matches the one reversed in onBackPressed.
     */
    private void openPayment(boolean openOrderSummery) {
        Intent intent = new Intent(CourierOrderInvoiceActivity.this, PaymentActivity.class);
        intent.putExtra("PAYMENT_ACTIVITY", openOrderSummery);
        intent.putExtra("delivery_type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void readIntentAddresses() {
        // With no extras nothing is requested and no progress dialog is shown, so the screen stays
        // empty.
        if (getIntent().getExtras() != null) {
            ArrayList<Addresses> pickupAddresses = getIntent().getExtras().getParcelableArrayList("pickup_addresses");
            ArrayList<Addresses> destinationAddresses = getIntent().getExtras().getParcelableArrayList("destination_addresses");
            String vehicleId = getIntent().getExtras().getString("vehicle_id");
            calculateDistance(vehicleId, pickupAddresses, destinationAddresses);
        }

    }

    /**
     * Needs bindViews to have run, since it writes to invoiceList and invoiceTotal.
     */
    private void showInvoice(InvoiceResponse invoiceRes) {
        OrderPayment orderPayment = invoiceRes.getOrderPayment();
        final String currencyUnit = currentBooking.getCurrency();
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        invoiceList.setNestedScrollingEnabled(false);
        invoiceList.setAdapter(new InvoiceAdapter(apiManager.parseInvoice(orderPayment, currencyUnit, false)));
        // Setting the total and payment id here is what lets PaymentActivity charge this invoice;
        // tapping place order before a response arrives opens payment without them being set by
        // this screen.
        CurrentBooking.getInstance().setTotalInvoiceAmount(orderPayment.getTotal());
        // PaymentActivity pays and places the order for this invoice.
        CurrentBooking.getInstance().setOrderPaymentId(orderPayment.getId());
        // The total is shown as the currency unit directly followed by the amount formatted with
        // apiManager's decimal format.
        invoiceTotal.setText(String.format("%s%s", currencyUnit, apiManager.decimalFormat.format(currentBooking.getTotalInvoiceAmount())));
        // The minimum-fare notice is visible only when the server reports that the minimum fare
        // was applied.
        findViewById(R.id.tvMinFare).setVisibility(orderPayment.isMinFareApplied() ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }


    protected void bindViews() {
        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);
        invoiceTotal = findViewById(R.id.tvInvoiceOderTotal);
        invoiceList = findViewById(R.id.rcvInvoice);

    }

    protected void setListeners() {
        btnPlaceOrder.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the reverse direction of the transition used when opening payment.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {

        // Only the place-order button is handled; any other view that reaches this listener does
        // nothing.
        switch (v.getId()) {
            case R.id.btnPlaceOrder:
                openPayment(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before bindViews, or the findViewById lookups would return
        // null.
        setContentView(R.layout.activity_courier_order_invoice);
        setupToolbar();
        setTitle(getString(R.string.text_courier_order_invoice));
        bindViews();
        setListeners();
        // Started last so the invoice callbacks find the views already bound.
        readIntentAddresses();

    }
}
