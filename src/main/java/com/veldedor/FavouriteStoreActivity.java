/*
 * Loads the user's favourite stores into a list that the adapter shares, setting each store's open
 * state, currency and tag line before showing it. Rows carry a remove flag (isFavouriteRemove)
 * that removeFavouriteStores reads to build its request, after which the list is trimmed to the
 * favourites the server returns. openStore is public for row taps. updateView redraws the rows and
 * switches between the empty text and the remove button after each load or removal.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.FavouriteStoreAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.RemoveFavourite;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.StoreClosedResult;
import com.veldedor.models.responsemodels.SetFavouriteResponse;
import com.veldedor.models.responsemodels.StoreResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's favourite stores as the server keeps them. Checked rows are removed with the remove
 * button; tapping a row opens the store's menu.
 */
public class FavouriteStoreActivity extends BaseActivity {

    /**
     * Final and handed to the adapter in onCreate, so it is cleared and refilled in place and
     * never reassigned.
     */
    private final ArrayList<Store> stores = new ArrayList<>();
    private FavouriteStoreAdapter favouriteStoreAdapter;
    private RecyclerView recyclerView;
    private CustomFontTextView emptyText;
    private CustomFontButton removeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_store);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_favourite_stores));
        recyclerView = findViewById(R.id.rcvFavouriteStore);
        emptyText = findViewById(R.id.tvNoFavouriteStore);
        removeButton = findViewById(R.id.btnRemoveFavouriteStore);
        removeButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        favouriteStoreAdapter = new FavouriteStoreAdapter(this, stores);
        recyclerView.setAdapter(favouriteStoreAdapter);
        loadFavouriteStores();
    }

    private void loadFavouriteStores() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries only user_id and server_token; a JSON error is just logged and the
            // request still goes out.
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("server_token", userPrefs.getServerToken());
        } catch (JSONException e) {
            Logger.logThrowable(FavouriteStoreActivity.class.getName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getFavouriteStoreList(ApiClient.jsonObjectToRequestBody(jsonObject))
                .enqueue(new Callback<StoreResponse>() {
                    @Override
                    public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            // The list is emptied before the success check, so an error reply
                            // leaves the screen empty with the empty text shown.
                            stores.clear();
                            if (response.body().isSuccess()) {
                                // the rows show what the store list shows: open or closed now,
                                // price and tags in the app language
                                for (Store store : response.body().getStores()) {
                                    // Closed state and reopen time are worked out from the
                                    // server's time and the booking's time zone rather than the
                                    // device clock.
                                    StoreClosedResult result = AppUtils.checkStoreClosed(FavouriteStoreActivity.this,
                                            store.getStoreTime(), response.body().getServerTime(),
                                            currentBooking.getTimeZone(), false, null);
                                    store.setStoreClosed(result.isStoreClosed());
                                    store.setReOpenTime(result.getReOpenAt());
                                    // Every store gets the booking's currency, which
                                    // buildBulletList uses with the price rating and tags for the
                                    // user's language index.
                                    store.setCurrency(currentBooking.getCurrency());
                                    store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(),
                                            store.getPriceRating(), store.getCurrency(), userPrefs.getLanguageIndex()));
                                    stores.add(store);
                                }
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), FavouriteStoreActivity.this);
                            }
                            updateView();
                        }
                    }

                    @Override
                    public void onFailure(Call<StoreResponse> call, Throwable t) {
                        Logger.logThrowable(FavouriteStoreActivity.class.getName(), t);
                        // On network failure the earlier rows stay.
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Removes the checked stores from the favourites on the server, then keeps only the stores the
     * server still lists as favourite.
     */
    private void removeFavouriteStores() {
        ArrayList<String> storeIds = new ArrayList<>();
        for (Store store : stores) {
            // Only stores whose remove flag is set are sent; with none set, no request is made.
            if (store.isFavouriteRemove()) {
                storeIds.add(store.getId());
            }
        }
        if (storeIds.isEmpty()) {
            return;
        }
        AppUtils.showProgressDialog(this, false);
        RemoveFavourite removeFavourite = new RemoveFavourite(userPrefs.getServerToken(), userPrefs.getUserId(), storeIds);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .removeAsFavouriteStore(ApiClient.toJsonRequestBody(removeFavourite))
                .enqueue(new Callback<SetFavouriteResponse>() {
                    @Override
                    public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // The booking's favourites are replaced by the list the server
                                // returns.
                                currentBooking.getFavourite().clear();
                                currentBooking.setFavourite(response.body().getFavouriteStores());
                                // The iterator's remove drops rows during the loop without a
                                // ConcurrentModificationException; a row stays only while the
                                // server still lists its id, so a store the server kept as
                                // favourite stays on screen.
                                Iterator<Store> iterator = stores.iterator();
                                while (iterator.hasNext()) {
                                    if (!currentBooking.getFavourite().contains(iterator.next().getId())) {
                                        iterator.remove();
                                    }
                                }
                                updateView();
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), FavouriteStoreActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                        Logger.logThrowable(FavouriteStoreActivity.class.getName(), t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    private void updateView() {
        favouriteStoreAdapter.notifyDataSetChanged();
        // An empty list shows the empty text and hides the remove button, which would have nothing
        // to act on.
        emptyText.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(stores.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the store's menu, as a tap on a row of the store list does.
     */
    public void openStore(Store store) {
        // The store's closed flag, worked out at load time, is copied to the booking before the
        // menu opens; it is not checked again here.
        currentBooking.setStoreClosed(store.isStoreClosed());
        Intent intent = new Intent(this, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        // The group flag comes from the booking, not from this store.
        intent.putExtra("is_store_can_create_group", currentBooking.isStoreCanCreateGroup());
        // STORE_INDEX comes from findLanguageIndex with the user's language code and this store's
        // languages.
        intent.putExtra("STORE_INDEX", findLanguageIndex(userPrefs.getLanguageCode(), store.getLang(), true));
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRemoveFavouriteStore) {
            removeFavouriteStores();
        }
    }
}
