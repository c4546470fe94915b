/*
 * Lists the items of an order under edit in an expandable layout. Products form the sections, and
 * each product's cart items are the children. Every section header is a divider view that is
 * hidden when bound, so only item rows are visible. Item rows show the name, details, total price
 * in the currency held by the shared OrderEdit instance, and quantity. They forward increase,
 * decrease, remove and open clicks to the host OrderEditActivity. The adapter only reads the
 * product list and never changes it itself.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.OrderEditActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.ProductDetail;
import com.veldedor.models.singleton.OrderEdit;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ExpandableRecyclerAdapter;

import java.util.ArrayList;

/**
 * It will display the items of an order being edited. Each item will have product name,
 * description, price, quantity, increase, decrease and remove view.
 *
 * it will be used by OrderEditActivity
 */

public class OrderEditAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Receives every click callback raised by item rows.
     */
    private OrderEditActivity activity;

    /**
     * Shared formatter instance, fetched once at construction.
     */
    private CurrencyFormatter priceFormatter;
    private ArrayList<CartProducts> products;

    /**
     * this will initialize activity to callback result
     *
     * @param activity its base activity
     */
    public OrderEditAdapter(OrderEditActivity activity, ArrayList<CartProducts> products) {
        this.activity = activity;
        this.products = products;
        this.priceFormatter = CurrencyFormatter.getInstance();
    }

    @Override
    public int getSectionCount() {
        // One section per product.
        return products.size();
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // A product with no items still has a header but no item rows.
        return products.get(groupPosition).getItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case -2: // group header
                return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_divider_horizontal, parent, false));
            case -1: // child item
                return new OrderEditItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_product_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
        // Hiding the header's view leaves only item rows visible between products.
        dividerViewHolder.itemView.setVisibility(View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int position) {
        OrderEditItemViewHolder orderEditItemViewHolder = (OrderEditItemViewHolder) holder;
        // Section and child positions select the product and then the item within it.
        final CartProductItems orderItem = products.get(groupPosition).getItems().get(childPosition);
        orderEditItemViewHolder.productName.setText(orderItem.getItemName());
        orderEditItemViewHolder.description.setText(orderItem.getDetails());
        // The currency comes from OrderEdit rather than from a constructor argument. A total of
        // 7.25 becomes that currency followed by the formatter's text for 7.25.
        String price = OrderEdit.getInstance().getOrderCurrency() +
                priceFormatter.decimalFormat.format(orderItem.getTotalItemAndSpecificationPrice());
        orderEditItemViewHolder.pricing.setText(price);
        orderEditItemViewHolder.quantityText.setText(String.valueOf(orderItem.getQuantity()));
        // Each listener looks the item up again using the positions captured at this bind, so it
        // acts on whatever item holds those positions when clicked. Setting new listeners replaces
        // those left on a recycled row.
        orderEditItemViewHolder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.increaseItemQuantity(products.get(groupPosition).getItems().get(childPosition));
            }
        });
        orderEditItemViewHolder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.decreaseItemQuantity(products.get(groupPosition).getItems().get(childPosition));
            }
        });
        orderEditItemViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal passes the section and child positions instead of the item itself.
                activity.removeCartItem(groupPosition, childPosition);
            }
        });
        orderEditItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a ProductDetail carrying only the product's name and unique id. It is
                // passed on with both positions and the current item.
                ProductDetail product = new ProductDetail();
                product.setName(products.get(groupPosition).getProductName());
                product.setUniqueId(products.get(groupPosition).getUniqueId());
                activity.openProductSpecification(groupPosition, childPosition, products.get(groupPosition).getItems().get(childPosition), product);
            }
        });

    }

    /**
     * this class will provide layout view for cart items **
     */
    protected class OrderEditItemViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle productName, pricing;
        CustomFontTextView description, quantityText, increaseButton, decreaseButton, removeButton;

        public OrderEditItemViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.tvCartProductName);
            description = itemView.findViewById(R.id.tvCartProductDescription);
            pricing = itemView.findViewById(R.id.tvCartProductPricing);
            decreaseButton = itemView.findViewById(R.id.btnDecrease);
            quantityText = itemView.findViewById(R.id.tvItemQuantity);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            removeButton = itemView.findViewById(R.id.tvRemoveCartItem);
        }
    }

    /**
     * Holder with no bound views; it only wraps the divider layout.
     */
    protected class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
