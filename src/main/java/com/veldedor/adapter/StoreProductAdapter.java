/*
 * Shows a store's products as sections. Each section has a header naming the product and item rows
 * with image, name, details, current price and a struck-through price before offer, and the rows
 * can be filtered by item name. getFilter builds a ProductFilter from the product list as it
 * stands at that moment, and its results replace the products field, so every count and bind below
 * reads the filtered list. setProducts swaps the list and drops the filter, so the next getFilter
 * takes a snapshot of the new one. Row taps go to the StoreProductActivity, gated by its
 * applicationState flag.
 */
package com.veldedor.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.StoreProductActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Product;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.datamodels.SpecificationSubItem;
import com.veldedor.models.datamodels.Specifications;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.ExpandableRecyclerAdapter;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.HeaderItemDecoration;
import com.veldedor.utils.ImageFileHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreProductAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> implements Filterable, HeaderItemDecoration.DecorationCallback {
    private StoreProductActivity activity;
    /**
     * Whatever list is showing: the one given to the constructor or to setProducts, or the latest
     * filter result.
     */
    private ArrayList<Product> products;
    private ArrayList<Product> filteredProducts;
    private ProductFilter filter;
    private List<ProductItem> filteredItems;
    private CurrencyFormatter priceFormatter;
    private ImageFileHelper imageHelper;

    public StoreProductAdapter(StoreProductActivity activity, ArrayList<Product> products) {
        this.products = products;
        this.activity = activity;

        priceFormatter = CurrencyFormatter.getInstance();
        // filteredItems is a buffer the filter reuses; each filter run starts a new
        // filteredProducts list.
        filteredItems = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        imageHelper = new ImageFileHelper(activity);
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     *
     * <p>This method is usually implemented by {@link Adapter}
     * classes.</p>
     *
     * @return a filter used to constrain data
     */
    @Override
    public Filter getFilter() {

        // Created lazily once and then reused, so later filter calls search the snapshot taken
        // here until setProducts clears it.
        if (filter == null) {
            filter = new ProductFilter(products);
        }

        return filter;
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        return products.get(groupPosition).getItems().size();
    }

    @Override
    public int getSectionCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header binding casts to StoreHeaderViewHolder and item binding casts to
        // ProductViewHolder, so -2 and -1 must match the types the base class uses for headers and
        // items; other types give null.
        switch (viewType) {
            case -2:
                return new StoreHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false));
            case -1:
                return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_item, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {

        StoreHeaderViewHolder headerViewHolder = (StoreHeaderViewHolder) holder;

        headerViewHolder.titleView.setText(products.get(groupPosition).getProductDetail().getName());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int position) {

        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        final List<ProductItem> items = products.get(groupPosition).getItems();
        final ProductItem item = items.get(childPosition);

        // Each bound item gets the store's currency set on it, which changes the ProductItem
        // object held in the list.
        item.setCurrency(activity.store.getCurrency());

        // An image shows only for a non-empty URL list and an active connection, and only the
        // first URL is used; otherwise the view is GONE so the text takes the space.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty() &&  ConnectionChecker.getInstance(activity).isConnected()) {
            productViewHolder.imageView.setVisibility(View.VISIBLE);
            GlideHelper.with(activity)
                    .load("https://api.shop.example/" + imageHelper.appendSizeSuffix(item.getImageUrl().get(0), "_sm"))
                    .listener(imageHelper.getImageLoadListener(productViewHolder.imageView, item.getImageUrl().get(0)))
                    .centerCrop()
                    .error(AppCompatResources.getDrawable(activity, R.drawable.ic_no_image))
                    .placeholder(AppCompatResources.getDrawable(activity, R.drawable.ic_no_image))
                    .into(productViewHolder.imageView);

        } else {
            productViewHolder.imageView.setVisibility(View.GONE);
        }

        productViewHolder.nameView.setText(item.getName());
        productViewHolder.descriptionView.setText(String.valueOf(item.getDetails()));

        // A positive base price is shown as is; otherwise the price is the sum of the
        // default-selected options in every specification. E.g. a price of 0 with defaults priced
        // 2.5 and 1.0 shows the currency, then 3.5 as formatted.
        if (item.getPrice() > 0) {
            final String pricing = activity.store.getCurrency() +
                    priceFormatter.decimalFormat.format(item.getPrice());
            productViewHolder.priceView.setText(pricing);
        } else {
            double sum = 0;
            for (Specifications specification : item.getSpecifications()) {
                for (SpecificationSubItem subItem : specification.getList()) {
                    if (subItem.isIsDefaultSelected()) {
                        sum += subItem.getPrice();
                    }
                }
            }
            final String pricing = activity.store.getCurrency() +
                    priceFormatter.decimalFormat.format(sum);
            productViewHolder.priceView.setText(pricing);
        }

        productViewHolder.priceView.setVisibility(View.VISIBLE);

        // The last row in a section hides its divider; the else branch is needed because a
        // recycled row may come from a last position.
        if (items.size() - 1 == childPosition) {
            productViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            productViewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before opening, so further taps do nothing until the
                // activity sets it back, which keeps a double tap from opening the item twice.
                if (activity.applicationState.isApplication()) {
                    activity.applicationState.setApplication(false);
                    activity.openProductItem(products.get(groupPosition).getProductDetail(), item, holder.itemView, false);
                }
            }
        });

        // check if price without offer is set or not
        if (item.getItemPriceWithoutOffer() > 0) {
            final String priceWithoutOffer = activity.store.getCurrency() +
                    priceFormatter.decimalFormat.format(item.getItemPriceWithoutOffer());
            productViewHolder.priceWithoutOfferView.setText(priceWithoutOffer);
            productViewHolder.priceWithoutOfferView.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.priceWithoutOfferView.setVisibility(View.GONE);
        }


    }

    /**
     * Nothing is notified here; the new list shows once the caller refreshes or filters again, and
     * the next getFilter copies it.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        filter = null;
    }

    /**
     * Data filter
     */
    private class ProductFilter extends Filter {

        /**
         * A private snapshot of the source products; filtering reads this copy, so replacing the
         * adapter's products with results never shrinks what later searches see.
         */
        private ArrayList<Product> products = new ArrayList<>();

        ProductFilter(ArrayList<Product> products) {
            synchronized (this) {
                this.products.addAll(products);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            // Android's Filter calls performFiltering on a worker thread and publishResults on the
            // main thread; the products field is replaced only in publishResults.
            String filterString = prefix.toString();

            final FilterResults results = new FilterResults();
            // A new list, so the list publishResults installed as products is not changed while
            // the adapter shows it.
            filteredProducts = new ArrayList<>();

            for (int i = 0; i < this.products.size(); i++) {

                filteredItems.clear();

                // Products whose isProductFiltered() is false are left out of every result, even
                // with an empty query.
                if (!products.get(i).isProductFiltered())
                    continue;


                if (TextUtils.isEmpty(prefix)) {
                    // No filter implemented we return all the list
                    filteredItems.addAll(products.get(i).getItems());
                } else {

                    // Matching is a case-insensitive substring test on the item name; e.g. "ice"
                    // keeps "Iced Tea" because "ICED TEA" contains "ICE".
                    for (final ProductItem item : products.get(i).getItems()) {
                        final String valueText = item.getName().toUpperCase();
                        if (valueText.contains(filterString.toUpperCase())) {
                            filteredItems.add(item);
                        }
                    }
                }

                // Sections with no matching items are dropped, so no empty header appears.
                if (filteredItems.isEmpty())
                    continue;

                // The copy's item list is cleared and refilled with the matches; filteredItems is
                // cleared at the top of each loop, so its contents must be copied in here before
                // the next product.
                final Product filteredProduct = products.get(i).copy();
                filteredProduct.getItems().clear();
                filteredProduct.getItems().addAll(filteredItems);
                filteredProducts.add(filteredProduct);
            }

            results.count = filteredProducts.size();
            results.values = filteredProducts;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // This replaces the adapter data with the filtered list; the next filtering run makes
            // a new one.
            StoreProductAdapter.this.products = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }
    }

    protected class ProductViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle nameView, priceView,priceWithoutOfferView;
        CustomFontTextView descriptionView;
        View dividerView;
        ImageView imageView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivProductImage);
            nameView = itemView.findViewById(R.id.tvProductName);
            descriptionView = itemView.findViewById(R.id.tvProductDescription);
            priceView = itemView.findViewById(R.id.tvProductPricing);
            priceWithoutOfferView = itemView.findViewById(R.id.tvProductPricingWithoutOffer);
            // OR-ing the strike-through flag keeps the view's other paint flags; it is set once
            // per holder, not on each bind.
            priceWithoutOfferView.setPaintFlags(priceWithoutOfferView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            dividerView = itemView.findViewById(R.id.viewDivProductItem);

            CustomFontTextView productOfferTextView =  itemView.findViewById(R.id.tvProductOffer);

        }
    }

    protected class StoreHeaderViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView titleView;

        public StoreHeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvStoreProductName);
            // Styling is applied once, when the header holder is created, rather than on every
            // bind.
            AppUtils.setRoundRectBackground(activity, titleView);
        }
    }
}
