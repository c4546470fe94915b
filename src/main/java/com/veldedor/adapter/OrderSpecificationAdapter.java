/*
 * Lists an item's specifications as an expandable list. Each specification group is a section
 * whose header shows its name and price. Each sub-item of the group is a child row with its own
 * name and price. CartItemsAdapter creates one of these for every child row it binds, passing the
 * specification list and currency. The constructor is package-private, so only code in this
 * package can create it.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.SpecificationSubItem;
import com.veldedor.models.datamodels.Specifications;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ExpandableRecyclerAdapter;

import java.util.List;

public class OrderSpecificationAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * Each entry becomes a section whose child count is the size of its sub-item list.
     */
    private List<Specifications> sections;
    private String currency;

    OrderSpecificationAdapter(Context context, List<Specifications> sections,
                              String currency) {
        this.sections = sections;
        this.currency = currency;
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // An empty sub-item list gives a header with no child rows.
        return sections.get(groupPosition).getList().size();
    }

    @Override
    public int getSectionCount() {
        // An empty sections list shows nothing.
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case -2: // group header
                return new SpecificationSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_specification_section, parent, false));

            case -1: // child item
                return new SpecificationItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_specification_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        SpecificationSectionViewHolder viewHolder = (SpecificationSectionViewHolder) holder;
        // position indexes sections directly.
        viewHolder.sectionName.setText(sections.get(position).getName());

        // The group price is shown only when positive; otherwise it is cleared.
        if (sections.get(position).getPrice() > 0) {
            String price = currency + CurrencyFormatter.getInstance().decimalFormat.format(sections.get(position).getPrice());
            viewHolder.sectionPrice.setText(price);
        } else {
            viewHolder.sectionPrice.setText("");
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int position) {

        SpecificationItemViewHolder specificationItemViewHolder = (SpecificationItemViewHolder) holder;

        // The sub-item is found first by section, then by child index within that section's list.
        SpecificationSubItem subItem = sections.get(groupPosition).getList().get(childPosition);

        // The sub-item price is shown only when positive; otherwise it is cleared.
        if (subItem.getPrice() > 0) {
            // For example, a price of 1.5 gives the currency string followed by the formatter's
            // text for 1.5.
            String price = currency + CurrencyFormatter.getInstance().decimalFormat.format(subItem.getPrice());
            specificationItemViewHolder.subPriceText.setText(price);
        } else {
            specificationItemViewHolder.subPriceText.setText("");
        }

        // The name is set in every case, including when the price text is cleared.
        specificationItemViewHolder.subNameText.setText(subItem.getName());

    }

    /**
     * Header holder for a group's name and price views.
     */
    protected class SpecificationSectionViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextViewTitle sectionName;
        CustomFontTextViewTitle sectionPrice;

        public SpecificationSectionViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.tvSectionSpeci);
            sectionPrice = itemView.findViewById(R.id.tvSectionSpeciPrice);
        }
    }

    /**
     * Private, unlike the other holders, so only this adapter can create one.
     */
    private class SpecificationItemViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView subNameText;
        CustomFontTextView subPriceText;

        public SpecificationItemViewHolder(View itemView) {
            super(itemView);
            subNameText = itemView.findViewById(R.id.tvSpecification);
            subPriceText = itemView.findViewById(R.id.tvSubSpeciPrice);

        }
    }


}
