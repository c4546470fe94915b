/*
 * Feeds a home-screen list whose first row is an ads carousel and whose remaining rows are
 * delivery stores. The header row holds a horizontal, page-snapping inner RecyclerView backed by
 * AdsAdapter, plus a row of dot TextViews and a title that follow the first visible ad as it
 * scrolls. Binding the header stores the inner list in adsRecycler and starts a single-thread
 * scheduler that posts a message every five seconds. scrollHandler handles that message on its own
 * thread and smooth-scrolls to the next ad, wrapping to the first. The scheduler keeps running
 * until stopAutoScroll is called, and the context captured in onCreateViewHolder is reused by
 * every later bind.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.HomeFragment;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.models.datamodels.Deliveries;
import com.veldedor.ui.RecyclerItemClickListener;
import com.veldedor.ui.RecyclerItemListener;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.ImageFileHelper;
import com.veldedor.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdsDeliveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = AdsDeliveryAdapter.class.getName();
    /**
     * Number of leading rows before the deliveries. getItemCount adds it and onBindViewHolder
     * subtracts it, so with 4 deliveries there are 5 rows and row 3 shows deliveries.get(2).
     */
    public int headerCount = 1;
    private ArrayList<Deliveries> deliveries;
    private Context context;
    private List<Ads> ads;
    private RecyclerView adsRecycler;
    private CustomFontTextView adsTitle;
    /**
     * Rebuilt by buildDots on each header bind, one TextView per ad.
     */
    private TextView[] dots;
    /**
     * Index the handler last scrolled to. Nothing resets it when the scheduler stops, so a restart
     * continues from where it was.
     */
    private int currentAdIndex = 0;
    /**
     * Receives openStore calls for tapped ads that carry a store id.
     */
    private HomeFragment storeNavigator;
    private AdsAdapter adsAdapter;
    private Handler scrollHandler;
    private ScheduledExecutorService scheduler;
    /**
     * Guards startAutoScroll so that repeated header binds don't create a second scheduler. Only
     * stopAutoScroll clears it.
     */
    private boolean scheduled;
    private ImageFileHelper imageUrlHelper;

    public AdsDeliveryAdapter(HomeFragment storeNavigator, ArrayList<Deliveries> deliveries,
                              List<Ads> ads) {
        this.storeNavigator = storeNavigator;
        this.deliveries = deliveries;
        this.ads = ads;
        setupHandler();

    }

    /**
     * Replaces the container's children with one gray bullet per ad and turns the bullet at
     * currentPosition white. It does nothing when there are no ads. It receives the header's
     * adapter position, which is always 0, so the first dot starts highlighted.
     */
    private void buildDots(LinearLayout dotsLayout, int currentPosition) {
        if (ads.size() > 0) {
            dots = new TextView[ads.size()];
            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(context);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                dots[i].setTextColor(ResourcesCompat.getColor(context.getResources(),
                        R.color.color_app_gray_trans, null));
                dotsLayout.addView(dots[i]);
            }
            if (dots.length > 0) {
                dots[currentPosition].setTextColor(ResourcesCompat.getColor(context.getResources(),
                        R.color.color_white, null));
            }
        }
    }

    /**
     * Grays every child, then turns the one at currentPosition white. For a position outside the
     * children, including the -1 a layout manager reports when nothing is visible, getChildAt
     * returns null and only the reset happens.
     */
    private void highlightDot(LinearLayout dotsLayout, int currentPosition) {
        if (dotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                ((TextView) dotsLayout.getChildAt(i)).setTextColor(ResourcesCompat
                        .getColor(context.getResources(), R.color.color_app_gray_trans, null));
            }

            TextView dot = (TextView) dotsLayout.getChildAt(currentPosition);
            if (dot != null) {
                dot.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_white
                        , null));
            }
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's looper, so handleMessage runs on
     * that thread rather than on the scheduler thread.
     */
    private void setupHandler() {

        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Advance the ads list automatically
                if (currentAdIndex == (ads.size() - 1)) { // Reset page when reaching end
                    // Wraps after the last ad: with three ads the index goes 0, 1, 2, then back to
                    // 0.
                    currentAdIndex = 0;
                } else {
                    currentAdIndex++;
                }
                // Needs adsRecycler to be set. onBindViewHolder assigns it before starting the
                // scheduler, so those two steps must stay in that order.
                adsRecycler.smoothScrollToPosition(currentAdIndex); // Scroll to next page
            }
        };

    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so the list has at least one row even with no deliveries.
        return deliveries.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks the ads header and 1 a delivery row. onCreateViewHolder chooses the layout by
        // the same numbers.
        return isHeader(position) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int mainPosition) {
        CustomFontTextView titleView;
        String text;
        if (holder instanceof AdsViewHolder) {
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            // Runs before the empty check; with no ads it leaves the dots container untouched.
            buildDots(adsViewHolder.dotsLayout, mainPosition);
            adsTitle = adsViewHolder.adsTitleView;
            // With no ads the whole header collapses to zero height. The method returns before
            // creating an adapter, starting the scheduler or setting any title.
            if (ads.isEmpty()) {
                adsViewHolder.adsList.setVisibility(View.GONE);
                adsViewHolder.dotsLayout.setVisibility(View.GONE);
                adsViewHolder.adsTitleView.setVisibility(View.GONE);
                adsViewHolder.darkView.setVisibility(View.GONE);
                adsViewHolder.adsList.getLayoutParams().height = 0;
                return;
            }
            // A new inner adapter is created on every bind of the header.
            adsAdapter = new AdsAdapter(this.context, ads, true);
            adsViewHolder.adsList.setAdapter(adsAdapter);
            // Restores wrap-content in case an earlier bind with no ads collapsed the list to zero
            // height.
            adsViewHolder.adsList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adsViewHolder.adsList.setVisibility(View.VISIBLE);
            adsViewHolder.dotsLayout.setVisibility(View.VISIBLE);
            adsViewHolder.adsTitleView.setVisibility(View.VISIBLE);
            adsViewHolder.darkView.setVisibility(View.VISIBLE);

            adsRecycler = adsViewHolder.adsList;
            if (!ads.isEmpty()) {
                startAutoScroll();
            }

            titleView = adsTitle;
            // The title starts on the first ad's detail text. The scroll listener replaces it as
            // the pages change.
            text = ads.get(0).getAdsDetail();

        } else {
            // Delivery rows are offset by the header, so adapter row 1 maps to deliveries.get(0).
            int position = mainPosition - headerCount;
            DeliveryViewHolder deliveryHolder = (DeliveryViewHolder) holder;
            Deliveries delivery = deliveries.get(position);
            // The icon URL is the fixed server base plus the delivery's relative path. The same
            // placeholder drawable is shown while loading and on failure.
            GlideHelper.with(context).load("https://api.shop.example/" + delivery.getIconUrl())
                    .centerCrop().placeholder(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.placeholder, null))
                    .error(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.placeholder, null)).
                    into(deliveryHolder.storeIcon);

            // The main image requests the "_md" sized variant of the path, while the load listener
            // is given the unsized path.
            GlideHelper.with(context).load("https://api.shop.example/" + imageUrlHelper.appendSizeSuffix(
                            delivery.getImageUrl(), "_md"))
                    .listener(imageUrlHelper.getImageLoadListener(deliveryHolder.storeImage, delivery.getImageUrl()))
                    .centerCrop().placeholder(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.placeholder, null))
                    .error(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.placeholder, null)).
                    into(deliveryHolder.storeImage);

            titleView = deliveryHolder.deliveryNameView;
            text = delivery.getDeliveryName();
        }

        // Both branches assign titleView and text, so this single call sets the header title or
        // the delivery name. The empty-ads return skips it.
        titleView.setText(text);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Context and the image helper are stored here. onBindViewHolder and the AdsViewHolder
        // constructor both read them, and they rely on a holder being created before any bind.
        context = parent.getContext();
        imageUrlHelper = new ImageFileHelper(context);
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads_contain, parent, false);
            return new AdsDeliveryAdapter.AdsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_delivery_store_list, parent, false);
            return new AdsDeliveryAdapter.DeliveryViewHolder(view);
        }
    }

    public void startAutoScroll() {
        if (!scheduled) {
            // A new executor is created on each start because a shut-down executor can't run tasks
            // again.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // With zero initial delay the first message goes out at once, so the carousel moves
            // off the current ad right away. Each later message follows five seconds after the
            // previous run ends.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // As the timer callback runs on a background thread, we use a handler
                    // to enqueue a message so that we can send data to the UI thread
                    Message newMessage = scrollHandler.obtainMessage();
                    scrollHandler.sendMessage(newMessage);
                }
            }, 0, 5, TimeUnit.SECONDS); // scroll every 5s
            Logger.log(TAG, "Schedule Start");
            scheduled = true;
        }
    }

    // Stops the auto-scroll scheduler and waits for it to terminate
    public void stopAutoScroll() {
        // Does nothing when no scheduler was started, so calling it twice has no further effect.
        if (scheduled) {
            Logger.log(TAG, "Schedule Stop");
            // shutdown stops further runs. The first wait gives a run in progress up to 60
            // seconds; after that shutdownNow interrupts it and waits up to 60 seconds more.
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                        Logger.log(TAG, "Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                Logger.logException(TAG, ie);
                scheduler.shutdownNow();
                // Sets the interrupt flag again after catching the exception, so callers can still
                // see it.
                Thread.currentThread().interrupt();
            }
            // Cleared even when the pool did not terminate, so startAutoScroll can create a fresh
            // one.
            scheduled = false;
        }
    }


    protected class DeliveryViewHolder extends RecyclerView.ViewHolder {

        ImageView storeImage;
        ImageView storeIcon;
        CustomFontTextView deliveryNameView;

        public DeliveryViewHolder(@NonNull View itemView) {
            super(itemView);
            storeImage = itemView.findViewById(R.id.ivDeliverySoreImage);
            storeIcon = itemView.findViewById(R.id.ivDeliverySoreIcon);
            deliveryNameView = itemView.findViewById(R.id.tvDeliveryName);
        }
    }

    protected class AdsViewHolder extends RecyclerView.ViewHolder {
        RecyclerView adsList;
        LinearLayout dotsLayout;
        CustomFontTextView adsTitleView;
        View darkView;

        public AdsViewHolder(View itemView) {
            super(itemView);

            // Reads the adapter's context field, which onCreateViewHolder sets before it
            // constructs this holder.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);

            adsList = itemView.findViewById(R.id.rcvAds);
            adsList.setLayoutManager(layoutManager);
            adsList.addOnItemTouchListener(new RecyclerItemClickListener(context, adsList,
                    new RecyclerItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Only ads linked to a store open it
                            if (!TextUtils.isEmpty(ads.get(position).getStoreId())) {
                                // position comes from the inner ads list, so it indexes ads
                                // directly.
                                storeNavigator.openStore(ads.get(position).getStore());
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
            // Snapping makes each fling settle on a single ad, so the first visible position is
            // the current page.
            androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
            snapHelper.attachToRecyclerView(adsList);
            dotsLayout = itemView.findViewById(R.id.llDots);
            adsTitleView = itemView.findViewById(R.id.tvAdds);
            darkView = itemView.findViewById(R.id.darkView);
            adsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Runs on every scroll step, keeping the dots and the title on the first
                    // visible ad.
                    highlightDot(dotsLayout, layoutManager.findFirstVisibleItemPosition());
                    // findFirstVisibleItemPosition returns -1 when nothing is visible, hence the
                    // check before indexing ads.
                    if (adsTitleView != null && !ads.isEmpty()
                            && layoutManager.findFirstVisibleItemPosition() >= 0) {
                        adsTitleView.setText(ads.get(layoutManager.findFirstVisibleItemPosition()).getAdsDetail());
                    }

                }
            });
        }
    }
}
