/*
 * Lets the user configure one product item by choosing specification options, a quantity and a
 * note, then adds it either to the shared booking cart, which is posted to the server, or to the
 * order being edited in OrderEdit. onCreate binds views and reads the intent extras.
 * loadSpecifications then fetches the item's specifications, mergeSpecifications carries the
 * passed item's selections onto them, and populateViews prices them. Every selection or quantity
 * change reruns updateTotal, which enables the add button only once each required specification is
 * satisfied. Images show in an auto-sliding pager with dot indicators, and the toolbar restyles as
 * the app bar collapses.
 */
package com.veldedor;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;
import com.veldedor.adapter.ProductImagePagerAdapter;
import com.veldedor.adapter.SpecificationAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.CartOrder;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.CartUserDetail;
import com.veldedor.models.datamodels.ProductDetail;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.datamodels.SpecificationSubItem;
import com.veldedor.models.datamodels.Specifications;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.responsemodels.AddCartResponse;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.SpecificationsResponse;
import com.veldedor.models.singleton.OrderEdit;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses state inherited from BaseActivity, such as currentBooking, userPrefs, apiManager, the
 * toolbar views and cartLayout, and passes itself as the click listener for its own buttons.
 */
public class ProductSpecificationActivity extends BaseActivity {
    /**
     * Read from the intent extras; its specifications are later replaced by the merged server
     * list, so after loading it holds the list the screen edits.
     */
    public ProductItem productItem;
    /**
     * Supplies the name and unique id of a new cart group when no group for this product exists
     * yet.
     */
    private ProductDetail productDetail;
    private CollapsingToolbarLayout collapsingToolbar;
    private CustomFontTextView productDescriptionText, productNameText, btnIncrease, btnDecrease,
            tvItemQuantity;
    private ViewPager imagePager, dialogImagePager;
    private RecyclerView specificationRecycler;
    private NestedScrollView scrollView;
    private LinearLayout addToCartLayout;
    private CustomFontEditTextView noteInput;
    private CustomFontTextView tvItemAmount;
    private Store store;
    /**
     * A fresh executor is made on each startAutoSlide, because one that has been shut down cannot
     * be scheduled again.
     */
    private ScheduledExecutorService scheduler;
    private Handler imageSlideHandler;
    /**
     * Guards startAutoSlide and stopAutoSlide so that a second start or a stop without a start
     * does nothing.
     */
    private boolean scheduled;
    /**
     * quantity starts at 1 and decreaseQuantity keeps it there or above. updateItemIndex above -1
     * means an existing line at updateItemSection/updateItemIndex is being replaced rather than a
     * new line added. requiredCount is filled by initSpecifications.
     */
    private int requiredCount = 0, quantity = 1, cartItemCount = 0, updateItemIndex = -1, updateItemSection = -1,
            storeIndex;
    private TextView[] dots, dialogDots;
    /**
     * Price of the configured line with quantity already applied, as recomputed by updateTotal.
     * addToOrderEditProduct overwrites it with the group's new total.
     */
    private double totalPrice = 0;
    /**
     * Stays null until loadSpecifications succeeds. After that it is the same list object as
     * productItem's specifications and the adapter's data, so a change made through one is seen by
     * all.
     */
    private List<Specifications> specifications;
    private LinearLayout dotsLayout, dialogDotsLayout;
    private SpecificationAdapter specificationAdapter;
    /**
     * Taken from the is_order_change extra. When true, the add button writes to OrderEdit instead
     * of the cart and the cart icon is hidden.
     */
    private boolean orderChange;
    private TextView addToCartText;

    /**
     * Shown when the cart already holds items from a different store. Cancel leaves everything as
     * it is, while OK calls clearCart, which on success empties the cart and then adds this
     * product.
     */
    private void showOtherStoreDialog() {
        new ConfirmDialog(ProductSpecificationActivity.this,
                getResources().getString(R.string.text_attention),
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
     * Prefixes the item's currency to the amount formatted with apiManager.decimalFormat;
     * populateViews first shows the bare item price and updateTotal then replaces it with the full
     * total.
     */
    private void showPrice(Double amount) {
        String price = productItem.getCurrency()
                + apiManager.decimalFormat.format(amount);
        tvItemAmount.setText(price);
    }

    /**
     * Counts cart lines, not units: groups holding 2 lines and 1 line give 3, whatever their
     * quantities. onAddToCartClicked reads the count to skip the store check when the cart is
     * empty.
     */
    private void updateCartCount() {
        cartItemCount = 0;
        for (CartProducts products : currentBooking.getCartProductWithSelectedSpecificationList()) {
            cartItemCount += products.getItems().size();
        }
        setCartCount(cartItemCount);
    }

    private void showQuantity(int quantity) {
        tvItemQuantity.setText(String.valueOf(quantity));

    }

    /**
     * Has to run before setContentView, because a window feature can only be requested before
     * content is set, which is why onCreate calls it first. Below Lollipop no shared-element
     * transition is set.
     */
    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition animation = TransitionInflater.from(this)
                    .inflateTransition(R.transition.slide_and_changebounds);
            getWindow().setSharedElementEnterTransition(animation);
        }
    }

    /**
     * Makes the server's specification list the item's list, but copies each selection flag from
     * the passed item. For each server specification, the passed one with the same unique id is
     * found, and every server sub-item whose id matches a passed sub-item takes that sub-item's
     * default-selected flag. Unmatched sub-items keep the server flag. For example, if the server
     * marks Small as default and the passed item had Large selected, Large ends up selected and
     * Small does not.
     */
    private void mergeSpecifications(List<Specifications> serverSpecifications) {
        List<Specifications> givenSpecifications = productItem.getSpecifications();
        for (Specifications serverSpecification : serverSpecifications) {
            for (Specifications givenSpecification : givenSpecifications) {
                if (serverSpecification.getUniqueId() == givenSpecification.getUniqueId()) {
                    List<SpecificationSubItem> givenSubItems = givenSpecification.getList();
                    List<SpecificationSubItem> serverSubItems = serverSpecification.getList();
                    for (SpecificationSubItem serverSubItem : serverSubItems) {
                        for (SpecificationSubItem givenSubItem : givenSubItems) {
                            if (serverSubItem.getUniqueId() == givenSubItem.getUniqueId()) {
                                serverSubItem.setIsDefaultSelected(givenSubItem.isIsDefaultSelected());
                                // Only the first matching sub-item is used; the outer break
                                // likewise stops at the first matching specification.
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        productItem.setSpecifications(serverSpecifications);
    }

    /**
     * When editing a placed order the label reads "add to order" and the cart layout is hidden,
     * since the cart is not the target in that mode.
     */
    private void updateAddToCartButton() {
        if (orderChange) {
            addToCartText.setText(getString(R.string.text_add_to_order));
            cartLayout.setVisibility(View.GONE);
        } else {
            cartLayout.setVisibility(View.VISIBLE);
            addToCartText.setText(getString(R.string.text_add_to_cart));
        }
    }

    /**
     * Builds one bullet per image in the product's own images only when there are at least two, so
     * with a single image the layout stays empty and highlightImageDot does nothing.
     * indexToHighlight must be below the image count.
     */
    private void createImageDots(int indexToHighlight) {
        if (productItem.getImageUrl().size() > 1) {
            dots = new TextView[productItem.getImageUrl().size()];
            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                dots[i].setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_label, null));
                dotsLayout.addView(dots[i]);
            }
            if (dots.length > 0)
                dots[indexToHighlight].setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_text, null));
        }
    }

    /**
     * Same as createImageDots but for the full-screen dialog, whose layout showImageDialog binds
     * just before calling this.
     */
    private void createDialogDots(int indexToHighlight) {
        if (productItem.getImageUrl().size() > 1) {
            dialogDots = new TextView[productItem.getImageUrl().size()];
            dialogDotsLayout.removeAllViews();
            for (int i = 0; i < dialogDots.length; i++) {
                dialogDots[i] = new TextView(this);
                dialogDots[i].setText(Html.fromHtml("&#8226;"));
                dialogDots[i].setTextSize(35);
                dialogDots[i].setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_label, null));
                dialogDotsLayout.addView(dialogDots[i]);
            }
            if (dialogDots.length > 0)
                dialogDots[indexToHighlight].setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_text, null));
        }
    }

    /**
     * Posts the whole current cart, with every group and not only the one passed in, for the
     * selected store. The passed group is used only to undo this screen's change if the request
     * fails. Before sending, it rebuilds the destination address when it no longer matches the
     * delivery address, adds a pickup address from the store if none exists, and sums the cart's
     * totals.
     */
    private void addItemToCart(final CartProducts cartProducts) {
        AppUtils.showProgressDialog(this, false);

        CartOrder addCart = new CartOrder();
        addCart.setUserType(7);

        // Exactly one identity is sent: the user id when logged in, otherwise the locally kept
        // cart token, with the other field set empty.
        if (hasUserId()) {
            addCart.setUserId(userPrefs.getUserId());
            addCart.setAndroidId("");
        } else {
            addCart.setAndroidId(userPrefs.getCartUniqueToken());
            addCart.setUserId("");
        }

        addCart.setServerToken(userPrefs.getServerToken());
        addCart.setStoreId(currentBooking.getSelectedStoreId());
        addCart.setProducts(currentBooking.getCartProductWithSelectedSpecificationList());

        // The destination is rebuilt when there is none or when the first one's address text
        // differs from the delivery address that addProductToCart has just set. The list is
        // cleared first so the stale destination is not kept beside the new one.
        if (currentBooking.getDestinationAddresses().isEmpty() ||
                !TextUtils.equals(currentBooking.getDestinationAddresses().get(0).getAddress(), currentBooking.getDeliveryAddress())) {
            currentBooking.getDestinationAddresses().clear();
            Addresses destination = new Addresses();
            destination.setAddress(currentBooking.getDeliveryAddress());
            destination.setCity(currentBooking.getCity1());
            destination.setAddressType("destination");
            destination.setNote("");
            destination.setUserType(7);

            // The location list is built as latitude then longitude.
            ArrayList<Double> deliveryLocation = new ArrayList<>();
            deliveryLocation.add(currentBooking.getDeliveryLatLng().latitude);
            deliveryLocation.add(currentBooking.getDeliveryLatLng().longitude);
            destination.setLocation(deliveryLocation);

            CartUserDetail destinationDetail = new CartUserDetail();
            destinationDetail.setEmail(userPrefs.getEmail());
            destinationDetail.setCountryPhoneCode(userPrefs.getCountryPhoneCode());
            destinationDetail.setName(userPrefs.getFirstName() + " " + userPrefs.getLastName());
            destinationDetail.setPhone(userPrefs.getPhoneNumber());
            destinationDetail.setImageUrl(userPrefs.getImageUrl());
            destination.setUserDetails(destinationDetail);

            currentBooking.setDestinationAddresses(destination);
        }

        // A pickup address is built only once, from the store's own contact details, and only when
        // a store was passed in; its location list copies the store's two coordinates in the same
        // order.
        if (currentBooking.getPickupAddresses().isEmpty() && store != null) {
            Addresses pickup = new Addresses();
            pickup.setAddress(store.getAddress());
            pickup.setCity("");
            pickup.setAddressType("pickup");
            pickup.setNote("");
            pickup.setUserType(2);

            ArrayList<Double> pickupLocation = new ArrayList<>();
            pickupLocation.add(store.getLocation().get(0));
            pickupLocation.add(store.getLocation().get(1));
            pickup.setLocation(pickupLocation);

            CartUserDetail pickupDetail = new CartUserDetail();
            pickupDetail.setEmail(store.getEmail());
            pickupDetail.setCountryPhoneCode(store.getCountryPhoneCode());
            pickupDetail.setName(store.getName());
            pickupDetail.setPhone(store.getPhone());
            pickupDetail.setImageUrl(store.getImageUrl());
            pickup.setUserDetails(pickupDetail);

            currentBooking.setPickupAddresses(pickup);
        }

        addCart.setDestinationAddresses(currentBooking.getDestinationAddresses());
        addCart.setPickupAddresses(currentBooking.getPickupAddresses());

        // Cart totals are summed again over all groups rather than adjusted. For example, groups
        // at 55 and 20 with taxes 2.75 and 1.0 give 75 and 3.75.
        double cartTotal = 0.0, taxPrice = 0.0;
        for (CartProducts products : currentBooking.getCartProductWithSelectedSpecificationList()) {
            cartTotal += products.getTotalProductItemPrice();
            taxPrice += products.getTotalItemTax();
        }
        addCart.setCartOrderTotalPrice(cartTotal);
        addCart.setCartOrderTotalTaxPrice(taxPrice);

        ApiClient.getRetrofit().create(ApiInterface.class)
                .addItemInCart(ApiClient.toJsonRequestBody(addCart))
                .enqueue(new Callback<AddCartResponse>() {
                    @Override
                    public void onResponse(Call<AddCartResponse> call,
                                            Response<AddCartResponse> response) {
                        // On success the cart id, city, currency and store languages are kept in
                        // currentBooking and the screen closes. On a server-side refusal,
                        // refreshCart reloads the cart from the server, because the local cart was
                        // already changed before sending.
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                currentBooking.setCartId(response.body().getCartId());
                                currentBooking.setCartCityId(response.body().getCityId());
                                currentBooking.setCartCurrency(productItem.getCurrency());
                                if (store != null)
                                    currentBooking.setStoreLangs(store.getLang());

                                AppUtils.showToast(response.body().getMessage(), ProductSpecificationActivity.this);
                                onBackPressed();
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), ProductSpecificationActivity.this);
                                refreshCart();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddCartResponse> call,
                                             Throwable t) {
                        // On a network failure only what this screen added is taken back: the new
                        // group, or the line appended to an existing group. An edited line stays.
                        if (!isUpdatingItem() && cartProducts.getItems().size() > 1) {
                            // The appended line is always the last one, since
                            // addToExistingCartProduct adds it at the end. For example, a group
                            // that went from 40 to 55 with a 15 line drops back to 40.
                            CartProductItems addedItems = cartProducts.getItems().remove(cartProducts.getItems().size() - 1);
                            cartProducts.setTotalProductItemPrice(cartProducts.getTotalProductItemPrice()
                                    - addedItems.getTotalItemAndSpecificationPrice());
                            cartProducts.setTotalItemTax(cartProducts.getTotalItemTax() - addedItems.getTotalItemTax());
                        } else if (!isUpdatingItem()) {
                            currentBooking.getCartProductWithSelectedSpecificationList().remove(cartProducts);
                        }
                        Logger.logThrowable("PRODUCT_SPE_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Points the delivery at the current location and address, then builds a cart line from the
     * selected options and either replaces the edited line, appends to this product's existing
     * group or starts a new group. Every path ends in addItemToCart, which sends the cart and
     * undoes the local change on a network failure.
     */
    private void addProductToCart() {
        currentBooking.setDeliveryLatLng(currentBooking.getCurrentLatLng());
        currentBooking.setDeliveryAddress(currentBooking.getCurrentAddress());
        ArrayList<Specifications> selectedSpecifications = new ArrayList<>();
        AppUtils.showProgressDialog(this, false);

        // Holds one unit's option price across all specifications. For example, Size Large at 2
        // plus Extras Cheese at 1 and Bacon at 1.5 give specification prices 2 and 2.5 and a total
        // of 4.5.
        double specificationPrice = 0.0;
        for (Specifications specification : specifications) {
            ArrayList<SpecificationSubItem> specificationItems = new ArrayList<>();
            double specItemPrice = 0.0;

            for (SpecificationSubItem item : specification.getList()) {
                if (item.isIsDefaultSelected()) {
                    specItemPrice += item.getPrice();
                    specificationPrice += item.getPrice();
                    specificationItems.add(item);
                }
            }

            // Only specifications with at least one chosen sub-item are sent, each with just its
            // chosen sub-items and their summed price.
            if (!specificationItems.isEmpty()) {
                Specifications selectedSpecification = new Specifications();
                selectedSpecification.setList(specificationItems);
                selectedSpecification.setName(specification.getName());
                selectedSpecification.setPrice(specItemPrice);
                selectedSpecification.setType(specification.getType());
                selectedSpecification.setUniqueId(specification.getUniqueId());
                selectedSpecifications.add(selectedSpecification);
            }
        }

        CartProductItems cartProductItems = new CartProductItems();
        cartProductItems.setItemId(productItem.getId());
        cartProductItems.setUniqueId(productItem.getUniqueId());
        cartProductItems.setItemName(productItem.getName());
        cartProductItems.setQuantity(quantity);
        cartProductItems.setImageUrl(productItem.getImageUrl());
        cartProductItems.setDetails(productItem.getDetails());
        cartProductItems.setSpecifications(selectedSpecifications);
        cartProductItems.setTotalSpecificationPrice(specificationPrice);
        cartProductItems.setItemPrice(productItem.getPrice());
        cartProductItems.setItemNote(noteInput.getText().toString());
        // totalPrice already includes the quantity, while the TotalPrice set below is per unit.
        // For example, with a price of 10, options of 4.5 and a quantity of 2, TotalPrice is 14.5
        // and this value is 29.
        cartProductItems.setTotalItemAndSpecificationPrice(totalPrice);

        // tax is coming from item level and store level
        cartProductItems.setTax(store != null && !store.isUseItemTax() ? store.getTax() : productItem.getTax());

        cartProductItems.setTotalPrice(cartProductItems.getItemPrice() + cartProductItems.getTotalSpecificationPrice());

        // Tax is a percentage of the unit amounts, then scaled by quantity. For example, a rate of
        // 5 on 10 gives 0.5, on options of 4.5 gives 0.225, for a unit tax of 0.725, and with a
        // quantity of 2 the line tax is 1.45.
        cartProductItems.setItemTax(calculateTax(productItem.getPrice(), cartProductItems.getTax()));
        cartProductItems.setTotalSpecificationTax(calculateTax(specificationPrice, cartProductItems.getTax()));
        cartProductItems.setTotalTax(cartProductItems.getItemTax() + cartProductItems.getTotalSpecificationTax());
        cartProductItems.setTotalItemTax(cartProductItems.getTotalTax() * cartProductItems.getQuantity());

        if (isUpdatingItem()) {
            // updateItemSection and updateItemIndex come from the intent and must point at an
            // existing group and line, or get/set throws.
            CartProducts editedProducts = currentBooking.getCartProductWithSelectedSpecificationList().get(updateItemSection);
            CartProductItems replacedItems = editedProducts.getItems().set(updateItemIndex, cartProductItems);
            // The group's totals swap the replaced line's amounts for the new line's.
            editedProducts.setTotalProductItemPrice(editedProducts.getTotalProductItemPrice()
                    - replacedItems.getTotalItemAndSpecificationPrice() + totalPrice);
            editedProducts.setTotalItemTax(editedProducts.getTotalItemTax()
                    - replacedItems.getTotalItemTax() + cartProductItems.getTotalItemTax());
            addItemToCart(editedProducts);
        } else {
            // The full product item is recorded once, and only when the list does not already
            // contain it.
            if (!currentBooking.getCartProductItemWithAllSpecificationList().contains(productItem)) {
                currentBooking.setCartProductItemWithAllSpecificationList(productItem);
            }

            // addToExistingCartProduct both appends and sends the request when it finds a group
            // with the same product id; false means no such group, so a new one is made here.
            if (!addToExistingCartProduct(cartProductItems)) {
                ArrayList<CartProductItems> cartProductItemsArrayList = new ArrayList<>();
                cartProductItemsArrayList.add(cartProductItems);

                CartProducts cartProducts = new CartProducts();
                cartProducts.setItems(cartProductItemsArrayList);
                cartProducts.setProductId(productItem.getProductId());
                cartProducts.setProductName(productDetail.getName());
                cartProducts.setUniqueId(productDetail.getUniqueId());
                cartProducts.setTotalProductItemPrice(totalPrice);
                cartProducts.setTotalItemTax(cartProductItems.getTotalItemTax());


                // The group is stored and the selected store is set before addItemToCart, because
                // that method reads both from currentBooking when building the request.
                currentBooking.setCartProduct(cartProducts);
                currentBooking.setSelectedStoreId(productItem.getStoreId());

                addItemToCart(cartProducts);
            }
        }
    }

    /**
     * Builds the line exactly as addProductToCart does, but writes into the OrderEdit singleton's
     * lists with no request and no address changes, then leaves the screen. Whatever screen shows
     * the edited order reads the changes from OrderEdit.
     */
    private void addItemToOrderEdit() {
        ArrayList<Specifications> selectedSpecifications = new ArrayList<>();

        double specificationPrice = 0.0;
        for (Specifications specification : specifications) {
            ArrayList<SpecificationSubItem> specificationItems = new ArrayList<>();
            double specItemPrice = 0.0;

            for (SpecificationSubItem item : specification.getList()) {
                if (item.isIsDefaultSelected()) {
                    specItemPrice += item.getPrice();
                    specificationPrice += item.getPrice();
                    specificationItems.add(item);
                }
            }

            if (!specificationItems.isEmpty()) {
                Specifications selectedSpecification = new Specifications();
                selectedSpecification.setList(specificationItems);
                selectedSpecification.setName(specification.getName());
                selectedSpecification.setPrice(specItemPrice);
                selectedSpecification.setType(specification.getType());
                selectedSpecification.setUniqueId(specification.getUniqueId());
                selectedSpecifications.add(selectedSpecification);
            }
        }

        CartProductItems cartProductItems = new CartProductItems();
        cartProductItems.setItemId(productItem.getId());
        cartProductItems.setUniqueId(productItem.getUniqueId());
        cartProductItems.setItemName(productItem.getName());
        cartProductItems.setQuantity(quantity);
        cartProductItems.setImageUrl(productItem.getImageUrl());
        cartProductItems.setDetails(productItem.getDetails());
        cartProductItems.setSpecifications(selectedSpecifications);
        cartProductItems.setTotalSpecificationPrice(specificationPrice);
        cartProductItems.setItemPrice(productItem.getPrice());
        cartProductItems.setItemNote(noteInput.getText().toString());
        cartProductItems.setTotalItemAndSpecificationPrice(totalPrice);

        // tax is coming from item level and store level
        cartProductItems.setTax(store != null && !store.isUseItemTax() ? store.getTax() : productItem.getTax());

        cartProductItems.setTotalPrice(cartProductItems.getItemPrice() + cartProductItems.getTotalSpecificationPrice());

        cartProductItems.setItemTax(calculateTax(productItem.getPrice(), cartProductItems.getTax()));
        cartProductItems.setTotalSpecificationTax(calculateTax(specificationPrice, cartProductItems.getTax()));
        cartProductItems.setTotalTax(cartProductItems.getItemTax() + cartProductItems.getTotalSpecificationTax());
        cartProductItems.setTotalItemTax(cartProductItems.getTotalTax() * cartProductItems.getQuantity());

        // The group totals swap the replaced line's price and tax for the new line's, as in the
        // cart path.
        if (isUpdatingItem()) {
            CartProducts editedProducts = OrderEdit.getInstance().getOrderEditedProductWithSelectedSpecificationList()
                    .get(updateItemSection);
            CartProductItems replacedItems = editedProducts.getItems().set(updateItemIndex, cartProductItems);
            editedProducts.setTotalProductItemPrice(editedProducts.getTotalProductItemPrice()
                    - replacedItems.getTotalItemAndSpecificationPrice() + totalPrice);
            editedProducts.setTotalItemTax(editedProducts.getTotalItemTax()
                    - replacedItems.getTotalItemTax() + cartProductItems.getTotalItemTax());
        } else {
            // The full product item is recorded once, and only when the edited order's list does
            // not already contain it.
            if (!OrderEdit.getInstance().getOrderEditedProductItemWithAllSpecificationList().contains(productItem)) {
                OrderEdit.getInstance().setOrderEditedProductItemWithAllSpecificationList(productItem);
            }

            // A false return means the edited order has no group with this product id, so a
            // one-line group priced at this line is added.
            if (!addToOrderEditProduct(cartProductItems)) {
                ArrayList<CartProductItems> cartProductItemsArrayList = new ArrayList<>();
                cartProductItemsArrayList.add(cartProductItems);

                CartProducts cartProducts = new CartProducts();
                cartProducts.setItems(cartProductItemsArrayList);
                cartProducts.setProductId(productItem.getProductId());
                cartProducts.setProductName(productDetail.getName());
                cartProducts.setUniqueId(productDetail.getUniqueId());
                cartProducts.setTotalProductItemPrice(totalPrice);
                cartProducts.setTotalItemTax(cartProductItems.getTotalItemTax());

                OrderEdit.getInstance().getOrderEditedProductWithSelectedSpecificationList().add(cartProducts);
            }
        }

        onBackClicked();
    }

    /**
     * Adding goes ahead when the cart is empty or its store matches this item's store; otherwise
     * the user must agree to clear the cart first. For example, with 2 lines from store A, an item
     * from store B opens the dialog.
     */
    private void onAddToCartClicked() {
        if (cartItemCount == 0 || TextUtils.equals(currentBooking.getSelectedStoreId(),
                productItem.getStoreId()))
            addProductToCart();
        else
            showOtherStoreDialog();
    }

    /**
     * Counts the required specifications and adds each default-selected sub-item to that
     * specification's selectedCount, which updateTotal later checks against its range. It adds to
     * any count already held, and populateViews calls it once after loading.
     */
    private void initSpecifications() {
        for (Specifications spec : specifications) {
            if (spec.isRequired())
                requiredCount++;

            for (SpecificationSubItem subItem : spec.getList()) {
                if (subItem.isIsDefaultSelected())
                    spec.setSelectedCount(spec.getSelectedCount() + 1);
            }
            spec.setChooseMessage(buildChooseMessage(spec.getRange(), spec.getMaxRange()));
        }
    }

    /**
     * Does nothing at 1, so the quantity cannot drop below one unit.
     */
    private void decreaseQuantity() {
        if (quantity > 1) {
            quantity--;
            showQuantity(quantity);
            updateTotal();
        }
    }

    /**
     * min is the fewest choices and max the most, with 0 meaning no limit. For example, (1, 0)
     * gives the "choose" text, (1, 3) the "choose … to …" text, (0, 2) the "up to" text, and (0,
     * 0) an empty message.
     */
    private String buildChooseMessage(int min, int max) {
        if (max == 0 && min > 0)
            return getResources().getString(R.string.text_choose, min);
        else if (min > 0 && max > 0)
            return getResources().getString(R.string.text_choose_to, min, max);
        else if (min == 0 && max > 0)
            return getResources().getString(R.string.text_choose_up_to, max);
        else
            return "";
    }

    /**
     * Treats tax as a percentage: a price of 20 at a rate of 8 gives 1.6.
     */
    private double calculateTax(double price, double tax) {
        //product_original_price * cart_item_tax_rate * 0.01
        return price * tax * 0.01;
    }

    /**
     * There is no upper bound; each press reprices the line.
     */
    private void increaseQuantity() {
        quantity++;
        showQuantity(quantity);
        updateTotal();
    }

    /**
     * Restyles the toolbar from app-bar offset changes: message 1 means fully collapsed, giving a
     * dark title and icons with no toolbar background, and message 2 means just left the collapsed
     * state, giving white icons, a hidden title and a transparent background. The handler is
     * created without a looper argument, so it runs on the thread that calls this, which is the
     * main thread from onCreate.
     */
    private void setupAppBarListener() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        titleView.setTextColor(ResourcesCompat.getColor(getResources(),
                                R.color.color_black, null));
                        setRightIcon3(R.drawable.ic_shopping_bag, ProductSpecificationActivity.this);
                        backIcon.setImageDrawable(AppCompatResources.getDrawable(ProductSpecificationActivity.this,
                                R.drawable.ic_left_arrow));
                        toolbar.setBackground(null);
                        break;
                    case 2:
                        titleView.setTextColor(ResourcesCompat.getColor(getResources(),
                                android.R.color.transparent, null));
                        setRightIcon3(R.drawable.ic_shopping_bag_white, ProductSpecificationActivity.this);
                        backIcon.setImageDrawable(AppCompatResources.getDrawable(ProductSpecificationActivity.this,
                                R.drawable.ic_left_arrow_white));
                        titleView.setTextColor(ResourcesCompat.getColor(getResources(),
                                android.R.color.transparent, null));
                        toolbar.setBackground(AppCompatResources.getDrawable(ProductSpecificationActivity.this,
                                R.drawable.toolbar_transparent_2));
                }
            }
        };

        ((AppBarLayout) findViewById(R.id.specificationAppBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // The scroll range is read on the first callback and then cached, with -1 meaning not
            // yet read.
            int scrollRange = -1;
            boolean wasCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset cancels the range, for example a
                // range of 400 and an offset of -400. wasCollapsed makes message 2 go out only
                // once on leaving that state, not on every later offset.
                if (scrollRange + verticalOffset == 0) {
                    handler.sendEmptyMessage(1);
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    handler.sendEmptyMessage(2);
                    wasCollapsed = false;
                }
            }
        });
    }

    /**
     * The collapsing layout's own title is switched off, because the screen shows the title in
     * titleView and recolours it in setupAppBarListener.
     */
    private void setupToolbarColors() {
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setContentScrimColor(ResourcesCompat.getColor(getResources(),
                R.color.color_app_theme, null));
        collapsingToolbar.setStatusBarScrimColor(ResourcesCompat.getColor(getResources(),
                R.color.color_app_theme, null));
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    /**
     * Receives a message from the scheduler thread every 5 seconds and moves the pager on the
     * handler's thread. The first message shows page 0. After that the next index is based on the
     * page actually showing, so a manual swipe carries on from there: with 3 pages, showing page 2
     * means the next index is 0. With fewer than two pages it stops the scheduler.
     */
    private void setupAutoSlideHandler() {
        imageSlideHandler = new Handler() {
            int currentPageIndex = 0;

            @Override
            public void handleMessage(Message msg) {
                if (imagePager.getAdapter().getCount() > 1) {
                    imagePager.setCurrentItem(currentPageIndex, true);
                    // Wraps to 0 after the last page, otherwise advances by one.
                    currentPageIndex = imagePager.getAdapter().getCount() == imagePager.getCurrentItem() + 1 ? 0 :
                            imagePager.getCurrentItem() + 1;
                } else {
                    stopAutoSlide();
                }
            }
        };
    }

    /**
     * Dots are built before the adapter is set. During a scroll the pager reports the left-hand
     * page's position, and that dot is highlighted.
     */
    private void setupImagePager() {
        createImageDots(0);
        ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(this,
                productItem.getImageUrl(), R.layout.item_image, true, "_md");
        imagePager.setAdapter(adapter);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                highlightImageDot(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean isUpdatingItem() {
        return updateItemIndex > -1;
    }

    /**
     * Looks for the first group with this product id, appends the line and sends the cart.
     * Returning true tells addProductToCart that the request is already under way.
     */
    private boolean addToExistingCartProduct(CartProductItems items) {
        for (CartProducts products : currentBooking
                .getCartProductWithSelectedSpecificationList()) {
            if (TextUtils.equals(products.getProductId(), productItem.getProductId())) {
                products.getItems().add(items);
                // The group's running total grows by the new line. For example, a group at 40 plus
                // a new line at 15 becomes 55. totalPrice stays the line's own price, so adding
                // again after a failed request prices the line alike.
                products.setTotalProductItemPrice(products.getTotalProductItemPrice() + totalPrice);
                products.setTotalItemTax(products.getTotalItemTax() + items.getTotalItemTax());

                addItemToCart(products);
                return true;
            }
        }
        return false;
    }

    /**
     * Works like addToExistingCartProduct but on the edited order, with no request. For example, a
     * group at 40 and a new line at 15 leave both the group total and the totalPrice field at 55.
     */
    private boolean addToOrderEditProduct(CartProductItems items) {
        for (CartProducts products : OrderEdit.getInstance().getOrderEditedProductWithSelectedSpecificationList()) {
            if (TextUtils.equals(products.getProductId(), productItem.getProductId())) {
                products.getItems().add(items);
                totalPrice = products.getTotalProductItemPrice() + totalPrice;
                products.setTotalProductItemPrice(totalPrice);
                products.setTotalItemTax(products.getTotalItemTax() + items.getTotalItemTax());
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after bindViews, because when editing it writes the line's saved instruction into
     * noteInput and takes its quantity.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            updateItemIndex = bundle.getInt("update_item_index");
            updateItemSection = bundle.getInt("update_item_index_section");
            productItem = bundle.getParcelable("product_item");
            productDetail = bundle.getParcelable("product_detail");
            store = bundle.getParcelable("selected_store");
            storeIndex = bundle.getInt("STORE_INDEX");

            if (isUpdatingItem()) {
                quantity = productItem.getQuantity();
                noteInput.setText(productItem.getInstruction());
            }
            orderChange = bundle.getBoolean("is_order_change", false);
        }
    }

    /**
     * Runs once the merged specifications are in place. The base price is shown first, then
     * initSpecifications counts selections and updateTotal replaces the price with the full total.
     * The cast needs the item's specification list to be an ArrayList, or it throws.
     */
    private void populateViews() {
        productNameText.setText(productItem.getName());
        productDescriptionText.setText(productItem.getDetails());
        specifications = productItem.getSpecifications();
        showPrice(productItem.getPrice());
        initSpecifications();
        updateTotal();
        specificationAdapter = new SpecificationAdapter(this, (ArrayList<Specifications>) specifications);
        specificationRecycler.setLayoutManager(new LinearLayoutManager(this));
        specificationRecycler.setNestedScrollingEnabled(false);
        specificationRecycler.setAdapter(specificationAdapter);
        scrollView.getParent().requestChildFocus(scrollView, scrollView);
    }

    /**
     * Opens a full-screen dialog pager of the full-size images. The adapter is set before
     * setCurrentItem, so the pager opens at the given index, and the dots are highlighted at that
     * index from the start.
     */
    public void showImageDialog(final int index) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_image);
        dialogDotsLayout = dialog.findViewById(R.id.llDotsDialog);
        dialogImagePager = dialog.findViewById(R.id.dialogImageViewPager);
        createDialogDots(index);

        ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(this,
                productItem.getImageUrl(), R.layout.item_image_full, false, "");
        dialogImagePager.setAdapter(adapter);

        dialogImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                highlightDialogDot(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dialogImagePager.setCurrentItem(index);

        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(param);
        dialog.show();
    }

    /**
     * Resets every dot to the label colour and then colours the one at the index. With no dots, as
     * with a single image, nothing happens.
     */
    private void highlightImageDot(int indexToHighlight) {
        if (dotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                ((TextView) dotsLayout.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_label, null));
            }
            ((TextView) dotsLayout.getChildAt(indexToHighlight))
                    .setTextColor(ResourcesCompat.getColor(getResources(),
                            R.color.color_app_text, null));
        }
    }

    private void highlightDialogDot(int indexToHighlight) {
        if (dialogDotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dialogDotsLayout.getChildCount(); i++) {
                ((TextView) dialogDotsLayout.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_label, null));
            }
            ((TextView) dialogDotsLayout.getChildAt(indexToHighlight))
                    .setTextColor(ResourcesCompat.getColor(getResources(),
                            R.color.color_app_text, null));
        }
    }

    /**
     * Used after the server refuses an add: it hands the server's cart to apiManager.parseCart and
     * closes the screen. On a network failure it only logs and closes the progress dialog, and the
     * screen stays open.
     */
    private void refreshCart() {
        AppUtils.showProgressDialog(this, false);

        ApiClient.getRetrofit().create(ApiInterface.class)
                .getCart(ApiClient.jsonObjectToRequestBody(getUserJson()))
                .enqueue(new Callback<CartResponse>() {
                    @Override
                    public void onResponse(Call<CartResponse> call,
                                            Response<CartResponse> response) {
                        AppUtils.dismissProgressDialog();
                        apiManager.parseCart(response);
                        onBackPressed();
                    }

                    @Override
                    public void onFailure(Call<CartResponse> call,
                                             Throwable t) {
                        Logger.logThrowable("HOME_FRAGMENT", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Adds a slide animation to every way of leaving, including the closes that happen after an
     * add.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The add-to-cart view only gets this listener from updateTotal once the required selections
     * are met. When editing an existing line, the cart icon just returns to the previous screen
     * instead of opening the cart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAddToCart:
                if (orderChange) {
                    addItemToOrderEdit();
                } else {
                    Logger.log("STORE_ID", "selected_store_id = " + productItem.getStoreId() + " save_store_id = " + currentBooking.getSelectedStoreId());
                    onAddToCartClicked();
                }
                break;
            case R.id.btnIncrease:
                increaseQuantity();
                break;
            case R.id.btnDecrease:
                decreaseQuantity();
                break;
            case R.id.ivToolbarRightIcon3:
                if (isUpdatingItem())
                    onBackPressed();
                else
                    openCart();
                break;

        }
    }

    /**
     * Only the quantity buttons are wired here; the add button's listener is switched on and off
     * by updateTotal.
     */
    protected void setClickListeners() {
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
    }

    /**
     * The order matters. The transition must come before setContentView, and bindViews must come
     * before readIntentExtras, which writes to noteInput, and before setupImagePager, which needs
     * the dots layout and productItem. The second setRightIcon3 call replaces the first with the
     * white icon. setupAutoSlideHandler runs here so the handler exists before onResume starts the
     * scheduler. Prices and specifications appear only once the request started by
     * loadSpecifications returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTransition();
        setContentView(R.layout.activity_product_specification);
        setupToolbar();
        setRightIcon3(R.drawable.ic_shopping_bag, this);
        toolbar.setBackground(AppCompatResources.getDrawable(ProductSpecificationActivity.this,
                R.drawable.toolbar_transparent_2));
        setRightIcon3(R.drawable.ic_shopping_bag_white, this);
        backIcon.setImageDrawable(AppCompatResources.getDrawable(ProductSpecificationActivity.this,
                R.drawable.ic_left_arrow_white));
        titleView.setTextColor(ResourcesCompat.getColor(getResources(),
                android.R.color.transparent, null));
        bindViews();
        setClickListeners();
        readIntentExtras();
        setupImagePager();
        setupAppBarListener();
        setupToolbarColors();
        showQuantity(quantity);
        setTitle(productItem.getName());
        setupAutoSlideHandler();
        loadSpecifications();
        updateAddToCartButton();
    }

    @Override
    protected void onPause() {
        // Stops the slide scheduler so the pager is not advanced while the screen is not in the
        // foreground.
        stopAutoSlide();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts each time the screen returns, so the cart badge and the store check in
        // onAddToCartClicked match currentBooking as it is now.
        updateCartCount();
        startAutoSlide();
    }

    protected void bindViews() {
        collapsingToolbar = findViewById(R.id.specificationCollapsingToolBar);
        productDescriptionText = findViewById(R.id.tvCollapsingProductDescription);
        productNameText = findViewById(R.id.tvCollapsingProductName);
        specificationRecycler = findViewById(R.id.rcvSpecificationItem);
        btnIncrease = findViewById(R.id.btnIncrease);
        btnDecrease = findViewById(R.id.btnDecrease);
        tvItemQuantity = findViewById(R.id.tvItemQuantity);
        addToCartLayout = findViewById(R.id.llAddToCart);
        tvItemAmount = findViewById(R.id.tvItemAmount);
        imagePager = findViewById(R.id.imageViewPager);
        dotsLayout = findViewById(R.id.llDots);
        scrollView = findViewById(R.id.scrollView);
        noteInput = findViewById(R.id.etAddNote);
        addToCartText = findViewById(R.id.tvAddToCart);
    }

    /**
     * Posts to imageSlideHandler at once and then 5 seconds after each run finishes; the pager
     * itself is changed only on the handler's thread.
     */
    public void startAutoSlide() {
        if (!scheduled) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    Message message = imageSlideHandler.obtainMessage();
                    imageSlideHandler.sendMessage(message);
                }
            }, 0, 5, TimeUnit.SECONDS);
            Logger.log(ProductSpecificationActivity.class.getName(), "Schedule Start");
            scheduled = true;
        }
    }

    /**
     * Asks the scheduler to stop and waits up to 60 seconds. If it has not finished, it forces a
     * stop and waits once more. When interrupted, it forces the stop and restores the interrupt
     * flag. Clearing scheduled lets the next startAutoSlide build a new executor.
     */
    public void stopAutoSlide() {
        if (scheduled) {
            Logger.log(ProductSpecificationActivity.class.getName(), "Schedule Stop");
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        Logger.log(ProductSpecificationActivity.class.getName(), "Pool did not terminate");
                }
            } catch (InterruptedException e) {
                Logger.logException(ProductSpecificationActivity.class.getName(), e);
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
            scheduled = false;
        }
    }

    /**
     * Empties the server cart identified by the stored cart id. On success the local cart is
     * cleared and recounted, then addProductToCart adds this product to the now empty cart. On a
     * refusal or a failure the old cart is left as it is.
     */
    protected void clearCart() {
        AppUtils.showProgressDialog(this, false);

        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        JSONObject object = getUserJson();
        try {
            object.put("cart_id", currentBooking.getCartId());
            apiInterface.clearCart(ApiClient.jsonObjectToRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                                Response<IsSuccessResponse> response) {
                            if (apiManager.isSuccessful(response)) {
                                AppUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    currentBooking.clearCart();
                                    updateCartCount();
                                    addProductToCart();
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            ProductSpecificationActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call,
                                                 Throwable t) {
                            Logger.logThrowable("PRODUCT_SPE_ACTIVITY", t);
                            AppUtils.dismissProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Fetches the item's specifications through a client built for storeIndex, then merges and
     * shows them. If the request fails, specifications stays null, so updateTotal returns early
     * and the add button never gets its listener.
     */
    protected void loadSpecifications() {
        AppUtils.showProgressDialog(this, false);

        ApiInterface apiInterface = new ApiClient().createRetrofitWithLanguage(storeIndex)
                .create(ApiInterface.class);

        JSONObject object = getUserJson();
        try {
            object.put("item_id", productItem.getId());

            apiInterface.getItemSpecificationlist(ApiClient.jsonObjectToRequestBody(object))
                    .enqueue(new Callback<SpecificationsResponse>() {
                        @Override
                        public void onResponse(Call<SpecificationsResponse> call,
                                                Response<SpecificationsResponse> response) {
                            if (apiManager.isSuccessful(response)) {
                                AppUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    mergeSpecifications(response.body().getSpecifications());
                                    populateViews();
                                } else {
                                    AppUtils.showErrorCode(response.body().getErrorCode(),
                                            ProductSpecificationActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SpecificationsResponse> call,
                                                 Throwable t) {
                            Logger.logThrowable("PRODUCT_SPE_ACTIVITY", t);
                            AppUtils.dismissProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            Logger.logException(ProductSpecificationActivity.class.getSimpleName(), e);
            AppUtils.dismissProgressDialog();
        }
    }

    public void updateTotal() {
        // Nothing to price until the specifications arrive; populateViews then prices the quantity.
        if (specifications == null) {
            return;
        }
        // For example, a base price of 10 with chosen options of 2 and 1.5 gives 13.5 per unit,
        // and a quantity of 2 shows 27.
        totalPrice = productItem.getPrice();
        int selectionMetCount = 0;
        for (Specifications spec : specifications) {
            for (SpecificationSubItem subItem : spec.getList()) {
                if (subItem.isIsDefaultSelected())
                    totalPrice += subItem.getPrice();
            }

            // check if required selection is met
            if (spec.isRequired() && spec.getSelectedCount() >= spec.getRange() &&
                    (spec.getMaxRange() == 0 || spec.getSelectedCount() <= spec.getMaxRange()) &&
                    spec.getSelectedCount() != 0)
                selectionMetCount++;
        }

        // Only required specifications add to selectionMetCount, so equality means all of them are
        // met; with none required, the button is always enabled.
        if (selectionMetCount == requiredCount) {
            addToCartLayout.setOnClickListener(this);
            addToCartLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.color_app_button, null));
        } else {
            addToCartLayout.setOnClickListener(null);
            addToCartLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.color_app_gray_trans, null));
        }

        // The stored total includes the quantity, and the add methods use it as the line's full
        // price.
        totalPrice = totalPrice * quantity;
        showPrice(totalPrice);
    }

    /**
     * Makes the sub-item at subItemPosition the only selection in that specification, sets the
     * count to 1, refreshes the adapter rows from that position on, and reprices. The
     * specificationCount argument is not read.
     */
    public void selectSpecificationItem(int position, int subItemPosition, int specificationCount) {

        List<SpecificationSubItem> subItems = specifications.get(position).getList();
        for (SpecificationSubItem subItem : subItems)
            subItem.setIsDefaultSelected(false);
        subItems.get(subItemPosition).setIsDefaultSelected(true);
        specifications.get(position).setSelectedCount(1);
        specificationAdapter.notifyItemRangeChanged(position, specificationAdapter.getItemCount());
        updateTotal();
    }
}
