/*
 * Lists the stores of one delivery type for the current city, shows them as map markers, and
 * narrows them by price, delivery time, distance, tags and typed search. onActivityCreated reads
 * the delivery argument, binds listeners, creates the backing lists and calls fetchStores. The
 * reply fills allStores, rebuilds the adapter, clears every filter choice and redraws the markers.
 * The filter buttons only record choices in fields such as priceFilters, maxDeliveryTime and
 * maxDistance; applyFilters reads them when Apply is tapped and hands filteredStores to the
 * adapter. Text search goes through the adapter's own Filter, keyed by the search type chosen with
 * the store, item or tag buttons.
 */
package com.veldedor.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daba.users.R;
import com.veldedor.DeliveryLocationActivity;
import com.veldedor.StoreProductActivity;
import com.veldedor.adapter.StoreAdapter;
import com.veldedor.animation.AdsWrapperAdapter;
import com.veldedor.animation.HeaderWrapperAdapter;
import com.veldedor.animation.HeightAnimation;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.TagView;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.models.datamodels.Deliveries;
import com.veldedor.models.datamodels.RemoveFavourite;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.StoreClosedResult;
import com.veldedor.models.responsemodels.SetFavouriteResponse;
import com.veldedor.models.responsemodels.StoreResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoresFragment extends BaseHomeFragment implements OnMapReadyCallback {
    private MapView mapView;
    private GoogleMap map;
    private RecyclerView storeList;
    private StoreAdapter storeAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout filterLayout;
    private CustomFontTextView priceOneButton;
    private CustomFontTextView priceTwoButton;
    private CustomFontTextView priceThreeButton;
    private CustomFontTextView priceFourButton;
    /**
     * Last price button styled as selected; resetPriceButtons uses it only as a sign that some
     * price was picked, then restyles all four.
     */
    private CustomFontTextView selectedPriceButton;
    /**
     * The one chosen time button, remembered so resetTimeButtons can restyle it when another time
     * is picked.
     */
    private CustomFontTextView selectedTimeButton;
    private CustomFontTextView selectedDistanceButton;
    /**
     * Current search-type button (store, item or tag), restyled by resetSearchButton before the
     * next one is selected.
     */
    private CustomFontTextView selectedSearchTypeButton;
    private CustomFontTextView timeThreeButton;
    private CustomFontTextView timeOneButton;
    private CustomFontTextView timeTwoButton;
    private CustomFontButton applyFilterButton;
    private CustomFontButton resetFilterButton;
    private LinearLayout emptyView;
    private CustomFontEditTextView searchEdit;

    /**
     * Bounds camera move built by updateMapMarkers; null until stores have been loaded, and
     * applied only when toggleMapView shows the map.
     */
    private CameraUpdate cameraUpdate;
    /**
     * Stores kept from the last fetch reply: the unfiltered source for the list, the markers and
     * applyFilters. Created in onActivityCreated, so it is null before then.
     */
    private ArrayList<Store> allStores;
    /**
     * Working list rebuilt by applyFilters and handed to the adapter; resetAllFilters empties it.
     */
    private ArrayList<Store> filteredStores;
    /**
     * Ads from the last reply, passed to the adapter when it is created and refilled in place on
     * each fetch.
     */
    private ArrayList<Ads> ads;
    private ImageView clearSearchIcon;
    private CustomFontTextView distanceOneButton;
    private CustomFontTextView distanceTwoButton;
    private CustomFontTextView distanceThreeButton;
    /**
     * Store marker icon set by loadMapPin's listener; while it is null, updateMapMarkers leaves
     * markers with the map's default icon.
     */
    private Bitmap storePinBitmap;
    /**
     * Delivery type read from the arguments; its id selects the stores fetched and its tags fill
     * the tag group.
     */
    private Deliveries delivery;
    private TagView tagGroup;
    /**
     * Tags picked in the tag group; a store passes the tag filter when it carries at least one of
     * them.
     */
    private ArrayList<String> tagFilters;
    private ImageView categoryFilterIcon;
    private LinearLayout categoryFilterLayout;
    private CustomFontTextView storeButton;
    private CustomFontTextView itemButton;
    private CustomFontTextView tagButton;
    private ImageView storeFilterIcon;
    private LinearLayout deliveryAddressLayout;

    /**
     * Chosen delivery time bound in minutes; 0 means none chosen, which is how onClick decides
     * whether the time filter applies.
     */
    private int maxDeliveryTime = 0;
    /**
     * Chosen distance bound in kilometres, the unit fetchStores stores distances in; 0 means none
     * chosen.
     */
    private double maxDistance = 0.00;
    /**
     * Price ratings 1 to 4 picked on the price buttons; several can be picked at once.
     */
    private ArrayList<Integer> priceFilters;

    /**
     * Rebuilds filteredStores from allStores and gives it to the adapter. Time, distance and price
     * combine with AND, so a store must meet every applied bound; tags then narrow the result with
     * OR across the chosen tags. Example: stores with times 15, 45 and 90 minutes and distances 3,
     * 12 and 4 km, with 60 minutes and 5 km chosen, keep only the first; adding prices 1 and 3
     * keeps it only if its rating is 1 or 3.
     */
    private void applyFilters(boolean isPriceApplied, boolean isTimeApplied,
                              boolean isDistanceApplied, boolean isTagApplied) {

        // With nothing loaded there is nothing to filter, and the adapter keeps its current list.
        if (allStores.isEmpty()) {
            return;
        }

        filteredStores.clear();

        // An unapplied bound is widened to the type's maximum so the single comparison below lets
        // every value through instead of needing a separate check.
        if (!isTimeApplied) {
            maxDeliveryTime = Integer.MAX_VALUE;
        }
        if (!isDistanceApplied) {
            maxDistance = Double.MAX_VALUE;
        }

        // No filter at all copies the whole list unchanged.
        if (!isPriceApplied && !isTimeApplied && !isDistanceApplied && !isTagApplied) {
            filteredStores.addAll(allStores);
        } else {
            // Store times and distances are compared as minutes and kilometres, the units of the
            // bounds.
            for (Store store : allStores) {
                if (store.getDeliveryTime() <= maxDeliveryTime
                        && store.getDistance() <= maxDistance
                        && (!isPriceApplied || (priceFilters.contains(store.getPriceRating())))) {
                    filteredStores.add(store);
                }
            }
            // Tag matching is a second pass over the stores that already met the other bounds.
            if (isTagApplied) {
                ArrayList<Store> filteredStoresByTag = new ArrayList<>();
                for (Store store : filteredStores) {
                    boolean isOkay = false;
                    for (String tag : tagFilters) {
                        // a store tag is one name per language; the chosen tag matches any of them
                        for (List<String> storeTag : store.getFamousProductsTags()) {
                            if (storeTag.contains(tag)) {
                                isOkay = true;
                            }
                        }
                    }
                    if (isOkay) {
                        filteredStoresByTag.add(store);
                    }
                }
                // The contents are replaced in place, so filteredStores stays the same list
                // object.
                filteredStores.clear();
                filteredStores.addAll(filteredStoresByTag);
            }
        }

        // notifyDataSetChanged redraws every row, as the adapter is not told which rows changed.
        storeAdapter.setStores(filteredStores);
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the search type. The adapter's filter type is set and the current text filtered
     * first; resetSearchButton then clears the text, and the text watcher refilters with an empty
     * query under the new type. The hint reads the search-by text followed by the chosen type.
     */
    private void onSearchTypeClick(View view) {
        switch (view.getId()) {
            case R.id.btnStore:
                filterByQuery(searchEdit.getText().toString(),
                        getResources().getString(R.string.text_store));
                searchEdit.setHint(getResources().getString(R.string.text_search_by) + " " +
                        getResources().getString(R.string.text_store));
                resetSearchButton();
                selectSearchType((CustomFontTextView) view);
                break;
            case R.id.btnItem:
                filterByQuery(searchEdit.getText().toString(),
                        getResources().getString(R.string.text_item));
                searchEdit.setHint(getResources().getString(R.string.text_search_by) + " " +
                        getResources().getString(R.string.text_item));
                resetSearchButton();
                selectSearchType((CustomFontTextView) view);
                break;
            case R.id.btnTag:
                filterByQuery(searchEdit.getText().toString(),
                        getResources().getString(R.string.text_tag));
                searchEdit.setHint(getResources().getString(R.string.text_search_by) + " " +
                        getResources().getString(R.string.text_tag));
                resetSearchButton();
                selectSearchType((CustomFontTextView) view);
                break;
        }
    }

    /**
     * Records one distance bound in kilometres from a single-choice group: 5, 15 or 25. The old
     * button is restyled before the new one, so only one looks selected. Nothing is filtered until
     * Apply.
     */
    private void onDistanceClick(View view) {
        switch (view.getId()) {
            case R.id.btnDistanceOne:
                maxDistance = 5;
                resetDistanceButtons();
                selectDistance((CustomFontTextView) view);
                break;
            case R.id.btnDistanceTwo:
                maxDistance = 15;
                resetDistanceButtons();
                selectDistance((CustomFontTextView) view);
                break;
            case R.id.btnDistanceThree:
                maxDistance = 25;
                resetDistanceButtons();
                selectDistance((CustomFontTextView) view);
                break;
        }
    }

    /**
     * Toggles one price rating in priceFilters and its button's look; tapping 2 then 4 gives [2,
     * 4], and tapping 2 again leaves [4].
     */
    private void onPriceClick(View view) {
        switch (view.getId()) {
            case R.id.btnPriceOne:
                if (priceFilters.contains(1)) {
                    // The Integer cast picks List.remove(Object); remove(1) with an int would drop
                    // the element at index 1 instead of the value 1.
                    priceFilters.remove((Integer) 1);
                    resetButton((CustomFontTextView) view);
                } else {
                    priceFilters.add(1);
                    selectPrice((CustomFontTextView) view);
                }
                break;
            case R.id.btnPriceTwo:
                if (priceFilters.contains(2)) {
                    priceFilters.remove((Integer) 2);
                    resetButton((CustomFontTextView) view);
                } else {
                    priceFilters.add(2);
                    selectPrice((CustomFontTextView) view);
                }
                break;
            case R.id.btnPriceThree:
                if (priceFilters.contains(3)) {
                    priceFilters.remove((Integer) 3);
                    resetButton((CustomFontTextView) view);
                } else {
                    priceFilters.add(3);
                    selectPrice((CustomFontTextView) view);
                }
                break;
            case R.id.btnPriceFour:
                if (priceFilters.contains(4)) {
                    priceFilters.remove((Integer) 4);
                    resetButton((CustomFontTextView) view);
                } else {
                    priceFilters.add(4);
                    selectPrice((CustomFontTextView) view);
                }
                break;
        }
    }

    /**
     * Records one delivery time bound in minutes from a single-choice group: 20, 60 or 120, the
     * unit the marker snippets label with mins.
     */
    private void onTimeClick(View view) {
        switch (view.getId()) {
            case R.id.btnTimeOne:
                maxDeliveryTime = 20;
                resetTimeButtons();
                selectTime((CustomFontTextView) view);
                break;
            case R.id.btnTimeTwo:
                maxDeliveryTime = 60;
                resetTimeButtons();
                selectTime((CustomFontTextView) view);
                break;
            case R.id.btnTimeThree:
                maxDeliveryTime = 120;
                resetTimeButtons();
                selectTime((CustomFontTextView) view);
                break;
        }
    }

    /**
     * Straight-line distance via Location.distanceTo, which gives metres, scaled to kilometres
     * when isMetric or to miles otherwise. Example: 3200 m times 0.001 is 3.2 km, while times
     * 0.000621371 it is about 1.99 miles. Returns 0 when either point is null, so such a store
     * passes any distance bound.
     */
    private double distanceBetween(LatLng latLng1, LatLng latLng2, boolean isMetric) {
        if (latLng1 != null & latLng2 != null) {
            Location location1 = new Location("");
            location1.setLatitude(latLng1.latitude);
            location1.setLongitude(latLng1.longitude);
            Location location2 = new Location("");
            location2.setLatitude(latLng2.latitude);
            location2.setLongitude(latLng2.longitude);
            double convertFactor = isMetric ? 0.001 : 0.000621371;
            return location1.distanceTo(location2) * convertFactor;
        }
        return 0;
    }

    /**
     * Posts the city, delivery type, user session, cart token and, when known, the user's
     * position, and on reply rebuilds allStores and everything derived from it. The refresh
     * spinner is stopped on both reply and failure.
     */
    private void fetchStores(String selectedCityId, final String selectedDeliveryTypeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", selectedCityId);
            jsonObject.put("store_delivery_id", selectedDeliveryTypeId);
            jsonObject.put("server_token", homeActivity.userPrefs.getServerToken());
            jsonObject.put("user_id", homeActivity.userPrefs.getUserId());
            jsonObject.put("cart_unique_token", homeActivity.userPrefs.getCartUniqueToken());
            if (homeActivity.currentBooking.getCurrentLatLng() != null) {
                jsonObject.put("latitude", homeActivity.currentBooking.getCurrentLatLng().latitude);
                jsonObject.put("longitude", homeActivity.currentBooking.getCurrentLatLng().longitude);
            }
        } catch (JSONException e) {
            Logger.logThrowable("STORES_ACTIVITY", e);
        }

        // Retrofit runs the call off the main thread and delivers the callbacks on the main
        // thread, so they may touch views directly.
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getSelectedStoreList(ApiClient.jsonObjectToRequestBody(jsonObject))
                .enqueue(new Callback<StoreResponse>() {
                    @Override
                    public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                        Logger.log("STORE_RESPONSE", ApiClient.toJson(response.body()));
                        // A reply after the user left the screen is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // Cleared before the success checks, so an error reply leaves allStores
                        // empty.
                        allStores.clear();
                        deliveryAddressLayout.setVisibility(View.GONE);
                        if (homeActivity.apiManager.isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                // The delivery address bar is shown only when the reply has at
                                // least one store.
                                if (response.body().getStores() != null && !response.body().getStores().isEmpty()) {
                                    deliveryAddressLayout.setVisibility(View.VISIBLE);
                                } else {
                                    deliveryAddressLayout.setVisibility(View.GONE);
                                }
                                if (response.body().getStores() != null) {
                                    for (Store store : response.body().getStores()) {
                                        // Closed state and reopen time come from the store's hours
                                        // compared with the server time in the booking's time
                                        // zone.
                                        StoreClosedResult storeClosedResult = AppUtils
                                                .checkStoreClosed(homeActivity, store.getStoreTime(),
                                                        response.body().getServerTime(),
                                                        CurrentBooking.getInstance().getTimeZone(),
                                                        false, null);
                                        store.setStoreClosed(storeClosedResult.isStoreClosed());
                                        store.setReOpenTime(storeClosedResult.getReOpenAt());
                                        // Stores without a location keep no distance, as they
                                        // get no marker.
                                        if (store.getLocation() != null && !store.getLocation().isEmpty()) {
                                            store.setDistance(distanceBetween(homeActivity.currentBooking
                                                    .getCurrentLatLng(), new LatLng(store.getLocation().get(0),
                                                    store.getLocation().get(1)), true));
                                        }
                                        store.setCurrency(CurrentBooking.getInstance().getCurrency());
                                        // Builds the text line from the store's tags, price rating
                                        // and currency in the user's language; setCurrency runs
                                        // first because this reads getCurrency.
                                        store.setPriceRattingAndTag(AppUtils.buildBulletList(store
                                                        .getFamousProductsTags(), store.getPriceRating(),
                                                store.getCurrency(),
                                                homeActivity.userPrefs.getLanguageIndex()));
                                        // For a future order only stores that take scheduled
                                        // orders are kept; otherwise every store is kept.
                                        if (!homeActivity.currentBooking.isFutureOrder() ||
                                                store.isTakingScheduleOrder()) {
                                            allStores.add(store);
                                        }
                                    }

                                    // Ads are refilled in place rather than replaced, keeping the
                                    // same list object that was passed to the adapter.
                                    ads.clear();
                                    if (response.body().getAds() != null) {
                                        ads.addAll(response.body().getAds());
                                    }
                                    // Order matters: setupStoreList shows allStores,
                                    // resetAllFilters then clears the recorded filter choices and
                                    // styles, and the search type is set back to store, so the
                                    // list, filter panel and search bar agree after each fetch.
                                    updateEmptyState();
                                    setupStoreList();
                                    resetAllFilters();
                                    updateMapMarkers();
                                    storeAdapter.setFilterType(getResources().getString(R.string.text_store));
                                    searchEdit.setHint(getResources().getString(R.string.text_search_by) + " " +
                                            getResources().getString(R.string.text_store));
                                    resetSearchButton();
                                    selectSearchType(storeButton);
                                }
                            } else {
                                AppUtils.showErrorCode(response.body().getErrorCode(), homeActivity);
                            }
                        }
                        // Runs for each reply that passed the isAdded check, errors included;
                        // clearing the text also refilters through the text watcher.
                        refreshLayout.setRefreshing(false);
                        searchEdit.getText().clear();
                    }

                    @Override
                    public void onFailure(Call<StoreResponse> call, Throwable t) {
                        Logger.logThrowable("STORES_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Opens the address picker with the same slide animation used for store screens; skipped when
     * the fragment has no host activity.
     */
    private void openDeliveryLocation() {
        if (homeActivity != null) {
            startActivity(new Intent(homeActivity, DeliveryLocationActivity.class));
            homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Opens a store's products. STORE_INDEX is the index of the user's language among the store's
     * languages, and filter carries the search text only for item searches, otherwise null. On
     * Lollipop and later, with shouldUseTransition, the tapped row's card and image become shared
     * elements under transition names taken from string resources.
     */
    private void openStoreWithTransition(Store store, View view, String filter,
                                         boolean shouldUseTransition) {
        Intent intent = new Intent(homeActivity, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        intent.putExtra("is_store_can_create_group", CurrentBooking.getInstance()
                .isStoreCanCreateGroup());
        intent.putExtra("STORE_INDEX",
                homeActivity.findLanguageIndex(homeActivity.userPrefs.getLanguageCode(),
                        store.getLang(), true));
        intent.putExtra("filter", filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && shouldUseTransition) {
            // Raw Pair array for makeSceneTransitionAnimation, filled with the row's card and
            // image views and their transition names.
            Pair[] p = new Pair[2];
            p[0] = Pair.create(view.findViewById(R.id.llStoreCard),
                    getResources().getString(R.string.transition_string_store_card));
            p[1] = Pair.create(view.findViewById(R.id.ivStoreImage),
                    getResources().getString(R.string.transition_string_store_image));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(homeActivity, p);
            ContextCompat.startActivity(homeActivity, intent, options.toBundle());
        } else {
            startActivity(intent);
            homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Map path to a store: sends only the store and the group flag, with no language index or
     * search filter, and uses the slide animation.
     */
    private void openStoreFromMap(Store store) {
        Intent intent = new Intent(homeActivity, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        intent.putExtra("is_store_can_create_group",
                CurrentBooking.getInstance().isStoreCanCreateGroup());
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * First call builds the adapter, its click handlers and two wrapping adapters; later calls
     * only hand it allStores again. The list holds the outermost wrapper: HeaderWrapperAdapter
     * around AdsWrapperAdapter around StoreAdapter.
     */
    private void setupStoreList() {
        if (storeAdapter != null) {
            storeAdapter.setStores(allStores);
            storeAdapter.notifyDataSetChanged();
        } else {
            storeList.setLayoutManager(new LinearLayoutManager(homeActivity));
            storeAdapter = new StoreAdapter(homeActivity, allStores, ads) {
                @Override
                public void onStoreClicked(View view, int position) {
                    Store store = storeAdapter.getStores().get(position);
                    // The booking records whether the tapped store is closed before its screen
                    // opens.
                    homeActivity.currentBooking.setStoreClosed(store.isStoreClosed());
                    String filter = null;
                    // The search text goes along only when searching by item and the text is not
                    // empty; store and tag searches open the store unfiltered.
                    if (TextUtils.equals(storeAdapter.getFilterType(),
                            getResources().getString(R.string.text_item)) && (!TextUtils.isEmpty(
                            searchEdit.getText().toString()))) {
                        filter = searchEdit.getText().toString();
                    }
                    openStoreWithTransition(store, view, filter, true);
                }

                @Override
                public void onFavouriteClicked(int position, boolean isFavourite) {
                    if (isFavourite) {
                        removeFavourite(storeAdapter.getStores().get(position));
                    } else {
                        addFavourite(storeAdapter.getStores().get(position));
                    }
                }
            };
            AdsWrapperAdapter wrapperAdapter = new AdsWrapperAdapter(storeAdapter);
            storeList.setAdapter(new HeaderWrapperAdapter(wrapperAdapter));
        }
    }

    /**
     * Fills the tag group from the delivery type's tags and toggles each tapped tag in tagFilters
     * along with its selected look. Choices take effect only when Apply runs applyFilters.
     */
    private void setupTags() {
        tagGroup.setTags(delivery.getFamousProductsTags());
        tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                if (tagFilters.contains(delivery.getFamousProductsTags().get(position))) {
                    tagFilters.remove(delivery.getFamousProductsTags().get(position));
                    tagGroup.setTagSelected(view, false);
                } else {
                    tagFilters.add(delivery.getFamousProductsTags().get(position));
                    tagGroup.setTagSelected(view, true);
                }

            }
        });

    }

    /**
     * delivery stays null without arguments; refreshStores, loadMapPin and setupTags all read it,
     * so the fragment needs a delivery_store parcelable.
     */
    private void readArguments() {
        if (getArguments() != null) {
            delivery = getArguments().getParcelable("delivery_store");
        }
    }

    /**
     * Used for the first load, swipe to refresh and the reset button; each path refetches and so
     * also clears every filter.
     */
    private void refreshStores() {
        refreshLayout.setRefreshing(true);
        fetchStores(CurrentBooking.getInstance().getBookCityId(), delivery.getId());
    }

    /**
     * Asks the server to unfavourite one store, sending its id as a one-element list. On success
     * the booking's favourite list is replaced by the server's, and the adapter is notified after
     * any successful HTTP reply so the rows redraw.
     */
    private void removeFavourite(final Store store) {
        AppUtils.showProgressDialog(homeActivity, false);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(store.getId());
        RemoveFavourite removeFavourite = new RemoveFavourite(homeActivity.userPrefs.getServerToken(),
                homeActivity.userPrefs.getUserId(), ids);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .removeAsFavouriteStore(ApiClient.toJsonRequestBody(removeFavourite))
                .enqueue(new Callback<SetFavouriteResponse>() {
                    @Override
                    public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                        AppUtils.dismissProgressDialog();
                        if (homeActivity.apiManager.isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                homeActivity.currentBooking.getFavourite().clear();
                                homeActivity.currentBooking.setFavourite(response.body().getFavouriteStores());
                            }
                            storeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                        Logger.logThrowable("STORES_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Price is multi-choice, so every price button is restyled, not only the last one selected;
     * the null check skips the work until a price has been picked at least once.
     */
    private void resetPriceButtons() {
        if (selectedPriceButton != null) {
            priceOneButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            priceOneButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text,
                    null));

            priceTwoButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            priceTwoButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text,
                    null));

            priceThreeButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            priceThreeButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text,
                    null));

            priceFourButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            priceFourButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text,
                    null));
        }
    }

    /**
     * Returns every filter to its not-chosen state: 0 bounds, empty price and tag lists and plain
     * button styles. The adapter list is not touched here; fetchStores has just handed it
     * allStores through setupStoreList.
     */
    private void resetAllFilters() {
        resetTimeButtons();
        resetPriceButtons();
        resetDistanceButtons();
        // 0 rather than the maximum values, because onClick treats a bound above 0 as chosen.
        maxDistance = 0.00;
        maxDeliveryTime = 0;
        priceFilters.clear();
        filteredStores.clear();
        tagGroup.clearSelectedTags();
        tagFilters.clear();
    }

    /**
     * Restyles the previous search-type button and clears the search text; the cleared text
     * refilters the adapter through the text watcher.
     */
    private void resetSearchButton() {
        if (selectedSearchTypeButton != null) {
            searchEdit.getText().clear();
            selectedSearchTypeButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            selectedSearchTypeButton.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.color_app_text, null));
        }
    }

    /**
     * Distance is single-choice, so only the remembered button needs restyling.
     */
    private void resetDistanceButtons() {
        if (selectedDistanceButton != null) {
            selectedDistanceButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            selectedDistanceButton.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.color_app_text, null));
        }
    }

    /**
     * Unselected look for one price button, used when a price toggle is turned off.
     */
    private void resetButton(CustomFontTextView button) {
        button.setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.selector_round_shape_black, null));
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text,
                null));
    }

    private void resetTimeButtons() {
        if (selectedTimeButton != null) {
            selectedTimeButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_round_shape_black, null));
            selectedTimeButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text,
                    null));
        }
    }

    /**
     * Marks one store as favourite with the user's session; success handling matches
     * removeFavourite.
     */
    private void addFavourite(final Store store) {
        AppUtils.showProgressDialog(homeActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", homeActivity.userPrefs.getUserId());
            jsonObject.put("server_token", homeActivity.userPrefs.getServerToken());
            jsonObject.put("store_id", store.getId());
        } catch (JSONException e) {
            Logger.logThrowable("STORES_ACTIVITY", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class)
                .setFavouriteStore(ApiClient.jsonObjectToRequestBody(jsonObject))
                .enqueue(new Callback<SetFavouriteResponse>() {
                    @Override
                    public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                        AppUtils.dismissProgressDialog();
                        if (homeActivity.apiManager.isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                homeActivity.currentBooking.getFavourite().clear();
                                homeActivity.currentBooking.setFavourite(response.body().getFavouriteStores());
                            }
                            storeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                        Logger.logThrowable("STORES_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Labels the four price buttons with the currency repeated one to four times; with a currency
     * of $ they read $, $$, $$$ and $$$$, matching price ratings 1 to 4.
     */
    private void setPriceLabels() {
        priceOneButton.setText(homeActivity.currentBooking.getCurrency());
        priceTwoButton.setText(homeActivity.currentBooking.getCurrency() +
                homeActivity.currentBooking.getCurrency());
        priceThreeButton.setText(homeActivity.currentBooking.getCurrency() +
                homeActivity.currentBooking.getCurrency() + homeActivity.currentBooking.getCurrency());
        priceFourButton.setText(homeActivity.currentBooking.getCurrency()
                + homeActivity.currentBooking.getCurrency() + homeActivity.currentBooking.getCurrency()
                + homeActivity.currentBooking.getCurrency());
    }

    /**
     * The select methods share one look, solid background and white text, and each remembers its
     * button so the matching reset method can undo it.
     */
    private void selectSearchType(CustomFontTextView button) {
        selectedSearchTypeButton = button;
        button.setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.selector_round_shape_black_solid, null));
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    private void selectDistance(CustomFontTextView button) {
        selectedDistanceButton = button;
        button.setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.selector_round_shape_black_solid, null));
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    private void selectPrice(CustomFontTextView button) {
        selectedPriceButton = button;
        button.setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.selector_round_shape_black_solid, null));
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    private void selectTime(CustomFontTextView button) {
        selectedTimeButton = button;
        button.setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.selector_round_shape_black_solid, null));
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    /**
     * Redraws all markers: one per store with a location, tagged with its Store, plus a drop
     * marker at the user's position. Does nothing until onMapReady sets map.
     */
    private void updateMapMarkers() {
        if (map != null) {
            map.clear();
            MarkerOptions markerOptions;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Store store : allStores) {
                if (store.getLocation() != null && !store.getLocation().isEmpty()) {
                    // get(0) is used as latitude and get(1) as longitude.
                    LatLng latLng = new LatLng(store.getLocation().get(0), store.getLocation()
                            .get(1));
                    Logger.log("LAT", latLng.toString());

                    markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(store.getName());
                    markerOptions.snippet(String.valueOf(store.getDeliveryTime()) + " " + homeActivity
                            .getResources().getString(R.string.unit_mins));


                    if (storePinBitmap != null) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(storePinBitmap));
                    }
                    // The Store tag is what setupMap's info window and click listener read back.
                    map.addMarker(markerOptions).setTag(store);
                    builder.include(latLng);
                }
            }

            if (homeActivity.currentBooking.getCurrentLatLng() != null) {
                markerOptions = new MarkerOptions();
                markerOptions.position(homeActivity.currentBooking.getCurrentLatLng());
                markerOptions.title(getResources().getString(R.string.text_drop_location));
                // drop location pin
                Drawable dropPin = AppCompatResources.getDrawable(homeActivity, R.drawable.ic_map_drop);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(dropPin)));
                // The title set above is replaced by the user's full name; this marker has no tag,
                // so its info window shows no store data and a tap on it opens nothing.
                map.addMarker(markerOptions).setTitle(homeActivity.userPrefs.getFirstName()
                        + " " + homeActivity.userPrefs.getLastName());
            }

            // Only computed when stores exist; otherwise cameraUpdate keeps its earlier value. The
            // padding comes from dimen_map_bounce.
            if (!allStores.isEmpty()) {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                        getResources().getDimensionPixelSize(R.dimen.dimen_map_bounce));
            }
        }
    }

    /**
     * Turns on zoom controls, hides the map toolbar, and installs a store info window and click
     * handler. The my-location layer is enabled only when fine or coarse location is granted,
     * since setMyLocationEnabled throws a SecurityException without either.
     */
    private void setupMap() {
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Inflated fresh for each marker; the map draws the returned view as a still
                // image.
                View view = getLayoutInflater().inflate(R.layout.layout_marker_info, null);
                Store store = (Store) marker.getTag();
                TextView title = view.findViewById(R.id.title);
                TextView snippet = view.findViewById(R.id.snippet);
                TextView tvOpen = view.findViewById(R.id.tvOpen);
                if (store != null) {
                    tvOpen.setText(store.getReOpenTime());
                    title.setText(store.getName());
                    // A delivery time of 0 hides the minutes line instead of showing 0 mins.
                    if (store.getDeliveryTime() == 0) {
                        snippet.setVisibility(View.GONE);
                    } else {
                        snippet.setText(store.getDeliveryTime() + " " + getResources().getString
                                (R.string.unit_mins));
                    }
                }
                return view;

            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The drop marker has no tag, so tapping its window is ignored.
                if (marker.getTag() != null) {
                    openStoreFromMap((Store) marker.getTag());
                }
            }
        });
        if (ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(homeActivity, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
    }

    /**
     * MapView needs each lifecycle event forwarded to it; the adapter is also redrawn on each
     * return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (storeAdapter != null) {
            storeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // Stops the adapter's auto-scroll while the screen is not visible, then forwards onStop to
        // the map.
        if (storeAdapter != null) {
            storeAdapter.stopAutoScroll();
        }
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        // Marks home in the bottom navigation every time the screen starts.
        super.onStart();
        homeActivity.selectBottomNavItem(R.id.action_home);
        mapView.onStart();
    }

    @Override
    public void onDestroyView() {
        // Resets the two toolbar icons this fragment sets, using -1 and no listener, as the view
        // goes away.
        homeActivity.setRightIcon2(-1, null);
        homeActivity.setRightIcon3(-1, null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Refilters with the typed text trimmed, under whichever filter type the adapter holds; does
     * nothing before the first fetch creates the adapter.
     */
    private void filterStores(CharSequence s) {
        if (storeAdapter != null) {
            storeAdapter.getFilter().filter(s.toString().trim());
        }
    }

    /**
     * Sets the filter type before filtering so the query is matched against stores, items or tags
     * as chosen.
     */
    private void filterByQuery(String query, String filterType) {
        if (storeAdapter != null) {
            storeAdapter.setFilterType(filterType);
            storeAdapter.getFilter().filter(query.trim());
        }
    }

    /**
     * Shows or hides the map over the list and closes the filter panel either way. When shown, the
     * toolbar's third icon becomes cancel; when hidden, it returns to the location pin.
     */
    private void toggleMapView() {
        if (mapView.getVisibility() == View.VISIBLE) {
            mapView.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            homeActivity.rightIcon2.setImageDrawable(null);
            homeActivity.setRightIcon3(R.drawable.ic_location_on_black_24dp, this);
        } else {
            mapView.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            homeActivity.rightIcon2.setImageDrawable(null);
            homeActivity.setRightIcon3(R.drawable.ic_cancel, this);
            // The bounds camera move waits 500 ms after the map is made visible, since a bounds
            // update with padding needs the map view to have been laid out and sized.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraUpdate != null) {
                        map.moveCamera(cameraUpdate);
                    }
                }
            }, 500);
        }
    }

    /**
     * Shows or hides the filter panel and hides the map either way. Opening puts the cancel icon
     * in toolbar slot 2 and clears slot 3; closing clears slot 2 and restores the location pin in
     * slot 3, which onClick routes to toggleMapView.
     */
    private void toggleFilterPanel() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            homeActivity.rightIcon2.setImageDrawable(null);
            homeActivity.setRightIcon3(R.drawable.ic_location_on_black_24dp, this);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            homeActivity.rightIcon3.setImageDrawable(null);
            homeActivity.setRightIcon2(R.drawable.ic_cancel, this);
        }
    }

    /**
     * Driven by allStores only, so an empty result from filters or search does not show the empty
     * view.
     */
    private void updateEmptyState() {
        if (allStores.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            storeList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            storeList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only looks the views up; listeners and data are set up later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores, container, false);
        mapView = view.findViewById(R.id.mapViewStore);
        storeList = view.findViewById(R.id.rcvStore);
        refreshLayout = view.findViewById(R.id.srlSelectedStore);
        filterLayout = view.findViewById(R.id.llSoreFilter);
        priceOneButton = view.findViewById(R.id.btnPriceOne);
        priceTwoButton = view.findViewById(R.id.btnPriceTwo);
        priceThreeButton = view.findViewById(R.id.btnPriceThree);
        priceFourButton = view.findViewById(R.id.btnPriceFour);
        applyFilterButton = view.findViewById(R.id.btnApplyFilter);
        resetFilterButton = view.findViewById(R.id.btnResetFilter);
        timeThreeButton = view.findViewById(R.id.btnTimeThree);
        timeOneButton = view.findViewById(R.id.btnTimeOne);
        timeTwoButton = view.findViewById(R.id.btnTimeTwo);
        emptyView = view.findViewById(R.id.ivEmpty);
        searchEdit = view.findViewById(R.id.etStoreSearch);
        clearSearchIcon = view.findViewById(R.id.ivClearDeliveryAddressTextMap);
        distanceOneButton = view.findViewById(R.id.btnDistanceOne);
        distanceTwoButton = view.findViewById(R.id.btnDistanceTwo);
        distanceThreeButton = view.findViewById(R.id.btnDistanceThree);
        tagGroup = view.findViewById(R.id.tag_group);
        categoryFilterIcon = view.findViewById(R.id.ivCategoryFilter);
        categoryFilterLayout = view.findViewById(R.id.llCategoryFilter);
        storeButton = view.findViewById(R.id.btnStore);
        itemButton = view.findViewById(R.id.btnItem);
        tagButton = view.findViewById(R.id.btnTag);
        storeFilterIcon = view.findViewById(R.id.ivStoreFilter);
        deliveryAddressLayout = view.findViewById(R.id.llDeliveryAddress);
        return view;
    }

    /**
     * Loads the delivery type's pin image in the background as a square bitmap of store_pin_width.
     * The result is taken from the listener, and both callbacks return true, which tells Glide the
     * event was handled so the target is not notified. Markers drawn before the load ends keep the
     * default icon until updateMapMarkers runs again.
     */
    public void loadMapPin() {
        GlideHelper.with(this).asBitmap().load("https://api.store.example/" + delivery.getMapPinUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.driver_car)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        Logger.logException(getClass().getSimpleName(), e);
                        Logger.log("STORE_PIN", "Download failed");
                        // fallback store pin
                        storePinBitmap = AppUtils.drawableToBitmap(AppCompatResources.getDrawable(homeActivity,
                                R.drawable.ic_map_store));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        storePinBitmap = resource;
                        Logger.log("STORE_PIN", "Download Successfully");
                        return true;
                    }
                }).centerCrop()
                .override(getResources().getDimensionPixelSize(R.dimen.store_pin_width),
                        getResources().getDimensionPixelSize(R.dimen.store_pin_width))
                .submit(getResources().getDimensionPixelSize(R.dimen.store_pin_width),
                        getResources().getDimensionPixelSize(R.dimen.store_pin_width));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map stays null until here, and updateMapMarkers does nothing while it is.
        map = googleMap;
        setupMap();
        // A store list that came before the map gets its markers now.
        updateMapMarkers();
    }

    /**
     * Registers this fragment as click listener for every button and icon, requests the map, which
     * is answered by onMapReady, and wires pull-to-refresh and the search field.
     */
    protected void bindListeners() {
        categoryFilterIcon.setOnClickListener(this);
        mapView.getMapAsync(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStores();
            }
        });

        priceOneButton.setOnClickListener(this);
        priceTwoButton.setOnClickListener(this);
        priceThreeButton.setOnClickListener(this);
        priceFourButton.setOnClickListener(this);

        timeOneButton.setOnClickListener(this);
        timeTwoButton.setOnClickListener(this);
        timeThreeButton.setOnClickListener(this);

        applyFilterButton.setOnClickListener(this);
        resetFilterButton.setOnClickListener(this);

        clearSearchIcon.setOnClickListener(this);
        // Hidden at start; the text watcher shows it only while the field has text.
        clearSearchIcon.setVisibility(View.GONE);

        storeButton.setOnClickListener(this);
        itemButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterStores(s);
                clearSearchIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        distanceOneButton.setOnClickListener(this);
        distanceTwoButton.setOnClickListener(this);
        distanceThreeButton.setOnClickListener(this);

        storeFilterIcon.setOnClickListener(this);

    }

    /**
     * Expands or collapses the category filter row with a 300 ms linear HeightAnimation and swaps
     * the arrow icon. Expanding makes the row visible at once so its growth is drawn; collapsing
     * hides it only when the animation ends, so the shrink is seen first.
     */
    public void toggleCategoryFilter() {
        Animation anim;
        if (categoryFilterLayout.getVisibility() == View.GONE) {
            categoryFilterIcon.setImageDrawable(AppCompatResources.getDrawable(homeActivity, R.drawable
                    .ic_arrow_drop_up_black_24dp));
            anim = new HeightAnimation(categoryFilterLayout,
                    getResources().getDimensionPixelSize(R.dimen.dimen_filter_height),
                    categoryFilterLayout.getHeight());
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            categoryFilterLayout.startAnimation(anim);
            categoryFilterLayout.setVisibility(View.VISIBLE);
        } else {
            categoryFilterIcon.setImageDrawable(AppCompatResources.getDrawable(homeActivity,
                    R.drawable.ic_arrow_drop_down_black_24dp));
            // The collapse animation is built with 1 where the expand uses the filter-height
            // dimension.
            anim = new HeightAnimation(categoryFilterLayout, 1, categoryFilterLayout.getHeight());
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            categoryFilterLayout.startAnimation(anim);
            // getAnimation returns the animation just started, so the listener attaches to this
            // collapse.
            categoryFilterLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    categoryFilterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Sets up the screen in an order that matters: arguments are read before loadMapPin and
     * setupTags use delivery, and the backing lists exist before refreshStores can fill them. The
     * title shows the ASAP text and the current address, and tapping it opens the address picker.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity.setRightIcon3(R.drawable.ic_location_on_black_24dp, this);
        homeActivity.setTitle(getResources().getString(R.string.text_ASAP)
                + " " + homeActivity.currentBooking.getCurrentAddress());
        homeActivity.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeliveryLocation();
            }
        });
        filterLayout.setVisibility(View.GONE);
        categoryFilterLayout.setVisibility(View.GONE);
        readArguments();
        loadMapPin();
        bindListeners();
        // MapView needs onCreate forwarded before its other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        allStores = new ArrayList<>();
        filteredStores = new ArrayList<>();
        priceFilters = new ArrayList<>();
        ads = new ArrayList<>();
        tagFilters = new ArrayList<>();
        // Shows the refresh spinner during the first load. fetchStores stops it when the reply or
        // a failure comes.
        refreshLayout.setRefreshing(true);
        refreshStores();
        // Price labels read the booking's currency.
        setPriceLabels();
        setupTags();
    }

    /**
     * Handles toolbar and panel actions by id, then hands every click to the four button-group
     * handlers; each ignores ids outside its group, so a click reaches at most one of them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApplyFilter:
                // Each filter counts as applied when it has a choice: a non-empty price or tag
                // list, or a bound above 0. Example: choosing only 60 minutes runs
                // applyFilters(false, true, false, false).
                applyFilters(!priceFilters.isEmpty(), maxDeliveryTime > 0, maxDistance > 0, !tagFilters.isEmpty());
                toggleFilterPanel();
                searchEdit.getText().clear();
                break;
            case R.id.btnResetFilter:
                // Reset refetches, and the reply clears every filter and shows all stores again.
                refreshStores();
                break;
            case R.id.ivToolbarRightIcon2:
            case R.id.ivStoreFilter:
                toggleFilterPanel();
                break;
            case R.id.ivToolbarRightIcon3:
                toggleMapView();
                break;
            case R.id.ivClearDeliveryAddressTextMap:
                // Clearing the text already refilters through the text watcher; the explicit call
                // runs the same empty filter again.
                searchEdit.getText().clear();
                filterStores(searchEdit.getText().toString());
                break;
            case R.id.ivCategoryFilter:
                toggleCategoryFilter();
                break;
        }
        onPriceClick(view);
        onTimeClick(view);
        onDistanceClick(view);
        onSearchTypeClick(view);
    }
}
