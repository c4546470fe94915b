/*
 * Lists cart products as an expandable list in which each product is one section. The header row
 * shows the product name, and the single child row holds an inner list of that product's items,
 * drawn by a CartItemsAdapter. The currency string and the image flag pass straight through to
 * each inner adapter, which is created anew each time a child row is bound. isGroupViewType
 * reports view type -2, the header type used when creating holders, as a group type.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ExpandableRecyclerAdapter;
import com.veldedor.utils.ItemSpacingDecoration;

import java.util.List;

/**
 * <h1>CartProductsAdapter</h1>
 *
 */
public class CartProductsAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> implements ItemSpacingDecoration.HeaderPositionCallback {
    private Context context;
    private String currency;
    private List<CartProducts> products;
    /**
     * Forwarded unchanged to every inner CartItemsAdapter.
     */
    private boolean showImages;

    public CartProductsAdapter(Context context, List<CartProducts> products, String currency, boolean showImages) {
        this.products = products;
        this.context = context;
        this.currency = currency;
        this.showImages = showImages;
    }

    @Override
    public int getSectionCount() {
        // One section per product; an empty list gives no rows.
        return products.size();
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // Each product has exactly one child row, which holds its whole item list.
        return 1;
    }

    public boolean isGroupViewType(int viewType) {
        // Only -2 counts as a group type; -1 and any other value return false.
        return viewType == -2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case -2: // group header
                return new StoreProductHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false));
            case -1: // child item
                return new ProductListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview, parent, false));
        }
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        StoreProductHeaderViewHolder viewHolder = (StoreProductHeaderViewHolder) holder;
        // position is used as the product index.
        viewHolder.productName.setText(products.get(position).getProductName());
        viewHolder.productName.setFocusable(true);
        // The name is made focusable and then given a rounded background through AppUtils.
        AppUtils.setRoundRectBackground(context, viewHolder.productName);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int position) {

        ProductListViewHolder viewHolder = (ProductListViewHolder) holder;
        // A new CartItemsAdapter on each bind replaces whatever adapter the recycled row held, so
        // the row always shows this product's items.
        CartItemsAdapter cartItemsAdapter = new CartItemsAdapter(context, products.get(groupPosition).getItems(), currency, showImages);
        viewHolder.recyclerView.setAdapter(cartItemsAdapter);

    }

    /**
     * Child-row holder. Its list gets a vertical LinearLayoutManager once, at creation, and only
     * the adapter changes between binds.
     */
    protected class ProductListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public ProductListViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

        }

    }

    /**
     * Header-row holder for the product name view.
     */
    protected class StoreProductHeaderViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView productName;

        public StoreProductHeaderViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.tvStoreProductName);
        }
    }

}
