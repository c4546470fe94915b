/*
 * Builds the store list screen: row 0 is an auto-scrolling ads carousel and every later row is one
 * store card, so a store's index is its adapter position minus headerCount. Binding the header
 * creates a nested AdsAdapter and starts a single-thread scheduler. Every five seconds that
 * scheduler posts a message to a Handler, which advances the carousel; only stopAutoScroll shuts
 * the scheduler down. Search goes through StoreSearchFilter, which keeps its own copy of the full
 * list and swaps the adapter's stores for each result. Taps on store cards and favourite toggles
 * go to abstract methods, while a tap on an ad opens that ad's store directly.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.StoreProductActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.models.datamodels.AppLanguage;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.StoreClosedResult;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.ui.RecyclerItemClickListener;
import com.veldedor.ui.RecyclerItemListener;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageFileHelper;
import com.veldedor.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public static final String TAG = StoreAdapter.class.getName();

    /**
     * There is one header row, the ads carousel, before the stores. getItemCount adds it and store
     * rows subtract it, while isHeaderPosition always treats position 0 as the header.
     */
    public int headerCount = 1;
    private Context context;
    private ArrayList<Store> stores;
    private ArrayList<Store> filteredStores;
    private StoreAdapter.StoreSearchFilter filter;
    /**
     * Assigned when the header is bound with ads and read by the Handler to scroll; it stays null
     * until then.
     */
    private RecyclerView adsRecyclerView;

    private Handler adsHandler;
    /**
     * Index of the ad the carousel last scrolled to. Only the Handler changes it, so manual swipes
     * move the dots and text but not this index.
     */
    private int currentAdIndex = 0;
    private CustomFontTextView adsDetailText;
    /**
     * Chooses the search mode. It is compared with the text_item and text_tag strings, and any
     * other value, null included, searches store names.
     */
    private String filterType;
    private ScheduledExecutorService scheduler;
    private AdsAdapter adsAdapter;
    /**
     * Stops startAutoScroll from creating a second executor while one is running; stopAutoScroll
     * clears it.
     */
    private boolean scheduleStarted;
    private ImageFileHelper imageHelper;
    private TextView[] dotViews;
    private List<Ads> ads;

    private CurrencyFormatter dateFormatter;
    private long currentTime;

    public StoreAdapter(Context context, ArrayList<Store> stores, List<Ads> ads) {
        this.context = context;
        this.stores = stores;
        dateFormatter = CurrencyFormatter.getInstance();
        // The current time is formatted and parsed back, so currentTime holds only what dateFormat
        // keeps. A parse failure is logged and leaves currentTime at 0.
        String dateString = dateFormatter.dateFormat.format(System.currentTimeMillis());

        try {
            currentTime = dateFormatter.dateFormat.parse(dateString).getTime();
            Logger.log(StoreAdapter.class.getName(), "currentTime=" + currentTime);
        } catch (ParseException e) {
            Logger.logException(StoreAdapter.class.getName(), e);
        }
        // Each search fills a new list, so a list that publishResults made stores is never changed.
        filteredStores = new ArrayList<>();
        this.ads = ads;
        setupAdsHandler();
        imageHelper = new ImageFileHelper(context);
    }

    /**
     * Returns, as a string, the index of the entry whose code equals appLang; for example, codes
     * [en, es] with appLang es give "1". A null or empty list, or no match, gives "0".
     */
    private String getLanguageIndex(String appLang, List<AppLanguage> langList) {
        if (langList == null || langList.isEmpty()) {
            return "0";
        }

        for (int i = 0; i < langList.size(); i++) {
            if (TextUtils.equals(appLang, langList.get(i).getCode())) {
                return String.valueOf(i);
            }
        }

        return "0";
    }

    /**
     * Fills in the fields the detail screen reads before launching it: closed state and reopen
     * time from the store hours and server time, distance, currency, price and tag text, and
     * favourite state. It then passes the store and the language index as extras.
     */
    private void openStoreDetail(Store store) {

        StoreClosedResult result = AppUtils.checkStoreClosed(context, store.getStoreTime(), CurrentBooking.getInstance().getServerTime(), CurrentBooking.getInstance().getTimeZone(), false, null);
        store.setStoreClosed(result.isStoreClosed());
        store.setReOpenTime(result.getReOpenAt());
        // Distance is set only when the user's position is known and the store has a location
        // whose first two coordinates are both non-zero; a 0 coordinate is treated as unset.
        if (CurrentBooking.getInstance().getCurrentLatLng() != null &&
                store.getLocation() != null &&
                !store.getLocation().isEmpty() &&
                store.getLocation().get(0) != 0 &&
                store.getLocation().get(1) != 0) {
            store.setDistance(AppUtils.distanceBetween(CurrentBooking.getInstance().getCurrentLatLng(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true));
        }
        store.setCurrency(CurrentBooking.getInstance().getCurrency());
        store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency(), ConnectionChecker.getInstance(context).getLanguageIndex()));
        store.setFavourite(CurrentBooking.getInstance().getFavourite().contains(store.getId()));
        Intent intent = new Intent(context, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        // getLanguageIndex only returns strings built from an int, so parseInt cannot fail here.
        intent.putExtra("STORE_INDEX", Integer.parseInt(getLanguageIndex(ConnectionChecker.getInstance(context).getLanguageCode(), store.getLang())));
        intent.putExtra("is_store_can_create_group", CurrentBooking.getInstance().isStoreCanCreateGroup());
        context.startActivity(intent);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * messages sent from the scheduler thread are handled on that thread instead.
     */
    private void setupAdsHandler() {
        // Each message moves the ads carousel to the next ad, wrapping around after the last one
        adsHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Wraps to 0 after the last ad; for example, with 3 ads the index goes 0, 1, 2, 0.
                if (StoreAdapter.this.currentAdIndex == ads.size() - 1) {
                    StoreAdapter.this.currentAdIndex = 0;
                } else {
                    StoreAdapter.this.currentAdIndex = StoreAdapter.this.currentAdIndex + 1;
                }
                // Smooth scrolling fires onScrolled in the header holder, which moves the
                // highlighted dot and the ad text to match.
                adsRecyclerView.smoothScrollToPosition(StoreAdapter.this.currentAdIndex);
            }
        };
    }

    private boolean isHeaderPosition(int position) {

        return position == 0;
    }

    public String getFilterType() {
        return filterType;
    }

    public ArrayList<Store> getStores() {
        return stores;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Replacing the list also rebuilds the filter, because StoreSearchFilter searches the copy it
     * took when it was built and would otherwise keep matching the old stores.
     */
    public void setStores(ArrayList<Store> stores) {
        this.stores = stores;
        filter = new StoreAdapter.StoreSearchFilter(this.stores);
    }

    /**
     * The task runs at once, then 5 seconds after each run ends. It only posts a message, because
     * the scheduler thread does not touch views; the Handler does the scrolling.
     */
    public void startAutoScroll() {
        if (!scheduleStarted) {
            scheduler = Executors.newSingleThreadScheduledExecutor();

            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message msg = adsHandler.obtainMessage();
                    adsHandler.sendMessage(msg);
                }
            }, 0, 5, TimeUnit.SECONDS);
            Logger.log(TAG, "Schedule Start");
            scheduleStarted = true;
        }
    }

    /**
     * Blocks the caller while it waits: up to 60 seconds after shutdown, then another 60 after
     * shutdownNow. Clearing scheduleStarted lets startAutoScroll build a new executor, which is
     * needed because a shut-down executor rejects new tasks.
     */
    public void stopAutoScroll() {
        if (scheduleStarted) {
            Logger.log(TAG, "Schedule Stop");
            scheduler.shutdown(); // Disable new tasks from being submitted
            try {
                // Wait a while for existing tasks to terminate
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        Logger.log(TAG, "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                Logger.logException(TAG, ie);
                scheduler.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            scheduleStarted = false;
        }
    }

    @Override
    public Filter getFilter() {
        // Built lazily over the current stores; setStores replaces it.
        if (filter == null) {
            filter = new StoreAdapter.StoreSearchFilter(stores);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // For example, 3 stores give 4 rows: the carousel at 0 and the stores at 1 to 3.
        return stores.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {

        // 2 marks the carousel and 1 a store card. onCreateViewHolder checks for 2 and makes a
        // store holder for anything else.
        if (isHeaderPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StoreAdapter.StoreViewHolder) {
            // Converts the adapter position to a stores index; for example, position 1 reads
            // stores[0].
            position -= headerCount;
            StoreAdapter.StoreViewHolder storeHolder = (StoreAdapter.StoreViewHolder) holder;
            final Store store = stores.get(position);

            Logger.log("STORE_IMG", store.getImageUrl());
            // The image is requested only when the setting allows store images. The path gets the
            // _md suffix and the fixed base address, and ImageFileHelper's listener is attached to
            // the load.
            if (ConnectionChecker.getInstance(context).isLoadStoreImage()) {
                GlideHelper.with(context).load("https://api.store.example/" +
                        imageHelper.appendSizeSuffix(store.getImageUrl(), "_md")).listener(imageHelper.getImageLoadListener(storeHolder.storeImage, store.getImageUrl())).centerCrop()
                        .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null))
                        .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null)).into(storeHolder.storeImage);
            }
            storeHolder.storeNameText.setText(store.getName());
            storeHolder.pricingText.setText(store.getPriceRattingAndTag());

            // A maximum above the minimum shows a range such as "20 - 30" plus the minutes unit;
            // when the maximum is equal or lower, only the minimum is shown.
            if (store.getDeliveryTimeMax() > store.getDeliveryTime()) {
                storeHolder.approxTimeText.setText(String.valueOf(store.getDeliveryTime()) + " - " + String.valueOf(store.getDeliveryTimeMax()) + " " + context.getResources().getString(R.string.unit_mins));

            } else {
                storeHolder.approxTimeText.setText(String.valueOf(store.getDeliveryTime()) + " " + context.getResources().getString(R.string.unit_mins));

            }


            storeHolder.ratingsText.setText(String.valueOf(store.getRate()));
            // Closed is checked before busy. Both show the overlay, but only closed fills and
            // shows the reopen time; an open store hides the overlay.
            if (store.isStoreClosed()) {
                storeHolder.storeClosedLayout.setVisibility(View.VISIBLE);
                storeHolder.tagText.setText(context.getResources().getText(R.string.text_store_closed));
                storeHolder.reOpenTimeText.setVisibility(View.VISIBLE);
                storeHolder.reOpenTimeText.setText(store.getReOpenTime());
            } else if (store.isBusy()) {
                storeHolder.storeClosedLayout.setVisibility(View.VISIBLE);
                storeHolder.tagText.setText(context.getResources().getText(R.string.text_store_busy));
                storeHolder.reOpenTimeText.setVisibility(View.GONE);
            } else {
                storeHolder.storeClosedLayout.setVisibility(View.GONE);
            }
            // With no user id the toggle is hidden. Otherwise the store's favourite flag is
            // refreshed from the shared favourites before the toggle is checked, so it follows
            // changes made elsewhere.
            if (TextUtils.isEmpty(ConnectionChecker.getInstance(context).getUserId())) {
                storeHolder.favouriteToggle.setVisibility(View.GONE);

            } else {
                store.setFavourite(CurrentBooking.getInstance().getFavourite().contains(store.getId()));
                storeHolder.favouriteToggle.setVisibility(View.VISIBLE);
                storeHolder.favouriteToggle.setChecked(store.isFavourite());
            }
            storeHolder.ratingsCountText.setText("(" + String.valueOf(store.getRateCount()) + ")");
        } else {
            StoreAdapter.AdsPagerViewHolder adsPagerViewHolder = (StoreAdapter.AdsPagerViewHolder) holder;
            // The header is only ever bound at position 0, so the first dot is the one highlighted
            // here.
            updateDots(adsPagerViewHolder.dotsLayout, position);
            adsDetailText = adsPagerViewHolder.adsText;

            // With no ads the carousel collapses to zero height and each part of it is hidden,
            // leaving just the store cards.
            if (ads.isEmpty()) {
                adsPagerViewHolder.adsRecyclerView.setVisibility(View.GONE);
                adsPagerViewHolder.adsRecyclerView.getLayoutParams().height = 0;
                adsPagerViewHolder.darkView.setVisibility(View.GONE);
                adsDetailText.setVisibility(View.GONE);
                adsPagerViewHolder.dotsLayout.setVisibility(View.GONE);
            } else {


                // A new AdsAdapter is made on every header bind, and the bound RecyclerView is
                // kept so the Handler can scroll it.
                adsAdapter = new AdsAdapter(context, ads, true);
                adsPagerViewHolder.adsRecyclerView.setAdapter(adsAdapter);
                adsPagerViewHolder.adsRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adsRecyclerView = adsPagerViewHolder.adsRecyclerView;
                adsRecyclerView.setVisibility(View.VISIBLE);
                adsPagerViewHolder.darkView.setVisibility(View.VISIBLE);
                adsDetailText.setVisibility(View.VISIBLE);
                adsPagerViewHolder.dotsLayout.setVisibility(View.VISIBLE);
                if (!ads.isEmpty()) {
                    startAutoScroll();
                }
                // The text starts at the first ad; the scroll listener updates it as the visible
                // ad changes.
                adsDetailText.setText(ads.get(0).getAdsDetail());


            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {

            View v = LayoutInflater.from(context)
                    .inflate(R.layout.item_ads_contain, parent, false);


            return new StoreAdapter.AdsPagerViewHolder(v);


        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_list, parent, false);
            return new StoreAdapter.StoreViewHolder(v);
        }
    }

    /**
     * Both callbacks receive the stores index of the tapped card, that is, its adapter position
     * minus headerCount.
     */
    public abstract void onStoreClicked(View v, int position);

    public abstract void onFavouriteClicked(int position, boolean isFavourite);

    protected class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView storeImage;
        CustomFontTextViewTitle storeNameText;
        CustomFontTextView pricingText;
        CustomFontTextView approxTimeText;
        CustomFontTextView ratingsText;
        CustomFontTextView ratingsCountText;
        CustomFontTextView tagText;
        CustomFontTextView reOpenTimeText;
        ToggleButton favouriteToggle;
        LinearLayout storeClosedLayout;

        public StoreViewHolder(View itemView) {
            super(itemView);
            storeClosedLayout = itemView.findViewById(R.id.llStoreClosed);
            LinearLayout storecardLayout = itemView.findViewById(R.id.llStoreCard);
            storeImage = itemView.findViewById(R.id.ivStoreImage);
            storeNameText = itemView.findViewById(R.id.tvStoreName);
            pricingText = itemView.findViewById(R.id.tvStorePricing);
            ratingsText = itemView.findViewById(R.id.tvStoreRatings);
            reOpenTimeText = itemView.findViewById(R.id.tvStoreReOpenTime);
            approxTimeText = itemView.findViewById(R.id.tvStoreApproxTime);
            favouriteToggle = itemView.findViewById(R.id.ivFavourites);
            itemView.setOnClickListener(this);
            favouriteToggle.setOnClickListener(this);
            ratingsCountText = itemView.findViewById(R.id.tvRatingsCount);
            tagText = itemView.findViewById(R.id.tvTag);
        }

        @Override
        public void onClick(View v) {
            // A tap while a layout change is pending has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The favourite toggle reports the store's stored flag, not the toggle's new state.
            // Any other view id, which here is the card itself, goes to onStoreClicked.
            switch (v.getId()) {
                case R.id.ivFavourites:
                    // Reads stores by holder position minus the header.
                    onFavouriteClicked(getAdapterPosition() - headerCount, stores.get(getAdapterPosition() - headerCount).isFavourite());
                    break;
                default:
                    onStoreClicked(v, getAdapterPosition() - headerCount);
                    break;
            }
        }
    }

    protected class AdsPagerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView adsRecyclerView;
        View darkView;
        LinearLayout dotsLayout;
        CustomFontTextView adsText;

        public AdsPagerViewHolder(View itemView) {
            super(itemView);

            adsRecyclerView = itemView.findViewById(R.id.rcvAds);
            // The horizontal layout combined with PagerSnapHelper makes the ads page one at a
            // time.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);


            adsRecyclerView.setLayoutManager(layoutManager);
            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(adsRecyclerView);
            adsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, adsRecyclerView, new RecyclerItemListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap opens the ad's store only when the ad carries a store id; ads without
                    // one ignore taps.
                    if (!TextUtils.isEmpty(ads.get(position).getStoreId())) {
                        openStoreDetail(ads.get(position).getStore());
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
            dotsLayout = itemView.findViewById(R.id.llDots);
            adsText = itemView.findViewById(R.id.tvAdds);
            darkView = itemView.findViewById(R.id.darkView);
            adsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // findFirstVisibleItemPosition is -1 when no item is shown. highlightDot
                    // tolerates that through its null check, and the text update skips it.
                    highlightDot(dotsLayout, layoutManager.findFirstVisibleItemPosition());

                    if (adsText != null && !ads.isEmpty() && layoutManager.findFirstVisibleItemPosition() >= 0) {
                        adsText.setText(ads.get(layoutManager.findFirstVisibleItemPosition()).getAdsDetail());
                    }


                }
            });

        }


    }

    /**
     * Rebuilds one bullet TextView per ad in the gray colour, then paints the one at position
     * white; nothing happens when there are no ads.
     */
    private void updateDots(LinearLayout dotsLayout, int position) {


        if (ads.size() > 0) {
            dotViews = new TextView[ads.size()];
            dotsLayout.removeAllViews();
            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new TextView(context);
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_gray_trans, null));
                dotsLayout.addView(dotViews[i]);
            }
            if (dotViews.length > 0) {
                dotViews[position].setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_white, null));
            }
        }
    }

    /**
     * Resets every dot to gray, then paints the one at position white. getChildAt returns null for
     * -1 or an index past the last dot, and in that case all dots stay gray.
     */
    private void highlightDot(LinearLayout dotsLayout, int position) {

        if (dotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                TextView textView = (TextView) dotsLayout.getChildAt(i);
                textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_gray_trans, null));
            }
            TextView dot = (TextView) dotsLayout.getChildAt(position);
            if (dot != null) {
                dot.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_white, null));
            }
        }
    }

    private class StoreSearchFilter extends Filter {

        /**
         * A copy of the list taken at construction, so searches always run over every store even
         * after publishResults has replaced stores with a filtered list.
         */
        private ArrayList<Store> allStores;

        StoreSearchFilter(ArrayList<Store> stores) {
            allStores = new ArrayList<>();
            synchronized (this) {
                allStores.addAll(stores);
            }
        }

        /**
         * Runs on the Filter's worker thread. A blank or whitespace-only query returns the whole
         * copy; otherwise matching is a case-insensitive substring test, so "piz" matches "Pizza"
         * because PIZ is in PIZZA.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterPattern = constraint.toString();
            FilterResults results = new FilterResults();
            String trim = filterPattern.trim();
            if (trim.length() > 0) {
                filteredStores = new ArrayList<>();

                // Item mode matches any product item name and tag mode matches each tag in the
                // current language. The contains check keeps a store that matches several names or
                // tags from being added twice.
                if (TextUtils.equals(filterType, context.getResources().getString(R.string.text_item))) {
                    for (Store item : allStores) {
                        for (String name : item.getProductItemNameList()) {
                            if (name.toUpperCase().contains(trim.toUpperCase())) {
                                if (!filteredStores.contains(item)) {
                                    filteredStores.add(item);
                                }
                            }
                        }
                    }
                } else if (TextUtils.equals(filterType, context.getResources().getString(R.string.text_tag))) {
                    for (Store item : allStores) {
                        for (List<String> tags : item.getFamousProductsTags()) {
                            String tag = AppUtils.getStringAt(tags, ConnectionChecker.getInstance(context).getLanguageIndex());
                            if (tag.toUpperCase().contains(trim.toUpperCase())) {
                                if (!filteredStores.contains(item)) {
                                    filteredStores.add(item);
                                }
                            }
                        }
                    }
                } else {
                    // Name mode checks each store once, so it needs no duplicate check.
                    for (Store item : allStores) {
                        {
                            if (item.getName().toUpperCase().contains(trim.toUpperCase())) {
                                filteredStores.add(item);
                            }
                        }
                    }
                }


                results.count = filteredStores.size();
                results.values = filteredStores;
            } else {
                synchronized (this) {
                    results.values = allStores;
                    results.count = allStores.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, replaces the adapter's stores with the result list, and then
            // redraws every row, the header included.
            stores = (ArrayList<Store>) results.values;
            notifyDataSetChanged();
        }


    }
}
