/*
 * Binds a list of Documents into item_document rows. Each row shows the document name, an optional
 * ID-number line, an optional expiry-date line, a mandatory marker and an image loaded through
 * GlideHelper. Flags on the document's details object decide which optional views appear. Each
 * view's visibility is set on every bind, so a reused holder never keeps another document's state.
 * The Context for strings and drawables is captured in onCreateViewHolder, so binding depends on a
 * holder having been created first. Date parsing and display use the shared CurrencyFormatter
 * instance.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Documents;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private List<Documents> documents;
    private CurrencyFormatter parser;
    /**
     * Taken from the parent in onCreateViewHolder and null until then; every resource and Glide
     * call in binding reads it.
     */
    private Context context;

    public DocumentAdapter(List<Documents> documents) {
        this.documents = documents;
        this.parser = CurrencyFormatter.getInstance();
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        Documents doc = documents.get(position);
        // With the unique-code flag set, the line is the ID label, a space and the code. An empty
        // or null code leaves just the label rather than a trailing space.
        if (doc.getDocumentDetails().isIsUniqueCode()) {
            holder.idNumberView.setVisibility(View.VISIBLE);

            String idNumber = context.getResources().getString(R.string.text_id_number);
            if (!TextUtils.isEmpty(doc.getUniqueCode())) {
                idNumber += " " + doc.getUniqueCode();
            }
            holder.idNumberView.setText(idNumber);
        } else {
            holder.idNumberView.setVisibility(View.GONE);
        }
        if (doc.getDocumentDetails().isIsExpiredDate()) {
            String expDate = context.getResources().getString(R.string.text_expire_date);
            holder.expireDateView.setVisibility(View.VISIBLE);
            // On a parse failure the bare label is shown, as for an empty date.
            try {
                if (!TextUtils.isEmpty(doc.getExpiredDate())) {
                    // The raw string is parsed with the API pattern and re-rendered with the
                    // display pattern. Text that does not fit the API pattern throws and lands in
                    // the catch below.
                    Date date = parser.apiDateFormat.parse(doc.getExpiredDate());
                    expDate += " " + parser.dateFormat.format(date);
                }
                holder.expireDateView.setText(expDate);
            } catch (ParseException e) {
                Logger.logException(DocumentAdapter.class.getName(), e);
                holder.expireDateView.setText(expDate);
            }
        } else {
            holder.expireDateView.setVisibility(View.GONE);
        }


        // optionView is the mandatory marker and is shown only when the details flag says the
        // document is mandatory.
        if (doc.getDocumentDetails().isIsMandatory()) {
            holder.optionView.setVisibility(View.VISIBLE);
        } else {
            holder.optionView.setVisibility(View.GONE);
        }

        holder.titleView.setText(doc.getDocumentDetails().getDocumentName());

        // The same uploading drawable is used while loading and after a failed load, so a row
        // never shows an empty image slot.
        GlideHelper.with(context)
                .load("https://server.example/" + doc.getImageUrl())
                .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.uploading, null))
                .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.uploading, null))
                .into(holder.imageView);
    }

    @Override
    public DocumentAdapter.DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for later binds; any holder's parent gives a usable Context, so overwriting it on
        // each creation is harmless.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    protected class DocumentViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView titleView, idNumberView, expireDateView, optionView;
        ImageView imageView;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            optionView = itemView.findViewById(R.id.tvOption);
            titleView = itemView.findViewById(R.id.tvDocumentTittle);
            idNumberView = itemView.findViewById(R.id.tvIdNumber);
            expireDateView = itemView.findViewById(R.id.tvExpireDate);
            imageView = itemView.findViewById(R.id.ivDocumentImage);

        }
    }
}
