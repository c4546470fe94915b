/*
 * Renders invoice lines as title, subtitle and price rows, styling each by comparing its title
 * with localized string resources. Rows titled as total item cost, total service cost or tip get
 * one style, and a promo row gets another. Every branch sets both colours and the caps flag,
 * because holders are reused and would otherwise keep a previous row's style. The Context for
 * these lookups comes from the parent in onCreateViewHolder.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Invoice;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    /**
     * Held by reference. Each bind re-reads the element at the position, so edits to it appear
     * after a notify.
     */
    private ArrayList<Invoice> invoices;
    private Context context;

    public InvoiceAdapter(final ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {

        holder.titleView.setText(invoices.get(position).getTitle());
        holder.subTitleView.setText(invoices.get(position).getSubTitle());
        holder.priceView.setText(invoices.get(position).getPrice());

        // Totals and tip get heading colour and caps, promo the added colour and caps; other rows
        // get the plain text colour.
        if (TextUtils.equals(context.getResources().getString(R.string.text_total_item_cost), invoices.get(position).getTitle())
                || TextUtils.equals(context.getResources().getString(R.string.text_total_service_cost), invoices.get(position).getTitle())
                || TextUtils.equals(context.getResources().getString(R.string.text_tip_amount), invoices.get(position).getTitle())) {
            holder.priceView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            holder.titleView.setAllCaps(true);
        } else if (TextUtils.equals(context.getResources().getString(R.string.text_promo), invoices.get(position).getTitle())) {
            holder.priceView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_added, null));
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_added, null));
            holder.titleView.setAllCaps(true);
        } else {
            // This reset is needed: a holder last bound to a total or promo row would otherwise
            // keep that colour and all-caps title.
            holder.priceView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
            holder.titleView.setAllCaps(false);
        }
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here for the resource lookups in binding, which always follow the creation of
        // at least one holder.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invoice_row_item, parent, false);
        return new InvoiceViewHolder(view);
    }

    /**
     * Caches the three text views so binding does no view lookups.
     */
    protected class InvoiceViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView priceView, titleView, subTitleView;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.tvInvoicePrice);
            titleView = itemView.findViewById(R.id.tvInvoiceTitle);
            subTitleView = itemView.findViewById(R.id.tvSubInvoiceTitle);
        }
    }
}
