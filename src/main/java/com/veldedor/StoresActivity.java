/*
 * Shows the stores of one delivery category as a list, an optional map of markers and a filter
 * panel. The category comes from the launching intent, and the stores are fetched for the booked
 * city and, when known, the current location. onCreate binds views and listeners, then loadStores
 * starts fetchStores. Its response marks each store's closed state, reopen time, distance,
 * currency and tag summary, fills stores and ads, and resets every filter. Filter buttons only
 * record choices in fields such as maxDistance, maxDeliveryTime, selectedPriceRatings and
 * selectedTags; applyFilters reads them on Apply and hands filteredStores to the adapter. Text
 * search and the store, item or tag search type go through the adapter's own filter instead.
 */
package com.veldedor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.veldedor.adapter.StoreAdapter;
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
import com.veldedor.animation.AdsWrapperAdapter;
import com.veldedor.animation.HeaderWrapperAdapter;
import com.veldedor.animation.HeightAnimation;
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

//used to manage store list
public class StoresActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * The adapter created in setupStoreList with the stores and ads lists. All setStores, filter
     * and notify calls go to it, while the RecyclerView shows it through two wrapper adapters.
     */
    private StoreAdapter storeAdapter;
    private RecyclerView recyclerView;
    /**
     * Full result of the last fetch, minus stores skipped for future orders. It is cleared at the
     * start of every response and feeds the map, the empty state and applyFilters.
     */
    private ArrayList<Store> stores;
    /**
     * Output of applyFilters. resetFilters empties it after each fetch, when the adapter goes back
     * to showing stores.
     */
    private ArrayList<Store> filteredStores;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout filterLayout;
    /**
     * Price levels 1 to 4 picked in the filter panel, any number at once. An empty list means no
     * price filter on Apply.
     */
    private ArrayList<Integer> selectedPriceRatings;
    private CustomFontTextView priceOneButton;
    private CustomFontTextView priceTwoButton;
    private CustomFontTextView priceThreeButton;
    private CustomFontTextView priceFourButton;
    private CustomFontButton applyFilterButton;
    private CustomFontButton resetFilterButton;
    private CustomFontTextView timeOneButton;
    private CustomFontTextView timeTwoButton;
    private CustomFontTextView timeThreeButton;
    /**
     * Last highlighted price button. It is never set back to null, so once any price has been
     * picked, resetPriceButtons restyles all four.
     */
    private CustomFontTextView selectedPriceButton;
    private LinearLayout emptyLayout;
    private CustomFontEditTextView searchEditText;
    private ImageView clearSearchIcon;
    private CustomFontTextView selectedDistanceButton;
    private CustomFontTextView distanceOneButton;
    private CustomFontTextView distanceTwoButton;
    private CustomFontTextView distanceThreeButton;
    private CustomFontTextView selectedTimeButton;
    /**
     * Delivery time bound set by the time buttons to 20, 60 or 120; 0 means none picked.
     * applyFilters writes Integer.MAX_VALUE here when time filtering is off.
     */
    private int maxDeliveryTime = 0;
    /**
     * Distance bound in kilometres set by the distance buttons to 5, 15 or 25; 0 means none
     * picked. applyFilters writes Double.MAX_VALUE here when distance filtering is off.
     */
    private double maxDistance = 0;
    private TagView tagView;
    /**
     * Tags toggled in tagView, taken from the delivery's famous product tags. A store passes the
     * tag filter if it carries any one of them.
     */
    private ArrayList<String> selectedTags;
    private ImageView categoryFilterIcon;
    private LinearLayout categoryFilterLayout;
    private CustomFontTextView storeSearchButton;
    private CustomFontTextView itemSearchButton;
    private CustomFontTextView tagSearchButton;
    private CustomFontTextView selectedSearchButton;
    /**
     * Delivery category read from the "delivery_store" extra. Its id, name, map pin path and tag
     * list are read in onCreate, loadStores, loadMapPin and setupTagListener.
     */
    private Deliveries delivery;
    /**
     * Marker icon from loadMapPin, or the ic_map_store drawable after a failed download. While it
     * is null, store markers use the default marker.
     */
    private Bitmap pinBitmap;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Camera move that fits all located stores. updateMapMarkers builds it and toggleMapView
     * applies it when the map is opened.
     */
    private CameraUpdate mapBoundsUpdate;
    /**
     * Ads from the last response. The list is cleared and refilled in place, so it stays the same
     * list object given to the adapter constructor.
     */
    private ArrayList<Ads> ads;
    private LinearLayout deliveryAddressLayout;


    /**
     * Configure tag view with selection listener
     */
    private void setupTagListener() {
        // Chip positions in click callbacks index this same list, which is why the listener reads
        // the tag back from delivery by position.
        tagView.setTags(delivery.getFamousProductsTags());
        tagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final View view, final int position) {
                // Toggles the tapped tag in selectedTags and its chip's highlight. Nothing is
                // filtered until Apply calls applyFilters with a non-empty selectedTags.
                if (selectedTags.contains(delivery.getFamousProductsTags().get(position))) {
                    selectedTags.remove(delivery.getFamousProductsTags().get(position));
                    tagView.setTagSelected(view, false);
                } else {
                    selectedTags.add(delivery.getFamousProductsTags().get(position));
                    tagView.setTagSelected(view, true);
                }
            }
        });
    }

    /**
     * Extract delivery data from intent
     */
    private void readDeliveryExtra() {
        // Without extras, delivery stays null; onCreate reads it right after in loadMapPin,
        // loadStores and setupTagListener.
        if (getIntent().getExtras() != null) {
            delivery = getIntent().getExtras().getParcelable("delivery_store");
        }
    }

    /**
     * Start loading stores from server
     */
    private void loadStores() {
        // The spinner stays on until the response or failure callback in fetchStores turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // The city id comes from the shared booking and the delivery id is sent as
        // store_delivery_id. The call is asynchronous, so the title is set before any store
        // arrives. Pull-to-refresh and the Reset button also land here.
        fetchStores(CurrentBooking.getInstance().getBookCityId(), delivery.getId());
        setTitle(delivery.getDeliveryName());
    }

    /**
     * Remove a store from user's favorites
     */
    private void removeFavouriteStore(final Store store) {
        // Progress dialog that both callbacks below dismiss.
        AppUtils.showProgressDialog(this, false);
        ArrayList<String> storeIds = new ArrayList<>();
        storeIds.add(store.getId());
        // Sends a list holding only this store's id, wrapped with the token and user id in a
        // RemoveFavourite body, where addFavouriteStore builds its JSON by hand.
        ApiClient.getRetrofit().create(ApiInterface.class).removeAsFavouriteStore(ApiClient.toJsonRequestBody(new RemoveFavourite(userPrefs.getServerToken(), userPrefs.getUserId(), storeIds))).enqueue(new Callback<SetFavouriteResponse>() {
            @Override
            public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                AppUtils.dismissProgressDialog();
                if (apiManager.isSuccessful(response)) {
                    // On success the local favourites are replaced by the server's list rather
                    // than edited one by one. The adapter is redrawn whenever
                    // apiManager.isSuccessful accepts the response, even when the body reports no
                    // success.
                    if (response.body().isSuccess()) {
                        currentBooking.getFavourite().clear();
                        currentBooking.setFavourite(response.body().getFavouriteStores());
                    }
                    storeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                // A failed call leaves the favourites unchanged and only closes the dialog.
                Logger.logThrowable("STORES_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Reset price rating filter buttons to default state
     */
    private void resetPriceButtons() {
        // Restyles all four price buttons, since several can be highlighted at once. It is skipped
        // only while no price button has ever been selected.
        if (selectedPriceButton != null) {
            priceOneButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            priceOneButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
            priceTwoButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            priceTwoButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
            priceThreeButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            priceThreeButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
            priceFourButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            priceFourButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }

    /**
     * Reset all filters
     */
    private void resetFilters() {
        // Runs after every successful fetch and returns all filter state to "none": zero bounds,
        // empty lists and unhighlighted buttons. The search-type choice is reset separately in
        // fetchStores.
        resetTimeButton();
        resetPriceButtons();
        resetDistanceButton();
        maxDistance = 0;
        maxDeliveryTime = 0;
        selectedPriceRatings.clear();
        // fetchStores points the adapter back at stores right after this, so the emptied list is
        // not shown.
        filteredStores.clear();
        tagView.clearSelectedTags();
        selectedTags.clear();
    }

    /**
     * Reset selected search type button
     */
    private void resetStoreSearchButton() {
        // Search type is single choice, so only the last highlighted button needs restyling.
        if (selectedSearchButton != null) {
            selectedSearchButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            selectedSearchButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }

    /**
     * Reset distance button
     */
    private void resetDistanceButton() {
        // Distance and time are single choice, so restyling the previously highlighted button is
        // enough before the new one is selected.
        if (selectedDistanceButton != null) {
            selectedDistanceButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            selectedDistanceButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }

    /**
     * Reset button style
     */
    private void resetButtonStyle(CustomFontTextView button) {
        // Unhighlights one price button on deselect. The price group allows several selections,
        // while selectedPriceButton tracks only the last one.
        button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
    }

    /**
     * Reset time button
     */
    private void resetTimeButton() {
        if (selectedTimeButton != null) {
            selectedTimeButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            selectedTimeButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }

    /**
     * Add a store to user's favorites
     */
    private void addFavouriteStore(final Store store) {
        // Same flow as removeFavouriteStore, but the body is JSON with a single store_id.
        AppUtils.showProgressDialog(this, false);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userPrefs.getUserId());
            object.put("server_token", userPrefs.getServerToken());
            object.put("store_id", store.getId());
        } catch (JSONException e) {
            Logger.logThrowable("STORES_ACTIVITY", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).setFavouriteStore(ApiClient.jsonObjectToRequestBody(object)).enqueue(new Callback<SetFavouriteResponse>() {
            @Override
            public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                AppUtils.dismissProgressDialog();
                if (apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        currentBooking.getFavourite().clear();
                        currentBooking.setFavourite(response.body().getFavouriteStores());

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
     * Set currency symbols for price filter buttons
     */
    private void setPriceLabels() {
        // Each button repeats the booking's currency symbol once per level. With "$", the buttons
        // read $, $$, $$$ and $$$$, matching price ratings 1 to 4 in onPriceClick.
        priceOneButton.setText(currentBooking.getCurrency());
        priceTwoButton.setText(currentBooking.getCurrency() + currentBooking.getCurrency());
        priceThreeButton.setText(currentBooking.getCurrency() + currentBooking.getCurrency() + currentBooking.getCurrency());
        priceFourButton.setText(currentBooking.getCurrency() + currentBooking.getCurrency() + currentBooking.getCurrency() + currentBooking.getCurrency());
    }

    private void selectSearchButton(CustomFontTextView button) {
        // Records the button so the matching reset can unhighlight it later; the distance, price
        // and time helpers below follow the same pattern.
        selectedSearchButton = button;
        selectedSearchButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black_solid, null));
        selectedSearchButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    private void selectDistanceButton(CustomFontTextView button) {
        if (button != null) {
            selectedDistanceButton = button;
            selectedDistanceButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black_solid, null));
            selectedDistanceButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        }
    }

    private void selectPriceButton(CustomFontTextView button) {
        selectedPriceButton = button;
        selectedPriceButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black_solid, null));
        selectedPriceButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    private void selectTimeButton(CustomFontTextView button) {
        selectedTimeButton = button;
        selectedTimeButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black_solid, null));
        selectedTimeButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    /**
     * Update store markers on map
     */
    private void updateMapMarkers() {
        // Does nothing until onMapReady has stored the map, so markers appear only for responses
        // that arrive after the map is ready.
        if (googleMap != null) {
            // Removes every marker, including the drop-location one, before redrawing from stores.
            googleMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasStoreLocation = false;
            for (Store store : stores) {
                // The location list holds latitude at index 0 and longitude at 1. Stores with a
                // null or empty list get no marker and do not widen the bounds.
                if (store.getLocation() != null && !store.getLocation().isEmpty()) {
                    LatLng latLng = new LatLng(store.getLocation().get(0), store.getLocation().get(1));
                    Logger.log("LAT", latLng.toString());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(store.getName());
                    markerOptions.snippet(store.getDeliveryTime() + " " + getResources().getString(R.string.unit_mins));
                    if (pinBitmap != null) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pinBitmap));
                    }
                    // The Store is kept as the marker tag so the info window adapter and click
                    // listener in setupMap can read it back.
                    googleMap.addMarker(markerOptions).setTag(store);
                    builder.include(latLng);
                    hasStoreLocation = true;
                }
            }
            // Drop-location marker for the booking's current position. It has no tag, so its info
            // window shows the layout without store text and clicks on it are ignored.
            if (currentBooking.getCurrentLatLng() != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentBooking.getCurrentLatLng());
                markerOptions.title(getResources().getString(R.string.text_drop_location));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(AppCompatResources.getDrawable(this, R.drawable.ic_map_drop))));
                // setTitle replaces the drop-location title set above with the user's first and
                // last name.
                googleMap.addMarker(markerOptions).setTitle(userPrefs.getFirstName() + " " + userPrefs.getLastName());
            }
            // LatLngBounds.Builder.build throws when nothing was included, hence the flag. With no
            // located store, mapBoundsUpdate keeps any earlier value. The current position is
            // never part of the bounds.
            if (hasStoreLocation) {
                mapBoundsUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.dimen_map_bounce));
            }
        }
    }

    /**
     * Configure map settings
     */
    private void setupMap() {

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Because getInfoWindow returns a full view, the map never consults getInfoContents.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                View view = StoresActivity.this.getLayoutInflater().inflate(R.layout.layout_marker_info, null);
                Store store = (Store) marker.getTag();
                TextView title = view.findViewById(R.id.title);
                TextView snippet = view.findViewById(R.id.snippet);
                TextView tvOpen = view.findViewById(R.id.tvOpen);
                if (store != null) {
                    // The reopen time was set by checkStoreClosed during fetchStores.
                    tvOpen.setText(store.getReOpenTime());
                    title.setText(store.getName());
                    // A delivery time of 0 hides the snippet instead of showing "0" with the unit.
                    if (store.getDeliveryTime() == 0) {

                        snippet.setVisibility(View.GONE);
                    } else {
                        snippet.setText(store.getDeliveryTime() + " " + StoresActivity.this.getResources().getString(R.string.unit_mins));
                    }
                }
                return view;
            }
        });
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Only store markers carry a tag, so a tap on the drop-location window does
                // nothing.
                if (marker.getTag() != null) {
                    openStoreDetailsSimple((Store) marker.getTag());
                }
            }
        });

        // setMyLocationEnabled throws a SecurityException without location permission. The dot and
        // button are enabled only if fine or coarse permission is already granted; no permission
        // is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Setup window features for the activity
     */
    private void setupWindowFeatures() {
        // requestFeature must run before setContentView, which is why onCreate calls this first.
        // openStoreDetails relies on this feature for its shared element launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
        }
    }

    /**
     * Filter stores based on search text
     */
    private void filterBySearchText(CharSequence text) {
        if (storeAdapter != null) {
            // Runs the adapter's Filter under whatever filter type the adapter holds. Trimming
            // makes "  pizza " and "pizza" filter the same.
            storeAdapter.getFilter().filter(text.toString().trim());
        }
    }

    /**
     * Filter stores based on search type (store, item, tag)
     */
    private void filterBySearchType(String searchText, String filterType) {
        if (storeAdapter != null) {
            // The type is set first so the current text is filtered again under the new mode at
            // once.
            storeAdapter.setFilterType(filterType);
            storeAdapter.getFilter().filter(searchText.trim());
        }
    }

    /**
     * Toggle map view visibility
     */
    private void toggleMapView() {
        // Map and filter panel are exclusive. Opening the map hides the panel, clears the filter
        // icon and turns the map icon into cancel; closing restores both icons.
        if (mapView.getVisibility() == View.VISIBLE) {
            mapView.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            setRightIcon2(R.drawable.filter_store, this);
            setRightIcon3(R.drawable.ic_location_on_black_24dp, this);
        } else {
            mapView.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            rightIcon2.setImageDrawable(null);
            setRightIcon3(R.drawable.ic_cancel, this);
            // The move is posted 500 ms later so the newly shown MapView has been laid out, which
            // newLatLngBounds with padding requires. mapBoundsUpdate is built only once googleMap
            // exists, so the map is set here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mapBoundsUpdate != null) {
                        googleMap.moveCamera(mapBoundsUpdate);
                    }
                }
            }, 500);
        }
    }

    /**
     * Toggle filter panel visibility
     */
    private void toggleFilterPanel() {
        // Mirror of toggleMapView: showing the panel hides the map, clears the map icon and turns
        // the filter icon into cancel.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            setRightIcon2(R.drawable.filter_store, this);
            setRightIcon3(R.drawable.ic_location_on_black_24dp, this);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            rightIcon3.setImageDrawable(null);
            setRightIcon2(R.drawable.ic_cancel, this);
        }
    }

    /**
     * Toggle category filter panel visibility
     */
    public void toggleCategoryFilter() {
        // Opening makes the layout visible at once so the growth can be seen. Closing keeps it
        // visible until the animation ends and only then sets it GONE.
        if (categoryFilterLayout.getVisibility() == View.GONE) {
            categoryFilterIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_drop_up_black_24dp));
            HeightAnimation anim = new HeightAnimation(categoryFilterLayout, getResources().getDimensionPixelSize(R.dimen.dimen_filter_height), categoryFilterLayout.getHeight());
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            categoryFilterLayout.startAnimation(anim);
            categoryFilterLayout.setVisibility(View.VISIBLE);
        } else {
            categoryFilterIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_drop_down_black_24dp));
            // Closing passes 1 where opening passes the filter-height dimension; both start from
            // the current height.
            HeightAnimation anim = new HeightAnimation(categoryFilterLayout, 1, categoryFilterLayout.getHeight());
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            categoryFilterLayout.startAnimation(anim);

            // getAnimation returns the animation started just above, so the listener attaches to
            // that collapse.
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
     * Update empty state visibility
     */
    private void updateEmptyState() {
        // Decided from the full stores list, not from a filtered or searched one.
        if (stores.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Apply filters to store list
     */
    private void applyFilters(boolean filterByPrice, boolean filterByTime, boolean filterByDistance, boolean filterByTags) {
        // With no stores the adapter keeps its current list.
        if (stores.isEmpty()) {
            return;
        }
        filteredStores.clear();


        // Bounds that are turned off are widened to the maximum so the single comparison below
        // passes every store. This overwrites the fields, so a later Apply sees them as positive
        // and passes true, with the same result.
        if (!filterByTime) {
            maxDeliveryTime = Integer.MAX_VALUE;
        }
        if (!filterByDistance) {
            maxDistance = Double.MAX_VALUE;
        }
        // With no filter chosen, every store is copied over.
        if (!filterByPrice && !filterByTime && !filterByDistance && !filterByTags) {
            filteredStores.addAll(stores);
        } else {
            for (Store store : stores) {
                // Example: distance 5 and prices 1 and 3 chosen, no time. A store 3.2 km away
                // rated 2 fails the price test, one 3.2 km away rated 3 passes, and one 7 km away
                // fails on distance whatever its price.
                if (store.getDeliveryTime() <= maxDeliveryTime && store.getDistance() <= maxDistance &&
                        (!filterByPrice || selectedPriceRatings.contains(store.getPriceRating()))) {
                    filteredStores.add(store);
                }
            }
            // A second pass over the first pass's result keeps a store if any selected tag appears
            // in any of its tag lists. Selected tags therefore widen the match rather than all
            // being required.
            if (filterByTags) {
                ArrayList<Store> tagFilteredStores = new ArrayList<>();
                for (Store store : filteredStores) {
                    boolean hasTags = false;
                    for (String tag : selectedTags) {
                        // a store tag is one name per language; the chosen tag matches any of them
                        for (List<String> storeTag : store.getFamousProductsTags()) {
                            if (storeTag.contains(tag)) {
                                hasTags = true;
                            }
                        }
                    }
                    if (hasTags) {
                        tagFilteredStores.add(store);
                    }
                }
                filteredStores.clear();
                filteredStores.addAll(tagFilteredStores);
            }
        }

        // From here the adapter shows filteredStores until the next fetch or Apply.
        storeAdapter.setStores(filteredStores);
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Handle search type button click
     */
    private void onSearchTypeClick(View view) {
        // Each case sets the adapter's filter type, re-filters the current text, updates the hint
        // and moves the highlight. onStoreClicked compares the same resource string to decide
        // whether to pass the query on.
        switch (view.getId()) {
            case R.id.btnItem:
                filterBySearchType(searchEditText.getText().toString(), getResources().getString(R.string.text_item));
                searchEditText.setHint(getResources().getString(R.string.text_search_by) + " " + getResources().getString(R.string.text_item));
                resetStoreSearchButton();
                selectSearchButton((CustomFontTextView) view);
                break;
            case R.id.btnTag:
                filterBySearchType(searchEditText.getText().toString(), getResources().getString(R.string.text_tag));
                searchEditText.setHint(getResources().getString(R.string.text_search_by) + " " + getResources().getString(R.string.text_tag));
                resetStoreSearchButton();
                selectSearchButton((CustomFontTextView) view);
                break;
            case R.id.btnStore:
                filterBySearchType(searchEditText.getText().toString(), getResources().getString(R.string.text_store));
                searchEditText.setHint(getResources().getString(R.string.text_search_by) + " " + getResources().getString(R.string.text_store));
                resetStoreSearchButton();
                selectSearchButton((CustomFontTextView) view);
                break;
        }
    }

    /**
     * Handle distance filter button click
     */
    private void onDistanceClick(View view) {
        // Only records the bound; filtering waits for Apply. The values are kilometres, because
        // fetchStores calls calculateDistance with isMetric true.
        switch (view.getId()) {
            case R.id.btnDistanceOne:
                maxDistance = 5;
                resetDistanceButton();
                selectDistanceButton((CustomFontTextView) view);
                break;
            case R.id.btnDistanceTwo:
                maxDistance = 15;
                resetDistanceButton();
                selectDistanceButton((CustomFontTextView) view);
                break;
            case R.id.btnDistanceThree:
                maxDistance = 25;
                resetDistanceButton();
                selectDistanceButton((CustomFontTextView) view);
                break;
        }
    }

    /**
     * Handle price filter button click
     */
    private void onPriceClick(View view) {
        switch (view.getId()) {
            case R.id.btnPriceOne:
                // Each price button toggles its level in the list. remove gets an Integer so the
                // value is removed, where remove(1) with an int would remove the element at index
                // 1.
                if (selectedPriceRatings.contains(1)) {
                    selectedPriceRatings.remove((Integer) 1);
                    resetButtonStyle((CustomFontTextView) view);
                } else {
                    selectedPriceRatings.add(1);
                    selectPriceButton((CustomFontTextView) view);
                }
                break;
            case R.id.btnPriceTwo:
                if (selectedPriceRatings.contains(2)) {
                    selectedPriceRatings.remove((Integer) 2);
                    resetButtonStyle((CustomFontTextView) view);
                } else {
                    selectedPriceRatings.add(2);
                    selectPriceButton((CustomFontTextView) view);
                }
                break;
            case R.id.btnPriceThree:
                if (selectedPriceRatings.contains(3)) {
                    selectedPriceRatings.remove((Integer) 3);
                    resetButtonStyle((CustomFontTextView) view);
                } else {
                    selectedPriceRatings.add(3);
                    selectPriceButton((CustomFontTextView) view);
                }
                break;
            case R.id.btnPriceFour:
                if (selectedPriceRatings.contains(4)) {
                    selectedPriceRatings.remove((Integer) 4);
                    resetButtonStyle((CustomFontTextView) view);
                } else {
                    selectedPriceRatings.add(4);
                    selectPriceButton((CustomFontTextView) view);
                }
                break;
        }
    }

    /**
     * Handle delivery time filter button click
     */
    private void onTimeClick(View view) {
        // Only records the bound, which is compared with getDeliveryTime, the number the map
        // snippet shows next to unit_mins.
        switch (view.getId()) {
            case R.id.btnTimeOne:
                maxDeliveryTime = 20;
                resetTimeButton();
                selectTimeButton((CustomFontTextView) view);
                break;
            case R.id.btnTimeTwo:
                maxDeliveryTime = 60;
                resetTimeButton();
                selectTimeButton((CustomFontTextView) view);
                break;
            case R.id.btnTimeThree:
                maxDeliveryTime = 120;
                resetTimeButton();
                selectTimeButton((CustomFontTextView) view);
                break;
        }
    }

    /**
     * Calculate distance between two LatLng points
     */
    private double calculateDistance(LatLng startPoint, LatLng endPoint, boolean isMetric) {
        // Either point being null gives 0. distanceTo returns metres: 2500 m gives 2.5 when
        // isMetric is true, or 2500 × 0.000621371 ≈ 1.553 otherwise.
        if (startPoint != null & endPoint != null) {
            // The provider name is left empty because only the coordinates are used.
            Location startLocation = new Location("");
            startLocation.setLatitude(startPoint.latitude);
            startLocation.setLongitude(startPoint.longitude);

            Location endLocation = new Location("");
            endLocation.setLatitude(endPoint.latitude);
            endLocation.setLongitude(endPoint.longitude);

            double distanceInMeters = startLocation.distanceTo(endLocation);
            return distanceInMeters * (isMetric ? 0.001 : 0.000621371);
        }
        return 0D;
    }

    /**
     * Fetch stores from server
     */
    private void fetchStores(String cityId, String categoryId) {
        JSONObject object = new JSONObject();
        try {
            object.put("city_id", cityId);
            object.put("store_delivery_id", categoryId);
            object.put("server_token", userPrefs.getServerToken());
            object.put("user_id", userPrefs.getUserId());
            object.put("cart_unique_token", userPrefs.getCartUniqueToken());
            // Latitude and longitude are sent only when the booking has a current position;
            // otherwise the request leaves them out.
            if (currentBooking.getCurrentLatLng() != null) {
                object.put("latitude", currentBooking.getCurrentLatLng().latitude);
                object.put("longitude", currentBooking.getCurrentLatLng().longitude);
            }


        } catch (JSONException e) {
            Logger.logThrowable("STORES_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getSelectedStoreList(ApiClient.jsonObjectToRequestBody(object)).enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                Logger.log("STORE_RESPONSE", ApiClient.toJson(response.body()));
                // The list is cleared before the success checks, so an unsuccessful reply leaves
                // stores empty. A network failure goes to onFailure and keeps the old list.
                stores.clear();
                deliveryAddressLayout.setVisibility(View.GONE);
                if (apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        if (response.body().getStores() != null) {

                            // The map and filter icons and the delivery address row appear only
                            // when the server returned at least one store.
                            if (!response.body().getStores().isEmpty()) {
                                setRightIcon3(R.drawable.ic_location_on_black_24dp, StoresActivity.this);
                                setRightIcon2(R.drawable.filter_store, StoresActivity.this);
                                deliveryAddressLayout.setVisibility(View.VISIBLE);
                            } else deliveryAddressLayout.setVisibility(View.GONE);

                            for (Store store : response.body().getStores()) {


                                // Closed state and reopen time are worked out from the store's
                                // hours, the server time in the response and the booking's time
                                // zone.
                                StoreClosedResult result = AppUtils.checkStoreClosed(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), CurrentBooking.getInstance().getTimeZone(), false, null);
                                store.setStoreClosed(result.isStoreClosed());
                                store.setReOpenTime(result.getReOpenAt());
                                // straight-line distance in kilometres from the current location
                                if (currentBooking.getCurrentLatLng() != null && store.getLocation() != null && !store.getLocation().isEmpty() &&
                                        store.getLocation().get(0) != 0 && store.getLocation().get(1) != 0)

                                    store.setDistance(calculateDistance(currentBooking.getCurrentLatLng(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true));
                                // The distance above is set only with a current position and two
                                // non-zero coordinates; other stores keep whatever distance the
                                // Store already held.
                                store.setCurrency(CurrentBooking.getInstance().getCurrency());
                                // The row summary is built from tags, price rating, currency and
                                // the user's language index before the scheduling check below.
                                store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency(), userPrefs.getLanguageIndex()));


                                // For a future order, stores that take no scheduled orders are
                                // left out of stores, so they never reach the list, map or
                                // filters.
                                if (currentBooking.isFutureOrder() && !store.isTakingScheduleOrder())
                                    continue;
                                stores.add(store);

                            }
                            ads.clear();
                            if (response.body().getAds() != null)
                                ads.addAll(response.body().getAds());

                            // The empty state reads the finished stores list. resetFilters clears
                            // filteredStores before the adapter is pointed back at stores, and the
                            // markers are drawn from the same list.
                            updateEmptyState();
                            resetFilters();
                            updateMapMarkers();
                            if (storeAdapter != null) {
                                storeAdapter.setStores(stores);

                                // Each fetch returns search to store mode, with the matching hint
                                // and highlight.
                                storeAdapter.setFilterType(getResources().getString(R.string.text_store));
                                storeAdapter.notifyDataSetChanged();
                            }
                            searchEditText.setHint(getResources().getString(R.string.text_search_by) + " " + getResources().getString(R.string.text_store));
                            resetStoreSearchButton();
                            selectSearchButton(storeSearchButton);


                        }
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), StoresActivity.this);
                    }
                }
                // Runs for every response, successful or not. Clearing the search text fires the
                // TextWatcher, which re-runs the adapter filter with an empty string.
                swipeRefreshLayout.setRefreshing(false);
                searchEditText.getText().clear();
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                Logger.logThrowable("STORES_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
                // The previous stores stay on screen; only the refresh spinner is stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Opens the store details page, with a shared element transition when requested.
     */
    private void openStoreDetails(Store store, View view, String searchText, boolean useTransition) {
        // Extras are the store, the booking's group flag, a language index for the store and an
        // optional search text, which is null unless item search was active.
        Intent storeProductIntent = new Intent(this, StoreProductActivity.class);
        storeProductIntent.putExtra("selected_store", store);
        storeProductIntent.putExtra("is_store_can_create_group", CurrentBooking.getInstance().isStoreCanCreateGroup());
        storeProductIntent.putExtra("STORE_INDEX", findLanguageIndex(userPrefs.getLanguageCode(), store.getLang(), true));
        storeProductIntent.putExtra("filter", searchText);


        // The shared element launch needs Lollipop and the content transition feature from
        // setupWindowFeatures. The card and image views are looked up in the clicked row, and
        // their transition names come from string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && useTransition) {


            Pair<View, String> pairStoreCardTag = Pair.create(view.findViewById(R.id.llStoreCard), getResources().getString(R.string.transition_string_store_card));
            Pair<View, String> pairStoreImageTag = Pair.create(view.findViewById(R.id.ivStoreImage), getResources().getString(R.string.transition_string_store_image));
            @SuppressWarnings("unchecked") ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairStoreCardTag, pairStoreImageTag);
            ContextCompat.startActivity(this, storeProductIntent, options.toBundle());
        } else {
            // Without a transition, a plain slide animation replaces the shared element launch.
            startActivity(storeProductIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Used from map info windows, where there is no row view to animate. It always slides and
     * sends no filter extra.
     */
    private void openStoreDetailsSimple(Store store) {
        Intent storeProductIntent = new Intent(this, StoreProductActivity.class);
        storeProductIntent.putExtra("selected_store", store);
        storeProductIntent.putExtra("is_store_can_create_group", CurrentBooking.getInstance().isStoreCanCreateGroup());
        storeProductIntent.putExtra("STORE_INDEX", findLanguageIndex(userPrefs.getLanguageCode(), store.getLang(), true));

        startActivity(storeProductIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Initializes the store list RecyclerView and its adapters.
     */
    private void setupStoreList() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        storeAdapter = new StoreAdapter(this, stores, ads) {
            @Override
            public void onStoreClicked(View view, int position) {
                // The position indexes the adapter's current list, which may be filteredStores, so
                // the store is read from storeAdapter rather than stores.
                Store selectedStore = storeAdapter.getStores().get(position);
                // The closed flag is copied into the shared booking before the details screen
                // opens.
                currentBooking.setStoreClosed(selectedStore.isStoreClosed());
                String searchQuery = null;
                // A query is forwarded only in item search mode with non-empty text; store and tag
                // modes pass null.
                if (TextUtils.equals(storeAdapter.getFilterType(), getResources().getString(R.string.text_item)) && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    searchQuery = searchEditText.getText().toString();
                }

                openStoreDetails(selectedStore, view, searchQuery, true);
            }

            @Override
            public void onFavouriteClicked(int position, boolean isFavourite) {
                // isFavourite is the store's current state, so a favourite is removed and any
                // other store is added.
                if (isFavourite) {
                    removeFavouriteStore(storeAdapter.getStores().get(position));
                } else {
                    addFavouriteStore(storeAdapter.getStores().get(position));
                }

            }
        };
        // The list shows storeAdapter through the ads wrapper inside the header wrapper, while
        // this activity keeps calling storeAdapter directly.
        AdsWrapperAdapter adapterWrapper = new AdsWrapperAdapter(storeAdapter);
        HeaderWrapperAdapter headerWrapperAdapter = new HeaderWrapperAdapter(adapterWrapper);
        recyclerView.setAdapter(headerWrapperAdapter);

    }

    /**
     * Bind views with view items
     */
    protected void bindViews() {

        mapView = findViewById(R.id.mapViewStore);
        recyclerView = findViewById(R.id.rcvStore);
        swipeRefreshLayout = findViewById(R.id.srlSelectedStore);
        filterLayout = findViewById(R.id.llSoreFilter);
        priceOneButton = findViewById(R.id.btnPriceOne);
        priceTwoButton = findViewById(R.id.btnPriceTwo);
        priceThreeButton = findViewById(R.id.btnPriceThree);
        priceFourButton = findViewById(R.id.btnPriceFour);
        applyFilterButton = findViewById(R.id.btnApplyFilter);
        resetFilterButton = findViewById(R.id.btnResetFilter);
        timeThreeButton = findViewById(R.id.btnTimeThree);
        timeOneButton = findViewById(R.id.btnTimeOne);
        timeTwoButton = findViewById(R.id.btnTimeTwo);
        emptyLayout = findViewById(R.id.ivEmpty);
        searchEditText = findViewById(R.id.etStoreSearch);
        clearSearchIcon = findViewById(R.id.ivClearDeliveryAddressTextMap);
        distanceOneButton = findViewById(R.id.btnDistanceOne);
        distanceTwoButton = findViewById(R.id.btnDistanceTwo);
        distanceThreeButton = findViewById(R.id.btnDistanceThree);
        // The filter panel and the category panel start hidden whatever the layout declares.
        filterLayout.setVisibility(View.GONE);
        tagView = findViewById(R.id.tag_group);
        categoryFilterIcon = findViewById(R.id.ivCategoryFilter);
        categoryFilterLayout = findViewById(R.id.llCategoryFilter);
        categoryFilterLayout.setVisibility(View.GONE);
        storeSearchButton = findViewById(R.id.btnStore);
        itemSearchButton = findViewById(R.id.btnItem);
        tagSearchButton = findViewById(R.id.btnTag);
        deliveryAddressLayout = findViewById(R.id.llDeliveryAddress);

    }

    @Override
    protected void onBackClicked() {
        // Routes toolbar back to onBackPressed so it gets the same slide-out animation.
        onBackPressed();
    }

    /**
     * Sets the listeners.
     */
    protected void setupListeners() {
        // This activity is the click listener for these views, and onClick dispatches on the view
        // id.
        categoryFilterIcon.setOnClickListener(this);
        // The map arrives later in onMapReady; until then googleMap is null.
        mapView.getMapAsync(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStores();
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
        clearSearchIcon.setVisibility(View.GONE);
        storeSearchButton.setOnClickListener(this);
        itemSearchButton.setOnClickListener(this);
        tagSearchButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke. The clear icon shows only while there is text.
                filterBySearchText(s);
                if (s.length() > 0) {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    clearSearchIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing

            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing

            }
        });

        distanceOneButton.setOnClickListener(this);
        distanceTwoButton.setOnClickListener(this);
        distanceThreeButton.setOnClickListener(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, the opposite of the one used when opening a store.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Toolbar, apply, reset, clear, category and map clicks are handled here. Every click then
        // also passes through the four group handlers below, each of which ignores ids it does not
        // know.
        switch (view.getId()) {
            case R.id.ivToolbarRightIcon2:
                toggleFilterPanel();
                break;

            case R.id.btnApplyFilter:
                // A filter is active only when chosen: a non-empty price list, a positive time or
                // distance bound, or a non-empty tag list. The panel is then closed and the search
                // text cleared.
                applyFilters(!selectedPriceRatings.isEmpty(), maxDeliveryTime > 0, maxDistance > 0, !selectedTags.isEmpty());
                toggleFilterPanel();
                searchEditText.getText().clear();
                break;

            case R.id.btnResetFilter:
                // Reset refetches, and resetFilters runs in the response, so the old filters stay
                // in place until the server answers.
                loadStores();
                break;

            case R.id.ivClearDeliveryAddressTextMap:
                // Clearing already fires the TextWatcher; this call filters once more with the
                // empty text.
                searchEditText.getText().clear();
                filterBySearchText(searchEditText.getText().toString());
                break;

            case R.id.ivCategoryFilter:
                toggleCategoryFilter();
                break;
            case R.id.ivToolbarRightIcon3:
                toggleMapView();
                break;
        }
        onPriceClick(view);
        onTimeClick(view);
        onDistanceClick(view);
        onSearchTypeClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        setupWindowFeatures();
        setContentView(R.layout.activity_stores);
        // Read before loadMapPin, which builds its request from the delivery's map pin path.
        readDeliveryExtra();
        loadMapPin();
        bindViews();
        setupListeners();
        setupToolbar();


        // MapView needs its host's lifecycle forwarded, starting with onCreate here and continuing
        // in the overrides below.
        mapView.onCreate(savedInstanceState);
        // The lists are created before setupStoreList hands stores and ads to the adapter, and
        // before loadStores can fill them.
        stores = new ArrayList<>();
        filteredStores = new ArrayList<>();
        selectedPriceRatings = new ArrayList<>();
        ads = new ArrayList<>();
        selectedTags = new ArrayList<>();
        swipeRefreshLayout.setRefreshing(true);
        setupStoreList();
        loadStores();
        setPriceLabels();
        setupTagListener();

    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Rows are redrawn each time the screen returns to the front.
        if (storeAdapter != null) {

            storeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        // Auto-scroll stops while the screen is not visible, before the map is stopped.
        if (storeAdapter != null)
            storeAdapter.stopAutoScroll();
        mapView.onStop();

        super.onStop();

    }


    public void loadMapPin() {

        // Fetches the delivery's pin as a square bitmap, store_pin_width on each side, in the
        // background through submit. Both listener methods return true, which tells Glide the
        // result was handled so no target is notified; only pinBitmap is set.
        GlideHelper.with(this).asBitmap()
                .load("https://api.shop.example/" + delivery.getMapPinUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.driver_car)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Logger.logException(getClass().getSimpleName(), e);
                        Logger.log("STORE_PIN", "Download failed");
                        // On failure the bundled ic_map_store drawable becomes the pin, so markers
                        // drawn later still get a custom icon.
                        pinBitmap = AppUtils.drawableToBitmap(AppCompatResources.getDrawable(StoresActivity.this, R.drawable.ic_map_store));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        pinBitmap = resource;
                        Logger.log("STORE_PIN", "Download Successfully");
                        return true;
                    }
                }).centerCrop().override(getResources().getDimensionPixelSize(R.dimen.store_pin_width), getResources().getDimensionPixelSize(R.dimen.store_pin_width))
                .submit(getResources().getDimensionPixelSize(R.dimen.store_pin_width), getResources().getDimensionPixelSize(R.dimen.store_pin_width));
    }
}
