/*
 * Shows the cart as sections of CartProducts, each holding CartProductItems rows with name,
 * details, price and quantity, and sends row taps back to the CartActivity. Section and row counts
 * are read from the list passed in, which the adapter keeps by reference, so the activity's
 * changes show once the adapter is notified. Headers are bound as hidden dividers, so only item
 * rows are visible. Quantity changes, removal and opening an item are all handed to the activity.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.CartActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.ProductDetail;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ExpandableRecyclerAdapter;

import java.util.ArrayList;

public class CartAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {
    private ArrayList<CartProducts> cartProducts;
    private CartActivity activity;

    private CurrencyFormatter priceFormatter;

    public CartAdapter(CartActivity cartActivity, ArrayList<CartProducts> cartProducts) {
        this.activity = cartActivity;
        this.cartProducts = cartProducts;
        priceFormatter = CurrencyFormatter.getInstance();
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        return cartProducts.get(groupPosition).getItems().size();
    }

    @Override
    public int getSectionCount() {
        return cartProducts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header binding casts to DividerViewHolder and item binding casts to CartItemViewHolder,
        // so -2 and -1 must be the types the base class uses for headers and items; any other type
        // yields null.
        switch (viewType) {
            case -2:
                return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_divider_horizontal, parent, false));
            case -1:
                return new CartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_product_item, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        DividerViewHolder headerViewHolder = (DividerViewHolder) holder;
        // GONE hides the section divider and removes its space, so sections sit flush and no
        // product header shows.
        headerViewHolder.itemView.setVisibility(View.GONE);

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int position) {

        final CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) holder;
        final CartProductItems product = cartProducts.get(groupPosition).getItems().get(childPosition);

        cartItemViewHolder.nameView.setText(product.getItemName());
        cartItemViewHolder.descriptionView.setText(product.getDetails());

        // The cart currency string is put in front of the formatted total of the item plus its
        // chosen specifications; e.g. a currency of "$" and a total of 12.5 give "$" followed by
        // whatever decimalFormat makes of 12.5.
        String pricing = CurrentBooking.getInstance().getCartCurrency()
                + priceFormatter.decimalFormat.format(product.getTotalItemAndSpecificationPrice());

        cartItemViewHolder.priceView.setText(pricing);


        cartItemViewHolder.quantityView.setText(String.valueOf(product.getQuantity()));

        cartItemViewHolder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again at click time from the indexes captured at bind, not
                // taken from the product captured above.
                activity.increaseItemQuantity(cartProducts.get(groupPosition).getItems().get(childPosition));
            }
        });

        cartItemViewHolder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.decreaseItemQuantity(cartProducts.get(groupPosition).getItems().get(childPosition));
            }
        });

        cartItemViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal passes indexes rather than the item, so the activity finds the row
                // itself.
                activity.removeItem(groupPosition, childPosition);
            }
        });

        cartItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This ProductDetail carries only the section product's name and unique id; its
                // other fields stay at their defaults.
                ProductDetail productDetail = new ProductDetail();
                productDetail.setName(cartProducts.get(groupPosition).getProductName());
                productDetail.setUniqueId(cartProducts.get(groupPosition).getUniqueId());
                activity.openCartItem(groupPosition, childPosition, cartProducts.get(groupPosition).getItems().get(childPosition), productDetail);
            }
        });

    }

    protected class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views are looked up once per holder; the text views named as buttons serve as tap targets.
     */
    protected class CartItemViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle nameView, priceView;
        CustomFontTextView descriptionView, decreaseButton, increaseButton, removeButton,
                quantityView;

        public CartItemViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvCartProductName);
            descriptionView = itemView.findViewById(R.id.tvCartProductDescription);
            priceView = itemView.findViewById(R.id.tvCartProductPricing);

            decreaseButton = itemView.findViewById(R.id.btnDecrease);
            quantityView = itemView.findViewById(R.id.tvItemQuantity);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            removeButton = itemView.findViewById(R.id.tvRemoveCartItem);
        }
    }
}
