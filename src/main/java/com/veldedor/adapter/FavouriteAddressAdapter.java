/*
 * Lists saved addresses, each row showing an optional title, the address text and a divider. Taps
 * go to two abstract hooks that a subclass supplies: onAddressClicked for the row and
 * onDeleteAddress for the delete button. The list arrives later through setAddresses, so until
 * then the adapter reports zero rows. A delete tap only reports the entity. The list changes only
 * when removeAddress is called. The readOnly flag, fixed at construction, makes every holder hide
 * and disable its delete button.
 */
package com.veldedor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.persistentroomdata.address.AddressEntity;

import java.util.List;

public abstract class FavouriteAddressAdapter extends RecyclerView.Adapter<FavouriteAddressAdapter.AddressViewHolder> {

    private List<AddressEntity> addresses;
    /**
     * Read in each holder's constructor, so it applies to every row and cannot change after
     * construction.
     */
    private boolean readOnly;

    public FavouriteAddressAdapter(boolean readOnly) {
        this.readOnly = readOnly;
    }


    @Override
    public int getItemCount() {
        // Null before setAddresses is first called, which yields an empty list rather than an
        // exception.
        return addresses == null ? 0 : addresses.size();
    }

    public abstract void onDeleteAddress(AddressEntity address);

    public abstract void onAddressClicked(AddressEntity address);

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        AddressEntity address = addresses.get(position);
        holder.addressView.setText(address.getAddress());
        holder.titleView.setText(address.getAddressTitle());
        // A row without a title collapses that line instead of leaving a blank gap.
        holder.titleView.setVisibility(TextUtils.isEmpty(address.getAddressTitle()) ? View.GONE : View.VISIBLE);
        // Only the last row hides its divider: with 3 addresses, rows 0 and 1 show it and row 2
        // hides it.
        holder.divider.setVisibility(getItemCount() - 1 != position ? View.VISIBLE : View.GONE);
    }


    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_address, parent, false);
        return new AddressViewHolder(view);
    }

    protected class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;
        private TextView titleView;
        private View divider;

        public AddressViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvAddressTitle);
            addressView = itemView.findViewById(R.id.tvAddress);
            TextView btnDeleteAddress = itemView.findViewById(R.id.btnDeleteAddress);
            btnDeleteAddress.setOnClickListener(this::onDeleteClick);
            divider = itemView.findViewById(R.id.div);
            itemView.setOnClickListener(this::onItemClick);
            if (readOnly) {
                btnDeleteAddress.setVisibility(View.GONE);
                btnDeleteAddress.setClickable(false);
            } else {
                btnDeleteAddress.setVisibility(View.VISIBLE);
                btnDeleteAddress.setClickable(true);

            }
        }

        private void onDeleteClick(View deleteAddressView) {
            // getAdapterPosition is -1 during pending layout changes; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The entity is passed rather than its index, so the subclass can hand the same object
            // back to removeAddress.
            onDeleteAddress(addresses.get(getAdapterPosition()));
        }


        private void onItemClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            onAddressClicked(addresses.get(getAdapterPosition()));
        }
    }

    /**
     * Removes the first element equal to the entity and rebinds every row, so the divider moves
     * onto the new last row. Before setAddresses it does nothing.
     */
    public void removeAddress(AddressEntity address) {
        if (addresses != null) {
            addresses.remove(address);
            notifyDataSetChanged();
        }
    }


    /**
     * The caller's list is kept by reference. Later changes made by the caller appear only after
     * another notify call.
     */
    public void setAddresses(List<AddressEntity> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }
}
