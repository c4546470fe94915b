/*
 * Shows the items of a past order on the history screen and lets the user order the same items
 * again. Courier orders show their item images in a three-column grid with no reorder button;
 * other orders list their products with a reorder button. A reorder runs a chain of network calls:
 * if the local cart already holds items, the user confirms and both the server cart and the local
 * cart are cleared; the old order is then posted as a new cart, the cart is fetched again, and the
 * cart screen opens. All data comes from historyActivity.orderDetailResponse, which must be loaded
 * before onActivityCreated runs.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.CartActivity;
import com.veldedor.adapter.CartProductsAdapter;
import com.veldedor.adapter.CourierImagesAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontButton;
import com.veldedor.models.datamodels.CartOrder;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.CartUserDetail;
import com.veldedor.models.responsemodels.AddCartResponse;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ItemSpacingDecoration;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourierDetailFragment extends BaseFragment{


    private CustomFontButton btnReorder;
    private RecyclerView rvOrderItems;
    private LinearLayout llEmpty;

    /**
     * Builds a CartOrder from the past order's detail response and posts it as the new cart. On
     * success the progress dialog stays up, because fetchCart follows.
     */
    private void placeOrder() {
        AppUtils.showProgressDialog(historyActivity, false);

        // get data
        final CartOrder cartOrder = new CartOrder();
        cartOrder.setUserType(7);
        // A signed-in user is identified by user id and a guest by the cart's unique token; the
        // identifier not used is sent as an empty string.
        if (historyActivity.hasUserId()) {
            cartOrder.setUserId(historyActivity.userPrefs.getUserId());
            cartOrder.setAndroidId("");
        } else {
            cartOrder.setAndroidId(historyActivity.userPrefs.getCartUniqueToken());
            cartOrder.setUserId("");
        }

        cartOrder.setServerToken(historyActivity.userPrefs.getServerToken());
        cartOrder.setStoreId(historyActivity.orderDetailResponse.getOrderDetail().getStoreId());

        // The old order's products and pickup addresses are reused unchanged, together with its
        // store id.
        cartOrder.setProducts(historyActivity.orderDetailResponse.getCartDetail().getOrderDetails());
        cartOrder.setPickupAddresses(historyActivity.orderDetailResponse.getCartDetail().getPickupAddresses());

        // Reads the first destination address, so the response needs at least one. That object is
        // changed in place and later sent with the destination list.
        final CartUserDetail userDetail = historyActivity.orderDetailResponse.getCartDetail().getDestinationAddresses().get(0).getUserDetails();
        // If either the name or the email is missing, all four contact fields are replaced with
        // the user's stored profile values.
        if (TextUtils.isEmpty(userDetail.getName())
                || TextUtils.isEmpty(userDetail.getEmail())) {
            userDetail.setEmail(historyActivity.userPrefs.getEmail());
            userDetail.setName(historyActivity.userPrefs.getFirstName() + " " + historyActivity.userPrefs.getLastName());
            userDetail.setCountryPhoneCode(historyActivity.userPrefs.getCountryPhoneCode());
            userDetail.setImageUrl(historyActivity.userPrefs.getImageUrl());
        }

        cartOrder.setDestinationAddresses(historyActivity.orderDetailResponse.getCartDetail().getDestinationAddresses());
        double totalCost = 0;
        double tax = 0;
        // The totals are summed over the products; for example, items priced 10.0 and 5.0 with
        // taxes of 1.0 and 0.5 give a total of 15.0 and a tax of 1.5.
        for (final CartProducts product : historyActivity.orderDetailResponse.getCartDetail().getOrderDetails()) {
            totalCost = totalCost + product.getTotalProductItemPrice();
            tax = tax + product.getTotalItemTax();
        }
        cartOrder.setCartOrderTotalPrice(totalCost);
        cartOrder.setCartOrderTotalTaxPrice(tax);

        final ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

        apiInterface.addItemInCart(ApiClient.toJsonRequestBody(cartOrder)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                // Only a success flag from the server moves on to fetchCart; a failure flag
                // dismisses the dialog and shows the server's error code.
                if (historyActivity.apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        fetchCart();

                    } else {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showErrorCode(response.body().getErrorCode(), historyActivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                // A network failure is only logged, and the dialog is dismissed; no message is
                // shown to the user.
                Logger.logThrowable("PRODUCT_SPE_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Reloads the cart through getUserJson and then opens the cart screen.
     */
    private void fetchCart() {
        // Shows the progress dialog again. Once any response arrives, it goes to
        // apiManager.parseCart and then the cart screen opens, whatever the response status.
        AppUtils.showProgressDialog(historyActivity, false);
        final ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        apiInterface.getCart(ApiClient.jsonObjectToRequestBody(historyActivity.getUserJson())).enqueue(new Callback<CartResponse>() {
            @Override
            public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
                AppUtils.dismissProgressDialog();
                historyActivity.apiManager.parseCart(response);
                openCart();
            }

            @Override
            public void onFailure(Call<CartResponse> call, Throwable t) {
                Logger.logThrowable("HOME_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    private void openCart() {
        startActivity(new Intent(historyActivity, CartActivity.class));
        // The cart screen slides in with the slide-in-right and slide-out-left transitions.
        historyActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

  /**
   * Asks before replacing a non-empty cart. The left button only closes the dialog; the right
   * button runs clearCart, which places the order once the cart is cleared.
   */
  private void showOtherStoreDialog() {
        new ConfirmDialog(historyActivity, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_other_store_item_in_cart),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok)) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }


            @Override
            public void onClickRightButton() {
                clearCart();
                dismiss();
            }

        }.show();
    }
    /**
     * true shows the item list and hides the empty view; false does the reverse.
     */
    private void setEmptyState(boolean isValues){
       if(isValues) {
            llEmpty.setVisibility(View.GONE);
            rvOrderItems.setVisibility(View.VISIBLE);
        }
        else {
            llEmpty.setVisibility(View.VISIBLE);
            rvOrderItems.setVisibility(View.GONE);
        }
    }

    /**
     * The server cart is cleared first, then the local currentBooking, and only then is placeOrder
     * called. This keeps the reordered items from mixing with the old ones.
     */
    protected void clearCart() {
         AppUtils.showProgressDialog(historyActivity, false);
        final ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        final JSONObject jsonObject = historyActivity.getUserJson();
        try {
            // getUserJson output is extended with the current cart id.
            jsonObject.put("cart_id", historyActivity.currentBooking.getCartId());
            apiInterface.clearCart(ApiClient.jsonObjectToRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (historyActivity.apiManager.isSuccessful(response)) {
                                AppUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    // The local cart is emptied only after the server confirms,
                                    // and the reorder starts only then, so a failed clear leaves
                                    // both carts as they were and places no order.
                                    historyActivity.currentBooking.clearCart();
                                    placeOrder();
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(), historyActivity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.logThrowable("PRODUCT_SPE_ACTIVITY", t);
                            AppUtils.dismissProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            // On a JSON error no clear request is sent and no order is placed.
            Logger.logException(CartActivity.class.getSimpleName(), e);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isEmptyData=false;

        // Courier orders carry only item images, so they get a three-column grid, and the reorder
        // button is hidden and given no listener.
        if(historyActivity.isCourierOrder()){
            rvOrderItems.setLayoutManager(new GridLayoutManager(historyActivity,3));// set LayoutManager to RecyclerView
            rvOrderItems.setAdapter(new CourierImagesAdapter(historyActivity.orderDetailResponse.getOrderDetail().getCourierItemsImages()));
            btnReorder.setVisibility(View.GONE);
            btnReorder.setOnClickListener(null);

            // A null or empty image list counts as empty and brings up the empty view.
            isEmptyData= historyActivity.orderDetailResponse.getOrderDetail().getCourierItemsImages() == null
                    ||  historyActivity.orderDetailResponse.getOrderDetail().getCourierItemsImages().isEmpty();
        }else {
                  // Show reorder button
             btnReorder.setVisibility(View.VISIBLE);
            btnReorder.setOnClickListener(this);

             rvOrderItems.setLayoutManager(new LinearLayoutManager(historyActivity));
            CartProductsAdapter cartProductsAdapter = new CartProductsAdapter(historyActivity,historyActivity.orderDetailResponse.getCartDetail().getOrderDetails(),
                    historyActivity.orderDetailResponse.getCurrency(), false);

            rvOrderItems.setAdapter(cartProductsAdapter);
            rvOrderItems.addItemDecoration(new ItemSpacingDecoration());
            isEmptyData= historyActivity.orderDetailResponse.getCartDetail().getOrderDetails() == null ||
                    historyActivity.orderDetailResponse.getCartDetail().getOrderDetails().isEmpty();
        }

        // Passes the negation, because setEmptyState takes true when there are items to show.
        setEmptyState(!isEmptyData);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnReorder:
                // Reorders straight away when the local cart is empty; otherwise the user must
                // first agree to clear the existing cart.
                if (historyActivity.currentBooking.getCartProductWithSelectedSpecificationList().isEmpty()) {
                    placeOrder();
                } else {
                    showOtherStoreDialog();
                }
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cart_history, container,
                false);

        rvOrderItems = view.findViewById(R.id.rcvOrderProductItem);
        btnReorder = view.findViewById(R.id.btnReorder);
        llEmpty = view.findViewById(R.id.ivEmpty);


        return view;
    }


}
