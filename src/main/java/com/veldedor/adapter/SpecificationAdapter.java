/*
 * Lists a product's specification groups as sections, each with a header and one row per option.
 * Groups of type 1 show radio buttons whose clicks mark the option selected and pass the group,
 * child and adapter positions to ProductSpecificationActivity.selectSpecificationItem. Groups of
 * type 2 show checkboxes whose clicks run isSelectionAllowed against the group's range, maxRange
 * and selected count. Each checkbox click then updates that count and the option's flag and asks
 * the activity to update the total. Option prices above zero are shown with the product's
 * currency.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.ProductSpecificationActivity;
import com.veldedor.component.CustomFontCheckBox;
import com.veldedor.component.CustomFontRadioButton;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.SpecificationSubItem;
import com.veldedor.models.datamodels.Specifications;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ExpandableRecyclerAdapter;

import java.util.ArrayList;

/**
 * this is an adapter class created to manage the specifications in the product page.
 */

public class SpecificationAdapter extends ExpandableRecyclerAdapter<RecyclerView.ViewHolder> {


    private ArrayList<Specifications> specifications;
    private ProductSpecificationActivity activity;
    /**
     * Supplies the decimal format used for option prices.
     */
    private CurrencyFormatter priceFormatter;

    /**
     * Constructor
     */
    public SpecificationAdapter(ProductSpecificationActivity activity, ArrayList<Specifications> specifications) {
        this.activity = activity;
        this.specifications = specifications;
        this.priceFormatter = CurrencyFormatter.getInstance();
    }

    /**
     * Returns the state the clicked option should end in, not just whether a pick is allowed. With
     * range and maxRange both 0, the option simply toggles. When maxRange is set or the count
     * exceeds range, a negative range or a count above maxRange keeps the current state. Otherwise
     * a selected option is cleared, and an unselected one is picked only while the count is below
     * maxRange: range 1, maxRange 3 and count 2 give true, while count 3 gives false. With
     * maxRange 0 and count at most range, range is the limit: range 2 with count 2 gives false.
     */
    private boolean isSelectionAllowed(int range, int maxRange, int selectedCount, boolean previouslySelected) {
        if (range == 0 && maxRange == 0) {
            // means unlimited selection option is on for user.
            return !previouslySelected;
        } else if (selectedCount > range || maxRange != 0) {
            if (range < 0 || selectedCount > maxRange) {
                return previouslySelected;
            } else {
                return !previouslySelected && maxRange != selectedCount;
            }
        } else {
            return !previouslySelected && !(range == selectedCount);
        }
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // Rows per section equal the option count of that group.
        return specifications.get(groupPosition).getList().size();
    }

    @Override
    public int getSectionCount() {
        return specifications.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 and -2 are the item and header types; any other type returns no holder.
        switch (viewType) {
            // case for item view type
            case -1: {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specification_item, parent, false));
            }

            // case for header view type
            case -2: {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specification_header, parent, false));
            }

            default: {
                return null;
            }

        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.nameView.setText(specifications.get(groupPosition).getName());
        Specifications specifications = this.specifications.get(groupPosition);
        // The required label appears only for groups flagged required.
        headerViewHolder.requiredView.setVisibility(specifications.isRequired() ? View.VISIBLE : View.GONE);
        headerViewHolder.chooseUpToView.setText(specifications.getChooseMessage());
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        Specifications specifications = this.specifications.get(groupPosition);
        SpecificationSubItem subItem = specifications.getList().get(childPosition);

        // dynamic set the price, if price is more than 0
        if (subItem.getPrice() > 0) {
            // The price text is the currency string followed directly by the formatted amount,
            // with no space between.
            String priceText = activity.productItem.getCurrency() + priceFormatter.decimalFormat.format(subItem.getPrice());
            itemViewHolder.priceView.setText(priceText);
            itemViewHolder.priceView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.priceView.setVisibility(View.GONE);
        }
        itemViewHolder.descriptionView.setText(subItem.getName());

        // check for the view type whether is single selection or multiple selection.
        switch (this.specifications.get(groupPosition).getType()) {
            // The checked state is re-read from the model on each bind; this click sets only the
            // clicked option's flag here before calling the activity.
            case 1: {
                itemViewHolder.radioButton.setVisibility(View.VISIBLE);
                itemViewHolder.checkBox.setVisibility(View.GONE);
                itemViewHolder.radioButton.setChecked(subItem.isIsDefaultSelected());
                itemViewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subItem.setIsDefaultSelected(true);
                        activity.selectSpecificationItem(groupPosition, childPosition, position);
                    }
                });
                break;
            }
            case 2: {
                itemViewHolder.radioButton.setVisibility(View.GONE);
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                itemViewHolder.checkBox.setChecked(subItem.isIsDefaultSelected());
                itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call the function to check if the selection is allowed
                        boolean isSelectionAllowed = isSelectionAllowed(specifications.getRange(),
                                specifications.getMaxRange(), specifications.getSelectedCount(),
                                subItem.isIsDefaultSelected());
                        //Check if the user is trying to select an item
                        if (!subItem.isIsDefaultSelected() && isSelectionAllowed) {
                            // The count rises only when an unselected option becomes selected and
                            // falls only when a selected one is cleared; an unchanged option
                            // leaves it as it is.
                            specifications.setSelectedCount(specifications.getSelectedCount() + 1);
                        }
                        //Check if the user is trying to de-select an item
                        else if (subItem.isIsDefaultSelected() && !isSelectionAllowed) {
                            specifications.setSelectedCount(specifications.getSelectedCount() - 1);
                        }
                        //Update the model and the adapter checkbox
                        subItem.setIsDefaultSelected(isSelectionAllowed);
                        // The checkbox has already toggled itself on click, so it is forced to the
                        // computed state, which undoes a refused pick.
                        itemViewHolder.checkBox.setChecked(isSelectionAllowed);
                        //notify the activity about the changed selection
                        activity.updateTotal();
                    }
                });
                break;
            }
            // Types other than 1 and 2 leave both controls as the layout or a recycled row last
            // set them.
            default: {
                break;
            }
        }
    }

    /**
     * this class creates an item view holder.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both controls exist in every row; binding shows the one that matches the group type.
         */
        CustomFontRadioButton radioButton;
        CustomFontCheckBox checkBox;
        CustomFontTextView descriptionView, priceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rbSingleSpecification);
            checkBox = itemView.findViewById(R.id.rbMultipleSpecification);
            descriptionView = itemView.findViewById(R.id.tvSpecificationItemDescription);
            priceView = itemView.findViewById(R.id.tvSpecificationItemPrice);
        }
    }

    /**
     * this class creates an header view holder.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextViewTitle nameView;
        CustomFontTextView requiredView;
        CustomFontTextView chooseUpToView;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            nameView = headerView.findViewById(R.id.tvSpecificationName);
            requiredView = headerView.findViewById(R.id.tvRequired);
            headerView.findViewById(R.id.divProductSpecification);
            chooseUpToView = headerView.findViewById(R.id.tvChooseUpTo);
        }
    }
}
