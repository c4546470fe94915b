/*
 * Presents courier vehicles as a single-choice list. The first vehicle is preselected at
 * construction, a tap moves the selection, and the subclass is told through onVehicleSelected.
 * Selection is kept both in the selectedVehicle field and in each Vehicle's selected flag, which
 * binding reads to show the marker. A tap clears every flag before setting one, so afterwards only
 * the tapped vehicle is flagged. getSelectedVehicle returns null if the list was null or empty.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.models.datamodels.Vehicle;
import com.veldedor.utils.GlideHelper;

import java.util.ArrayList;

public abstract class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {
    private ArrayList<Vehicle> vehicles;
    private Context context;
    /**
     * Null only when construction received no vehicles; otherwise it always refers to the flagged
     * vehicle.
     */
    private Vehicle selectedVehicle;

    public VehicleAdapter(ArrayList<Vehicle> vehicles) {
        this.vehicles = vehicles;
        // The preselection writes into the caller's Vehicle objects, so a flag already set on
        // another vehicle is left untouched here.
        if (vehicles != null && !vehicles.isEmpty()) {

            // select 1st vehicle
            selectedVehicle = vehicles.get(0);
            vehicles.get(0).setSelected(true);
        }

    }

    @Override
    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    public Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {

        Vehicle vehicle = vehicles.get(position);
        holder.selectView.setVisibility(vehicle.isSelected() ? View.VISIBLE : View.GONE);
        // Images are requested at a fixed 200 by 200 size with no placeholder, so a reused row can
        // show the old image until the load finishes.
        GlideHelper.with(context)
                .load("https://server.example/" + vehicle.getImageUrl())
                .override(200, 200)
                .into(holder.imageView);
        holder.nameView.setText(vehicle.getVehicleName());
    }

    @Override
    public VehicleAdapter.VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_courier_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    protected class VehicleViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;
        View selectView;

        public VehicleViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvVehicleName);
            imageView = itemView.findViewById(R.id.ivVehicleImage);
            selectView = itemView.findViewById(R.id.viewSelect);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while a layout change is pending has no position and is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    for (Vehicle vehicle : vehicles) {
                        vehicle.setSelected(false);
                    }
                    vehicles.get(getAdapterPosition()).setSelected(true);
                    selectedVehicle = vehicles.get(getAdapterPosition());
                    onVehicleSelected(selectedVehicle);
                    // A full rebind is needed because the previously selected row, wherever it is,
                    // must also hide its marker.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called after the flags and selectedVehicle are updated but before the redraw, so the
     * subclass sees the new selection.
     */
    public abstract void onVehicleSelected(Vehicle selectedVehicle);
}
