/*
 * Keeps the cart screen in step with the cart held in currentBooking and on the server. loadCart
 * fetches the server cart into the booking, and showCart redraws the list, total and address from
 * it. Quantity changes and removals edit the booking's lists in place, recompute the totals,
 * redraw at once and then send the whole cart through updateCart; a rejected or failed send
 * reloads the server cart over the local one. Removing the last line goes through clearCart
 * instead. The public methods take a group index (section) and a line index within that group.
 */
package com.veldedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.veldedor.adapter.CartAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.CartOrder;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.ProductDetail;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.datamodels.SpecificationSubItem;
import com.veldedor.models.datamodels.Specifications;
import com.veldedor.models.responsemodels.AddCartResponse;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.responsemodels.InvoiceResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cart as the server keeps it: its lines with quantity, remove and edit, the delivery address
 * and the total. Every change sends the whole cart again; checkout gets the invoice and opens the
 * payment screen.
 */
public class CartActivity extends BaseActivity {
    private CartAdapter cartAdapter;
    private RecyclerView cartRecycler;
    /**
     * The two layouts swap: an empty cart shows emptyLayout and hides the checkout bar and the
     * list; any line does the reverse (see showCart).
     */
    private LinearLayout emptyLayout, checkoutLayout;
    private CustomFontTextView deliveryAddressView;
    private CustomFontTextViewTitle totalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_cart));
        cartRecycler = findViewById(R.id.rcvCart);
        emptyLayout = findViewById(R.id.llEmptyCart);
        checkoutLayout = findViewById(R.id.llCartCheckout);
        deliveryAddressView = findViewById(R.id.tvCartDeliveryAddress);
        totalView = findViewById(R.id.tvCartTotal);
        findViewById(R.id.llCartDeliveryAddress).setOnClickListener(this);
        findViewById(R.id.btnCheckout).setOnClickListener(this);
        cartRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the booking's cart list; each change to that list below is followed
        // by showCart, whose notifyDataSetChanged redraws the rows.
        cartAdapter = new CartAdapter(this, currentBooking.getCartProductWithSelectedSpecificationList());
        cartRecycler.setAdapter(cartAdapter);
        // onResume draws the local cart first; loadCart redraws once the server copy has been
        // parsed into the booking.
        loadCart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A line edited on the item screen is already in the local cart.
        showCart();
    }

    private void loadCart() {
        AppUtils.showProgressDialog(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getCart(ApiClient.jsonObjectToRequestBody(getUserJson()))
                .enqueue(new Callback<CartResponse>() {
                    @Override
                    public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
                        AppUtils.dismissProgressDialog();
                        // The response goes to parseCart whatever its status, and the screen is
                        // then redrawn from the booking.
                        apiManager.parseCart(response);
                        showCart();
                    }

                    @Override
                    public void onFailure(Call<CartResponse> call, Throwable t) {
                        // On network failure the cart stays as drawn and no retry is made.
                        Logger.logThrowable("CART_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    private void showCart() {
        // Redraws from currentBooking only and sends nothing, so it can follow any local change.
        cartAdapter.notifyDataSetChanged();
        boolean isEmpty = currentBooking.getCartProductWithSelectedSpecificationList().isEmpty();
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        cartRecycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        checkoutLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // The total adds up each group's stored totalProductItemPrice, so those group totals must
        // be current; updateLineTotals and removeItem keep them so. Example: groups of 12.5 and
        // 7.5 show the cart currency followed by 20 as decimalFormat writes it, with no space
        // between.
        double total = 0;
        for (CartProducts cartProducts : currentBooking.getCartProductWithSelectedSpecificationList()) {
            total += cartProducts.getTotalProductItemPrice();
        }
        totalView.setText(currentBooking.getCartCurrency() + apiManager.decimalFormat.format(total));
        // The first destination address wins; the booking's delivery address is only the fallback
        // when the cart has no destinations.
        deliveryAddressView.setText(currentBooking.getDestinationAddresses().isEmpty()
                ? currentBooking.getDeliveryAddress() : currentBooking.getDestinationAddresses().get(0).getAddress());
    }

    public void increaseItemQuantity(CartProductItems cartProductItems) {
        // No upper limit is checked here; if the server rejects the new cart, updateCart reloads
        // the server copy.
        cartProductItems.setQuantity(cartProductItems.getQuantity() + 1);
        updateLineTotals(cartProductItems);
        updateCart();
    }

    /**
     * A line keeps at least one unit; it goes through removeItem.
     */
    public void decreaseItemQuantity(CartProductItems cartProductItems) {
        // At quantity 1 nothing happens and no request is sent.
        if (cartProductItems.getQuantity() > 1) {
            cartProductItems.setQuantity(cartProductItems.getQuantity() - 1);
            updateLineTotals(cartProductItems);
            updateCart();
        }
    }

    /**
     * The line's totals and its group's totals follow the quantity; unit prices and taxes stay.
     */
    private void updateLineTotals(CartProductItems cartProductItems) {
        // Worked example: an item price of 5.0 plus 1.5 of specifications at quantity 3 gives
        // 19.5; a per-unit tax of 0.4 gives a line tax of 1.2.
        cartProductItems.setTotalItemAndSpecificationPrice((cartProductItems.getItemPrice()
                + cartProductItems.getTotalSpecificationPrice()) * cartProductItems.getQuantity());
        cartProductItems.setTotalItemTax(cartProductItems.getTotalTax() * cartProductItems.getQuantity());
        // Every group is summed again, not just the one holding this line, because the line's
        // group is not passed in; the work grows with the size of the whole cart.
        for (CartProducts cartProducts : currentBooking.getCartProductWithSelectedSpecificationList()) {
            double totalPrice = 0, totalTax = 0;
            for (CartProductItems items : cartProducts.getItems()) {
                totalPrice += items.getTotalItemAndSpecificationPrice();
                totalTax += items.getTotalItemTax();
            }
            cartProducts.setTotalProductItemPrice(totalPrice);
            cartProducts.setTotalItemTax(totalTax);
        }
    }

    /**
     * A group left without lines goes too; the last line empties the cart on the server.
     */
    public void removeItem(int section, int index) {
        // section and index must be in range for the booking's lists, or List.get and remove throw
        // IndexOutOfBoundsException.
        CartProducts cartProducts = currentBooking.getCartProductWithSelectedSpecificationList().get(section);
        CartProductItems removedItems = cartProducts.getItems().remove(index);
        // Subtracting the removed line keeps the group totals current without summing again;
        // example: a group of 20.0 that loses a 7.5 line becomes 12.5.
        cartProducts.setTotalProductItemPrice(cartProducts.getTotalProductItemPrice() - removedItems.getTotalItemAndSpecificationPrice());
        cartProducts.setTotalItemTax(cartProducts.getTotalItemTax() - removedItems.getTotalItemTax());
        if (cartProducts.getItems().isEmpty()) {
            // Removing the group moves every later group down by one section number.
            currentBooking.getCartProductWithSelectedSpecificationList().remove(section);
        }
        // An empty cart is cleared on the server by its cart id rather than sent as an empty
        // product list.
        if (currentBooking.getCartProductWithSelectedSpecificationList().isEmpty()) {
            clearCart();
        } else {
            updateCart();
        }
    }

    /**
     * Opens the line on the item screen with its choices, quantity and note, to be replaced there.
     * Only items added on this device carry all their specifications.
     */
    public void openCartItem(int section, int index, CartProductItems cartProductItems, ProductDetail productDetail) {
        // The full item, with all its specifications, is looked up by id among the items kept in
        // the booking; without a match the tap does nothing.
        ProductItem productItem = null;
        for (ProductItem item : currentBooking.getCartProductItemWithAllSpecificationList()) {
            if (TextUtils.equals(item.getId(), cartProductItems.getItemId())) {
                productItem = item;
                break;
            }
        }
        if (productItem == null) {
            return;
        }
        // Marks as default only the sub-items the cart line has chosen, on the stored item object
        // itself, so the item screen opens with the line's choices.
        for (Specifications specifications : productItem.getSpecifications()) {
            for (SpecificationSubItem subItem : specifications.getList()) {
                subItem.setIsDefaultSelected(isSelected(cartProductItems, specifications, subItem));
            }
        }
        productItem.setQuantity(cartProductItems.getQuantity());
        productItem.setInstruction(cartProductItems.getItemNote());
        productItem.setCurrency(currentBooking.getCartCurrency());
        Intent intent = new Intent(this, ProductSpecificationActivity.class);
        intent.putExtra("product_item", productItem);
        intent.putExtra("product_detail", productDetail);
        // STORE_INDEX comes from findLanguageIndex with the user's language code and the store's
        // languages; the two update_item_index extras name the line to replace.
        intent.putExtra("STORE_INDEX", findLanguageIndex(userPrefs.getLanguageCode(), currentBooking.getStoreLangs(), true));
        intent.putExtra("update_item_index", index);
        intent.putExtra("update_item_index_section", section);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A sub-item counts as chosen only when its specification's uniqueId and its own uniqueId both
     * match an entry of the cart line; the same sub-item id under another specification does not
     * count.
     */
    private boolean isSelected(CartProductItems cartProductItems, Specifications specifications, SpecificationSubItem subItem) {
        for (Specifications chosen : cartProductItems.getSpecifications()) {
            if (chosen.getUniqueId() == specifications.getUniqueId()) {
                for (SpecificationSubItem chosenItem : chosen.getList()) {
                    if (chosenItem.getUniqueId() == subItem.getUniqueId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the whole cart, as the item screen does when it adds a line.
     */
    private void updateCart() {
        AppUtils.showProgressDialog(this, false);
        CartOrder cartOrder = new CartOrder();
        // userType 7 is sent as it stands; a logged-in user is named by user id and a guest by the
        // cart token, and the other field is sent empty.
        cartOrder.setUserType(7);
        if (hasUserId()) {
            cartOrder.setUserId(userPrefs.getUserId());
            cartOrder.setAndroidId("");
        } else {
            cartOrder.setAndroidId(userPrefs.getCartUniqueToken());
            cartOrder.setUserId("");
        }
        cartOrder.setServerToken(userPrefs.getServerToken());
        cartOrder.setStoreId(currentBooking.getSelectedStoreId());
        cartOrder.setProducts(currentBooking.getCartProductWithSelectedSpecificationList());
        cartOrder.setDestinationAddresses(currentBooking.getDestinationAddresses());
        cartOrder.setPickupAddresses(currentBooking.getPickupAddresses());
        // The order totals are summed from the group totals, which must already include the change
        // being sent.
        double cartTotal = 0, taxPrice = 0;
        for (CartProducts cartProducts : currentBooking.getCartProductWithSelectedSpecificationList()) {
            cartTotal += cartProducts.getTotalProductItemPrice();
            taxPrice += cartProducts.getTotalItemTax();
        }
        cartOrder.setCartOrderTotalPrice(cartTotal);
        cartOrder.setCartOrderTotalTaxPrice(taxPrice);
        // The change is drawn before the server answers; a rejection or failure then reloads the
        // server cart over it.
        showCart();
        ApiClient.getRetrofit().create(ApiInterface.class)
                .addItemInCart(ApiClient.toJsonRequestBody(cartOrder))
                .enqueue(new Callback<AddCartResponse>() {
                    @Override
                    public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // The returned cart id and city id are kept on the booking;
                                // clearCart and checkout send that cart id.
                                currentBooking.setCartId(response.body().getCartId());
                                currentBooking.setCartCityId(response.body().getCityId());
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), CartActivity.this);
                                // The server's cart replaces the rejected change.
                                loadCart();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddCartResponse> call, Throwable t) {
                        Logger.logThrowable("CART_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                        loadCart();
                    }
                });
    }

    private void clearCart() {
        AppUtils.showProgressDialog(this, false);
        // The same user fields as the fetch plus the booking's cart id; a JSON error is only
        // logged and the request still goes out.
        JSONObject object = getUserJson();
        try {
            object.put("cart_id", currentBooking.getCartId());
        } catch (JSONException e) {
            Logger.logException(CartActivity.class.getSimpleName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .clearCart(ApiClient.jsonObjectToRequestBody(object))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // The local cart is emptied only after the server confirms; a
                                // rejection or failure reloads the server cart instead.
                                currentBooking.clearCart();
                                showCart();
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), CartActivity.this);
                                loadCart();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        Logger.logThrowable("CART_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                        loadCart();
                    }
                });
    }

    /**
     * Paying needs an account: a guest logs in first (the server then moves the guest cart to the
     * user). The invoice sets the amount and the payment the order is paid through.
     */
    private void checkout() {
        if (!hasUserId()) {
            openLogin();
            return;
        }
        AppUtils.showProgressDialog(this, false);
        JSONObject object = getUserJson();
        try {
            // A JSON error here is only logged and the invoice request still goes out.
            object.put("cart_id", currentBooking.getCartId());
        } catch (JSONException e) {
            Logger.logException(CartActivity.class.getSimpleName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getCartInvoice(ApiClient.jsonObjectToRequestBody(object))
                .enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // Both values come from the invoice's orderPayment and are stored
                                // on the booking before openPayment starts the payment screen.
                                currentBooking.setTotalInvoiceAmount(response.body().getOrderPayment().getTotal());
                                currentBooking.setOrderPaymentId(response.body().getOrderPayment().getId());
                                openPayment();
                            } else {
                                // A rejected invoice only shows the error; the user stays on the
                                // cart.
                                AppUtils.showErrorCode(response.body().getErrorCode(), CartActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        Logger.logThrowable("CART_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    private void openPayment() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("PAYMENT_ACTIVITY", true);
        intent.putExtra("delivery_type", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The address picker saves a new cart address on the server (request code 2).
     */
    private void openDeliveryAddress() {
        Intent intent = new Intent(this, CheckoutDeliveryLocationActivity.class);
        // The value 2 matches the request code passed to startActivityForResult below and checked
        // in onActivityResult.
        intent.putExtra("request_code", 2);
        // The address shown now is handed over as the picker's starting text.
        intent.putExtra("address", deliveryAddressView.getText().toString());
        // The cart's destination is where the picker starts.
        LatLng location = currentBooking.getDeliveryLatLng();
        // A destination's location list is read as latitude then longitude and used only when it
        // holds at least two values; example: [23.0, 72.5] becomes LatLng(23.0, 72.5). Otherwise
        // the booking's delivery LatLng is used.
        if (!currentBooking.getDestinationAddresses().isEmpty()
                && currentBooking.getDestinationAddresses().get(0).getLocation().size() > 1) {
            List<Double> at = currentBooking.getDestinationAddresses().get(0).getLocation();
            location = new LatLng(at.get(0), at.get(1));
        }
        intent.putExtra("Location", location);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancel leaves the screen as it is; on success the address
        // line and the rest are redrawn from the booking.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            showCart();
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse of the slide used when this screen opens others.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the checkout button and the address row are ignored.
        switch (view.getId()) {
            case R.id.btnCheckout:
                checkout();
                break;
            case R.id.llCartDeliveryAddress:
                openDeliveryAddress();
                break;
            default:
                break;
        }
    }
}
