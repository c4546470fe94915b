/*
 * Shows the home list of delivery stores with ads, built from the host activity's current booking,
 * and routes taps to the courier flow, the store list or the store product screen. onCreateView
 * finds the list and the empty view. onActivityCreated sets the toolbar title and location icon
 * and then builds the list, and onDestroyView drops the adapter so the next view builds a fresh
 * one. The booking's delivery store list is shared state: the adapter shows it and click handling
 * indexes into it. Taps on the toolbar title and on the third right icon both open the delivery
 * location screen.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.DeliveryLocationActivity;
import com.veldedor.StoreProductActivity;
import com.veldedor.StoresActivity;
import com.veldedor.adapter.AdsDeliveryAdapter;
import com.veldedor.ui.RecyclerItemClickListener;
import com.veldedor.ui.RecyclerItemListener;
import com.veldedor.models.datamodels.Deliveries;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.StoreClosedResult;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.utils.AppUtils;
import com.veldedor.animation.AdsWrapperAdapter;
import com.veldedor.animation.HeaderWrapperAdapter;
import com.google.android.gms.maps.model.LatLng;

public class HomeFragment extends BaseHomeFragment {

    private RecyclerView storeRecycler;
    /**
     * Null until setupStoreList first runs for a view, and null again after onDestroyView;
     * setupStoreList checks it to choose between building the list and only refreshing it.
     */
    private AdsDeliveryAdapter adapter;
    private LinearLayout emptyView;

    /**
     * Does nothing while homeActivity is null, so no screen opens and no transition is applied.
     */
    private void openDeliveryLocation() {
        if (homeActivity != null) {
            startActivity(new Intent(homeActivity, DeliveryLocationActivity.class));
            homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The tapped Deliveries object travels whole under the delivery_store extra, so the stores
     * screen receives the entry itself rather than an index into the list.
     */
    private void openStores(Deliveries deliveryStore) {
        if (homeActivity != null) {
            Intent intent = new Intent(homeActivity, StoresActivity.class);
            intent.putExtra("delivery_store", deliveryStore);
            startActivity(intent);
            homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The adapter is built once per view and holds the booking's list itself, so later calls just
     * refresh it; the empty state is updated first so the list becomes visible before it is
     * redrawn.
     */
    private void setupStoreList() {
        updateEmptyState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AdsDeliveryAdapter(this, homeActivity.currentBooking.getDeliveryStoreList(), homeActivity.currentBooking.getAds());
            // Rows are wrapped in ad and header adapters, so a row position is not a list index;
            // clicks subtract adapter.headerCount to map back.
            HeaderWrapperAdapter storeAdapter = new HeaderWrapperAdapter(new AdsWrapperAdapter(adapter));
            storeRecycler.setAdapter(storeAdapter);
            storeRecycler.setLayoutManager(new LinearLayoutManager(homeActivity));
            // The click listener is registered only in the branch that builds the adapter, so
            // refreshes do not stack listeners; a new view after onDestroyView gets its own.
            storeRecycler.addOnItemTouchListener(new RecyclerItemClickListener(homeActivity, storeRecycler, new RecyclerItemListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // the first row is not a delivery store; list index is shifted by the adapter's offset
                    if (position > 0) {
                        // With a headerCount of 1, row position 3 maps to list index 2.
                        Deliveries deliveryStore = homeActivity.currentBooking.getDeliveryStoreList().get(position - adapter.headerCount);
                        // The chosen delivery id and its group flag go into the CurrentBooking
                        // singleton before any navigation, so they are set whichever branch below
                        // runs.
                        CurrentBooking.getInstance().setSelectedDeliveryId(deliveryStore.getId());
                        CurrentBooking.getInstance().setStoreCanCreateGroup(deliveryStore.isStoreCanCreateGroup());
                        // Delivery type 2 goes to the courier screen, but only for a user with an
                        // id; without one the user gets a toast and the login screen. Every other
                        // type opens the stores screen for the tapped entry.
                        if (deliveryStore.getDeliveryType() == 2) {
                            if (homeActivity.hasUserId()) {
                                homeActivity.goToCourierActivity();
                            } else {
                                AppUtils.showToast(homeActivity.getResources().getString(R.string.text_need_login_for_courier), homeActivity);
                                homeActivity.openLoginForResult(homeActivity);
                            }
                        } else {
                            openStores(homeActivity.currentBooking.getDeliveryStoreList().get(position - adapter.headerCount));
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        }

    }

    /**
     * Runs at the start of every setupStoreList call: an empty booking list hides the recycler and
     * shows the empty image, and a non-empty one does the reverse.
     */
    private void updateEmptyState() {
        if (homeActivity.currentBooking.getDeliveryStoreList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            storeRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            storeRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares a Store for display and opens its product screen. Closed state and reopen time come
     * from the store hours checked against the booking's server time and the singleton's time
     * zone. Currency, the price and tag bullet text, and the favourite flag are filled in before
     * the store is put in the intent.
     */
    public void openStore(Store store) {
        if (homeActivity != null) {

            StoreClosedResult storeClosedResult = AppUtils.checkStoreClosed(homeActivity, store.getStoreTime(), homeActivity.currentBooking.getServerTime(), CurrentBooking.getInstance().getTimeZone(), false, null);
            store.setStoreClosed(storeClosedResult.isStoreClosed());
            store.setReOpenTime(storeClosedResult.getReOpenAt());

            LatLng startPoint = homeActivity.currentBooking.getCurrentLatLng();

            // Distance is set only when the current position is known and the store location has a
            // first and second coordinate, both nonzero; otherwise the store's distance is left as
            // it was.
            if (startPoint != null && store.getLocation() != null && !store.getLocation().isEmpty() && store.getLocation().get(0) != 0 && store.getLocation().get(1) != 0) {
                double pDistance = AppUtils.distanceBetween(homeActivity.currentBooking.getCurrentLatLng(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true);
                store.setDistance(pDistance);
            }
            store.setCurrency(CurrentBooking.getInstance().getCurrency());
            store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency(), homeActivity.userPrefs.getLanguageIndex()));
            store.setFavourite(CurrentBooking.getInstance().getFavourite().contains(store.getId()));
            // Stays false when no delivery store's id equals the store's delivery type id; if
            // several match, the last match wins.
            boolean isStoreCanCreateGroup = false;
            //set store can create group
            for (Deliveries deliveryStore : homeActivity.currentBooking.getDeliveryStoreList()) {
                if (store.getStoreDeliveryTypeId().equals(deliveryStore.getId())) {
                    isStoreCanCreateGroup = deliveryStore.isStoreCanCreateGroup();
                }
            }

            Intent intent = new Intent(homeActivity, StoreProductActivity.class);
            intent.putExtra("selected_store", store);
            // STORE_INDEX carries the index that findLanguageIndex returns for the user's language
            // code and the store's language list.
            intent.putExtra("STORE_INDEX", homeActivity.findLanguageIndex(homeActivity.userPrefs.getLanguageCode(), store.getLang(), true));
            intent.putExtra("is_store_can_create_group", isStoreCanCreateGroup);
            startActivity(intent);
            homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is the ASAP text, a space, then the booking's current address.
        homeActivity.setTitle(getResources().getString(R.string.text_ASAP) + " " + homeActivity.currentBooking.getCurrentAddress());
        homeActivity.setRightIcon3(R.drawable.ic_location_on_black_24dp, this);
        homeActivity.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeliveryLocation();
            }
        });

        // Builds the list on the first call for this view, because onDestroyView cleared the
        // adapter for the previous one.
        setupStoreList();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivToolbarRightIcon3) {
            openDeliveryLocation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        storeRecycler = view.findViewById(R.id.rcvDeliveryStore);
        emptyView = view.findViewById(R.id.ivEmpty);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view needs its own adapter, layout manager and click listener.
        adapter = null;
        // Passes -1 and no listener for the second and third toolbar icons, including the location
        // icon set in onActivityCreated.
        homeActivity.setRightIcon2(-1, null);
        homeActivity.setRightIcon3(-1, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        homeActivity.selectBottomNavItem(R.id.action_home);
    }

    @Override
    public void onStop() {
        // Stops the ads adapter's auto scroll whenever the fragment stops; the check covers a stop
        // before the list was ever built.
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
        super.onStop();
    }
}
