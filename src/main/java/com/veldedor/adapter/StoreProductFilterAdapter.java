/*
 * Shows a checklist of a store's products, one row per product, with its name and a checkbox bound
 * to the product's filtered flag. Checking or unchecking a box writes the new state straight into
 * the Product at that row. The list itself therefore carries the filter choice, and no separate
 * selection is kept.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.StoreProductActivity;
import com.veldedor.component.CustomFontCheckBox;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Product;

import java.util.ArrayList;

public class StoreProductFilterAdapter extends RecyclerView.Adapter<StoreProductFilterAdapter.ProductFilterViewHolder> {

    /**
     * These Product objects are changed in place by checkbox taps.
     */
    private ArrayList<Product> products;

    public StoreProductFilterAdapter(StoreProductActivity activity, ArrayList<Product> productList) {
        this.products = productList;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(ProductFilterViewHolder productFilterViewHolder, int position) {
        productFilterViewHolder.nameView.setText(products.get(position).getProductDetail().getName());
        // The checkbox is set from the model on every bind so a recycled row does not keep another
        // product's state.
        productFilterViewHolder.checkBox.setChecked(products.get(position).isProductFiltered());
    }

    @Override
    public ProductFilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ProductFilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_filter, viewGroup, false));
    }

    protected class ProductFilterViewHolder extends RecyclerView.ViewHolder {

        private CustomFontTextView nameView;
        private CustomFontCheckBox checkBox;

        public ProductFilterViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvProductNameFilter);
            checkBox = itemView.findViewById(R.id.rbSelectProductFilter);
            // Attached once per holder, the listener looks up the product through the holder's
            // current adapter position, so it follows the row after recycling.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    products.get(getAdapterPosition()).setProductFiltered(isChecked);
                }
            });


        }
    }

    public void setProducts(ArrayList<Product> productList) {
        // Swaps the backing list without refreshing; callers must notify the adapter themselves
        // for the rows to change.
        this.products = productList;
    }


}
