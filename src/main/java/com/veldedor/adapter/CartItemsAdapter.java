/*
 * Shows the items of one cart group as an expandable list. Each entry of the item list forms one
 * section. The section's header row shows the item's name, image, total price and quantity line,
 * and its single child row holds a nested list of that item's specifications. On every bind the
 * child row hands the specification list and the currency string to a new
 * OrderSpecificationAdapter. The context, currency and image flag are fixed at construction and
 * shared by every row, and the list is read through the reference given to the constructor.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ConnectionChecker;
import com.veldedor.utils.ExpandableRecyclerAdapter;
import com.veldedor.utils.GlideHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * <h1>CartItemsAdapter</h1>
 *
 */
public class CartItemsAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * Used for string resources, the connectivity check and image loading.
     */
    private Context context;
    private String currency;
    /**
     * When false, header rows never load or show an item image, whatever the connection state.
     */
    private boolean showImages;
    /**
     * Package-private; each entry becomes one section.
     */
    List<CartProductItems> items;

    public CartItemsAdapter(Context context, List<CartProductItems> items, String currency, boolean showImages) {
        this.context = context;
        this.items = items;
        this.currency = currency;
        this.showImages = showImages;
    }

    @Override
    public int getSectionCount() {
        // An empty list yields no sections and so no rows at all.
        return items.size();
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // Every item has exactly one child row, the one that hosts its specifications.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case -2: // group header
                return new CartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oreder_detail_section, parent, false));

            case -1: // child item
                return new ItemNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_items, parent, false));
        }
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
        // position is used directly as an index into items, so it is treated as the section
        // number.
        CartProductItems orderItem = items.get(position);
        viewHolder.nameText.setText(orderItem.getItemName());

        // The price text is shown only when positive; otherwise it is cleared.
        if (orderItem.getTotalItemAndSpecificationPrice() > 0) {
            // The header shows the item-and-specification total, for example the currency string
            // followed by the shared formatter's rendering of 12.5.
            viewHolder.priceText.setText(currency + CurrencyFormatter.getInstance().decimalFormat.format(orderItem.getTotalItemAndSpecificationPrice()));
        } else {
            viewHolder.priceText.setText("");
        }

        // An image is loaded only when the item has at least one image path, images are enabled
        // and a connection is reported. Only the first path is used, appended to a fixed base
        // address, and the store placeholder shows both while loading and on error.
        if (!orderItem.getImageUrl().isEmpty() && showImages && ConnectionChecker.getInstance(context).isConnected()) {
            GlideHelper.with(context).load("https://api.shop.example/" + orderItem.getImageUrl().get(0)).centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_store_placeholder, null))
                    .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_store_placeholder, null))
                    .into(viewHolder.itemImage);
            viewHolder.itemImage.setVisibility(View.VISIBLE);
        } else {
            // The view is set to GONE in every other case, so a recycled row shows no image unless
            // the current item qualifies.
            viewHolder.itemImage.setVisibility(View.GONE);
        }

        // The unit price is the base price plus the specification price. For example, 4.0 plus 1.5
        // gives 5.5, shown as the quantity label, the quantity, X, then the currency and the
        // formatted 5.5. When the sum is 0 or less, the label is joined directly to the quantity
        // with no space.
        double finalPrice = orderItem.getItemPrice() + orderItem.getTotalSpecificationPrice();
        viewHolder.countText.setText(finalPrice > 0
                ? context.getResources().getString(R.string.text_qty) + " " + orderItem.getQuantity()
                + " " + "X" + " " + currency + CurrencyFormatter.getInstance().decimalFormat.format(orderItem.getItemPrice() + orderItem.getTotalSpecificationPrice())
                : context.getResources().getString(R.string.text_qty) + orderItem.getQuantity());

        // The divider is hidden for the first section only, so it appears on every later row.
        if (position == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int position) {

        // groupPosition selects the item whose specifications fill the nested list. A new layout
        // manager and adapter are attached on each bind.
        ItemNoteViewHolder viewHolder = (ItemNoteViewHolder) holder;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        OrderSpecificationAdapter specificationAdapter = new OrderSpecificationAdapter(context, items.get(groupPosition).getSpecifications(), currency);
        viewHolder.nestedRecycler.setLayoutManager(linearLayoutManager);
        viewHolder.nestedRecycler.setAdapter(specificationAdapter);

        // The note text and its heading are shown or hidden as a pair, and the text is set only
        // when they are shown.
        String note = "";

        if (TextUtils.isEmpty(note)) {
            viewHolder.noteText.setVisibility(View.GONE);
            viewHolder.noteHeading.setVisibility(View.GONE);
        } else {
            viewHolder.noteText.setVisibility(View.VISIBLE);
            viewHolder.noteHeading.setVisibility(View.VISIBLE);
            viewHolder.noteText.setText(note);
        }
    }

    /**
     * Holds the header row's views, which are looked up once when the holder is created.
     */
    protected class CartItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView itemImage;
        CustomFontTextViewTitle nameText;
        CustomFontTextView countText;
        CustomFontTextViewTitle priceText;
        View divider;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.ivItems);
            nameText = itemView.findViewById(R.id.tvItemName);
            countText = itemView.findViewById(R.id.tvItemCounts);
            priceText = itemView.findViewById(R.id.tvItemsPrice);
            divider = itemView.findViewById(R.id.ivListDivider);
        }

    }

    /**
     * Child-row holder. Its nested list gets a layout manager as soon as the holder is built.
     */
    protected class ItemNoteViewHolder extends RecyclerView.ViewHolder {
        RecyclerView nestedRecycler;
        CustomFontTextViewTitle noteHeading;
        CustomFontTextView noteText;

        public ItemNoteViewHolder(View itemView) {
            super(itemView);
            nestedRecycler = itemView.findViewById(R.id.root_recycler);
            // A LinearLayoutManager built from just a context lays out rows vertically.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            nestedRecycler.setLayoutManager(linearLayoutManager);
            noteText = itemView.findViewById(R.id.tvItemNote);
            noteHeading = itemView.findViewById(R.id.tvItemNoteHeading);
        }

    }

}
