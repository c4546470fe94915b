/*
 * Loads a store's product list from the server in the store's language and shows it as a sectioned
 * menu under a store card. onCreate reads the store, the group flag and the store index from the
 * extras, binds the views, fills the card, builds the adapters and then requests the products. The
 * products and productGroups lists are shared by reference with the adapters, so each response is
 * copied into them and the adapters are notified rather than replaced. Search text, filter ticks
 * and category taps all end in filterProducts, which re-runs the product adapter's filter.
 * onResume refreshes the cart badge and re-enables item taps.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.ProductCategoryAdapter;
import com.veldedor.adapter.StoreProductAdapter;
import com.veldedor.adapter.StoreProductFilterAdapter;
import com.veldedor.adapter.StoreTimeAdapter;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.Product;
import com.veldedor.models.datamodels.ProductDetail;
import com.veldedor.models.datamodels.ProductGroup;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.responsemodels.StoreProductResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.HeaderItemDecoration;
import com.veldedor.utils.ImageFileHelper;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A store's menu: the store card with its opening hours, the item search, the product filter, the
 * category strip (stores that group their products) and the sections with their items. An item
 * opens ProductSpecificationActivity; the rating opens the store's reviews.
 */
public class StoreProductActivity extends BaseActivity {
    /**
     * Read from the "selected_store" extra and passed on to the item and reviews screens.
     */
    public Store store;
    /**
     * Lets one item tap through at a time; set again when the screen comes back.
     */
    public ApplicationState applicationState = new ApplicationState();
    /**
     * Picks the language of the product request and is forwarded to the item screen as
     * STORE_INDEX; 0 when the extra is missing.
     */
    private int storeIndex;
    /**
     * Together with a non-empty group list, decides whether the category strip shows; false when
     * the extra is missing.
     */
    private boolean isStoreCanCreateGroup;
    /**
     * The one list that the product and filter adapters both hold; it is final and refilled in
     * place, so both adapters see each response and each flag change.
     */
    private final ArrayList<Product> products = new ArrayList<>();
    /**
     * Held the same way by the category adapter, whose positions index it in selectCategory.
     */
    private final ArrayList<ProductGroup> productGroups = new ArrayList<>();
    private StoreProductAdapter storeProductAdapter;
    private StoreProductFilterAdapter productFilterAdapter;
    private ProductCategoryAdapter productCategoryAdapter;
    private CustomFontEditTextView itemSearchInput;
    private RecyclerView storeTimeRecycler, productCategoryRecycler;
    private LinearLayout productFilterLayout, emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_product);
        setupToolbar();
        // Must run before setTitle and the later steps, which all read store.
        readIntentExtras();
        setTitle(store.getName());
        setRightIcon2(R.drawable.filter_store, this);
        cartLayout.setVisibility(View.VISIBLE);
        cartLayout.setOnClickListener(this);
        // Views are bound before setupLists and showProducts use the category, hours and empty
        // views.
        bindViews();
        showStoreDetail();
        setupLists();
        // Runs last, so the response callback finds every adapter already created.
        loadProducts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables item taps each time the screen comes back to the front.
        applicationState.setApplication(true);
        // The cart may have changed on the item or cart screen.
        int cartItemCount = 0;
        // The badge counts items across all cart entries: entries holding 2 and 3 items show 5,
        // and an empty cart shows 0.
        for (CartProducts cartProducts : currentBooking.getCartProductWithSelectedSpecificationList()) {
            cartItemCount += cartProducts.getItems().size();
        }
        setCartCount(cartItemCount);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        store = bundle.getParcelable("selected_store");
        isStoreCanCreateGroup = bundle.getBoolean("is_store_can_create_group");
        storeIndex = bundle.getInt("STORE_INDEX");
    }

    private void bindViews() {
        itemSearchInput = findViewById(R.id.etItemSearch);
        storeTimeRecycler = findViewById(R.id.rcvStoreTime);
        productCategoryRecycler = findViewById(R.id.rcvProductCategory);
        productFilterLayout = findViewById(R.id.llProductFilter);
        emptyLayout = findViewById(R.id.llEmptyProduct);
        findViewById(R.id.tvStoreRatings).setOnClickListener(this);
        findViewById(R.id.tvStoreOpeningHours).setOnClickListener(this);
        findViewById(R.id.btnApplyProductFilter).setOnClickListener(this);
        // The stores screen passes the item text its search was made with.
        itemSearchInput.setText(getIntent().getStringExtra("filter"));
        itemSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the list narrows as the user types.
                filterProducts();
            }
        });
    }

    private void showStoreDetail() {
        ((CustomFontTextViewTitle) findViewById(R.id.tvStoreName)).setText(store.getName());
        ((CustomFontTextView) findViewById(R.id.tvStorePricing)).setText(store.getPriceRattingAndTag());
        // A range shows only when the maximum exceeds the minimum: 20 and 35 give "20 - 35", while
        // 30 with a maximum of 0 or 30 gives just "30"; the minutes unit follows.
        String approxTime = store.getDeliveryTimeMax() > store.getDeliveryTime()
                ? store.getDeliveryTime() + " - " + store.getDeliveryTimeMax() : String.valueOf(store.getDeliveryTime());
        ((CustomFontTextView) findViewById(R.id.tvStoreApproxTime)).setText(approxTime + " "
                + getResources().getString(R.string.unit_mins));
        ((CustomFontTextView) findViewById(R.id.tvStoreRatings)).setText(store.getRate() + " (" + store.getRateCount() + ")");
        CustomFontTextView reOpenTimeView = findViewById(R.id.tvStoreReOpenTime);
        // A closed store shows its reopen time, or the generic closed text when the store sends
        // none.
        if (store.isStoreClosed()) {
            reOpenTimeView.setVisibility(View.VISIBLE);
            reOpenTimeView.setText(TextUtils.isEmpty(store.getReOpenTime())
                    ? getResources().getString(R.string.text_store_closed) : store.getReOpenTime());
        } else {
            reOpenTimeView.setVisibility(View.GONE);
        }
        ImageView storeImage = findViewById(R.id.ivStoreImage);
        // The image loads only when the user's preference allows; otherwise nothing is loaded into
        // the view.
        if (userPrefs.isLoadStoreImage()) {
            ImageFileHelper imageHelper = new ImageFileHelper(this);
            // The request asks for the "_md" sized variant of the image path, while the load
            // listener is given the plain path; the same placeholder serves while loading and on
            // error.
            GlideHelper.with(this).load("https://api.store.example/" + imageHelper.appendSizeSuffix(store.getImageUrl(), "_md"))
                    .listener(imageHelper.getImageLoadListener(storeImage, store.getImageUrl())).centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_store_placeholder, null))
                    .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_store_placeholder, null))
                    .into(storeImage);
        }
    }

    private void setupLists() {
        RecyclerView productRecycler = findViewById(R.id.rcvStoreProduct);
        productRecycler.setLayoutManager(new LinearLayoutManager(this));
        storeProductAdapter = new StoreProductAdapter(this, products);
        productRecycler.setAdapter(storeProductAdapter);
        // The header decoration reads its section headers from the same adapter that the list
        // shows.
        productRecycler.addItemDecoration(new HeaderItemDecoration(storeProductAdapter));
        storeProductAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so the empty view follows full data-set changes;
                // item-range notifications alone do not update it.
                emptyLayout.setVisibility(storeProductAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        RecyclerView productFilterRecycler = findViewById(R.id.rcvProductFilter);
        productFilterRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Shares the products list, whose per-product filter flags selectCategory also sets.
        productFilterAdapter = new StoreProductFilterAdapter(this, products);
        productFilterRecycler.setAdapter(productFilterAdapter);

        productCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Anonymous subclass that routes a category tap to selectCategory with the tapped
        // position.
        productCategoryAdapter = new ProductCategoryAdapter(this, productGroups) {
            @Override
            public void onCategorySelected(int position) {
                selectCategory(position);
            }
        };
        productCategoryRecycler.setAdapter(productCategoryAdapter);

        storeTimeRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Hours come from the store extra, not from the product response, so they are available
        // before loading ends.
        storeTimeRecycler.setAdapter(new StoreTimeAdapter(store.getStoreTime()));
    }

    /**
     * The menu in the store's language.
     */
    private void loadProducts() {
        AppUtils.showProgressDialog(this, false);
        // getUserJson supplies the user fields; store_id is added to them.
        JSONObject object = getUserJson();
        try {
            object.put("store_id", store.getId());
        } catch (JSONException e) {
            Logger.logException(StoreProductActivity.class.getSimpleName(), e);
        }
        // A Retrofit instance is built for this call with the language chosen by storeIndex.
        new ApiClient().createRetrofitWithLanguage(storeIndex).create(ApiInterface.class)
                .getStoreProductList(ApiClient.jsonObjectToRequestBody(object))
                .enqueue(new Callback<StoreProductResponse>() {
                    @Override
                    public void onResponse(Call<StoreProductResponse> call, Response<StoreProductResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                showProducts(response.body());
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), StoreProductActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StoreProductResponse> call, Throwable t) {
                        Logger.logThrowable("STORE_PRODUCT_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    private void showProducts(StoreProductResponse response) {
        products.clear();
        // A missing list from the server leaves products empty instead of failing.
        if (response.getProducts() != null) {
            products.addAll(response.getProducts());
        }
        productGroups.clear();
        if (response.getProductGroups() != null) {
            productGroups.addAll(response.getProductGroups());
        }
        // The category strip is for stores of a delivery type that groups products.
        productCategoryRecycler.setVisibility(isStoreCanCreateGroup && !productGroups.isEmpty() ? View.VISIBLE : View.GONE);
        // Both adapters hold these lists, so a notify is enough to show the new contents.
        productCategoryAdapter.notifyDataSetChanged();
        productFilterAdapter.notifyDataSetChanged();
        storeProductAdapter.setProducts(products);
        // Runs after setProducts so the current search text, including one passed from the stores
        // screen, applies to the new data.
        filterProducts();
    }

    /**
     * Shows the sections ticked in the product filter, with the items whose name holds the search
     * text.
     */
    private void filterProducts() {
        storeProductAdapter.getFilter().filter(itemSearchInput.getText().toString());
    }

    /**
     * A category shows its own section only; the product filter shows the same ticks.
     */
    private void selectCategory(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        String name = productGroups.get(position).getName();
        for (Product product : products) {
            // Exactly the products whose detail name equals the group name stay flagged: with a
            // group "Drinks", the product named "Drinks" is flagged and every other is cleared;
            // TextUtils.equals also matches two null names.
            product.setProductFiltered(TextUtils.equals(name, product.getProductDetail().getName()));
        }
        productFilterAdapter.notifyDataSetChanged();
        // Refilters with the current search text, so a search and a category apply together.
        filterProducts();
    }

    /**
     * Opens an item to choose its specifications and add it to the cart (not an edit of a cart
     * line, so both update indexes are -1).
     */
    public void openProductItem(ProductDetail productDetail, ProductItem productItem, View view, boolean useTransition) {
        Intent intent = new Intent(this, ProductSpecificationActivity.class);
        intent.putExtra("product_detail", productDetail);
        intent.putExtra("product_item", productItem);
        intent.putExtra("selected_store", store);
        intent.putExtra("STORE_INDEX", storeIndex);
        intent.putExtra("update_item_index", -1);
        intent.putExtra("update_item_index_section", -1);
        // The shared-element transition needs a transition name on the tapped view; without one,
        // or when useTransition is false, a plain start with a slide is used, and view is not read
        // at all when useTransition is false.
        if (useTransition && ViewCompat.getTransitionName(view) != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view,
                    ViewCompat.getTransitionName(view));
            ContextCompat.startActivity(this, intent, options.toBundle());
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void openReviews() {
        Intent intent = new Intent(this, ReviewActivity.class);
        // Reviews receive the store under "STORE_DETAIL", a different key from the item screen's
        // "selected_store".
        intent.putExtra("STORE_DETAIL", store);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the forward slide used when this screen and its child screens open.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarRightIcon2:
                // The toolbar filter icon set up in onCreate only toggles the panel; refiltering
                // waits for the apply button.
                productFilterLayout.setVisibility(productFilterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnApplyProductFilter:
                productFilterLayout.setVisibility(View.GONE);
                filterProducts();
                break;
            case R.id.tvStoreOpeningHours:
                // Opening hours toggle between shown and hidden on each tap.
                storeTimeRecycler.setVisibility(storeTimeRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tvStoreRatings:
                openReviews();
                break;
            case R.id.flCart:
                // onCreate registers this activity on cartLayout, and flCart opens the cart
                // through openCart.
                openCart();
                break;
            default:
                break;
        }
    }

    /**
     * The tap guard of the menu list.
     */
    public static class ApplicationState {
        private boolean application = true;

        public boolean isApplication() {
            return application;
        }

        public void setApplication(boolean application) {
            this.application = application;
        }
    }
}
