/*
 * Shows an order's prepared items and total, fetched from the server by order id, and lets the
 * user start an edit when the launching intent flags an order change. onCreate reads the order and
 * the flag, binds the views with Edit hidden, then calls loadOrderDetail, whose callback fills the
 * list, the total and the Edit visibility. Edit copies the loaded lines into the OrderEdit
 * singleton and opens OrderEditActivity for a result, and an OK result closes this screen too.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.CartProductsAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.responsemodels.OrderHistoryDetailResponse;
import com.veldedor.models.singleton.OrderEdit;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The items the store prepares for an order, with the order total. When the store has asked for
 * a change of the order (extra "is_order_change"), Edit opens the items for changing.
 */
public class OrderPreparedActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; any other code, or a result that is not RESULT_OK,
     * leaves this screen open.
     */
    private static final int REQUEST_EDIT_ORDER = 1;

    private Order order;
    private boolean orderChange;
    private RecyclerView itemsRecycler;
    private CustomFontTextViewTitle totalText;
    private CustomFontButton editButton;
    /**
     * Null until the detail call succeeds; openOrderEdit reads it, and Edit only becomes visible
     * in that same success branch, after this field is set.
     */
    private OrderHistoryDetailResponse orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_prepared);
        setupToolbar();
        // The "order" extra has to be present, because its store name is read on the next lines
        // and its id in loadOrderDetail.
        order = getIntent().getParcelableExtra("order");
        // Defaults to false, so without the extra Edit never shows.
        orderChange = getIntent().getBooleanExtra("is_order_change", false);
        setTitle(order.getStoreName());
        itemsRecycler = findViewById(R.id.rcvOrderItems);
        itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        totalText = findViewById(R.id.tvOrderTotal);
        editButton = findViewById(R.id.btnEditOrder);
        editButton.setOnClickListener(this);
        // Edit shows once the items are loaded.
        editButton.setVisibility(View.GONE);
        loadOrderDetail();
    }

    private void loadOrderDetail() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged, and the request still goes out with whatever fields were
        // put before it.
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", order.getId());
        } catch (JSONException e) {
            Logger.logException("ORDER_PREPARED_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getOrderHistoryDetail(ApiClient
                .jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<OrderHistoryDetailResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryDetailResponse> call, Response<OrderHistoryDetailResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        orderDetail = response.body();
                        itemsRecycler.setAdapter(new CartProductsAdapter(OrderPreparedActivity.this,
                                orderDetail.getCartDetail().getOrderDetails(), orderDetail.getCurrency(), false));
                        // The currency is joined to the total with no space between them; the
                        // number's shape comes from apiManager.decimalFormat.
                        totalText.setText(orderDetail.getCurrency()
                                + apiManager.decimalFormat.format(orderDetail.getOrderPaymentDetail().getTotal()));
                        // Shown only for an order-change request; an unsuccessful response leaves
                        // it GONE as onCreate set it.
                        editButton.setVisibility(orderChange ? View.VISIBLE : View.GONE);
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), OrderPreparedActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryDetailResponse> call, Throwable t) {
                Logger.logThrowable("ORDER_PREPARED_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The order's lines go into OrderEdit, where the edit screen and the item screen change them.
     */
    private void openOrderEdit() {
        OrderEdit orderEdit = OrderEdit.getInstance();
        orderEdit.setOrderCurrency(orderDetail.getCurrency());
        // Both singleton lists are cleared first so lines from an earlier edit do not mix with
        // this order's lines; the list of items with all specifications is left empty here.
        orderEdit.getOrderEditedProductWithSelectedSpecificationList().clear();
        orderEdit.getOrderEditedProductWithSelectedSpecificationList().addAll(orderDetail.getCartDetail().getOrderDetails());
        orderEdit.getOrderEditedProductItemWithAllSpecificationList().clear();
        Intent intent = new Intent(this, OrderEditActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, REQUEST_EDIT_ORDER);
        // Forward slide; onBackPressed plays the reverse slide.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The changed order is sent: back to tracking, which shows it.
        if (requestCode == REQUEST_EDIT_ORDER && resultCode == RESULT_OK) {
            // Goes through onBackPressed rather than finish, so the return slide animation plays
            // as well.
            onBackPressed();
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has started closing the screen, so the exit animation
        // applies to that close.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Any other view that reaches this listener is ignored.
        if (view.getId() == R.id.btnEditOrder) {
            openOrderEdit();
        }
    }
}
