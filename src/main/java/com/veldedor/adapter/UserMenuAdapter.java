/*
 * Builds the user menu from two parallel resource arrays, titles and icons, with one row per
 * title. Each bind sets the icon and title at that position. It collapses the last row when that
 * row is the book-taxi entry and the app's package name differs from one fixed value.
 */
package com.veldedor.adapter;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.HomeActivity;
import com.veldedor.component.CustomFontTextView;

public class UserMenuAdapter extends RecyclerView.Adapter<UserMenuAdapter.UserMenuViewHolder> {

    private TypedArray icons;
    private TypedArray titles;
    private HomeActivity activity;

    public UserMenuAdapter(HomeActivity homeActivity) {
        // The titles array sets the row count, so the icons array needs at least as many entries.
        titles = homeActivity.getResources().obtainTypedArray(R.array.user_menu_item);
        icons = homeActivity.getResources().obtainTypedArray(R.array.user_menu_icons);
        activity = homeActivity;
    }

    @Override
    public int getItemCount() {
        return titles.length();
    }
    @Override
    public long getItemId(int position) {
        // Returns the same id for every row.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull UserMenuViewHolder holder, int position) {
        // Falls back to resource id 0 when the entry isn't a resource.
        holder.iconView.setImageResource(icons.getResourceId(position, 0));
        holder.titleView.setText(titles.getString(position));
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The book-taxi entry, when last, is only shown for one specific app package
        if (titles.length() - 1 == position && TextUtils.equals(titles.getString(position),activity.getResources().getString(R.string.text_book_taxi))
                && !TextUtils.equals(activity.getPackageName(),"com.elluminati.veldedor")) {
            // Height 0 together with GONE removes the row's space in the list, not just its
            // content.
            params.height = 0;
            holder.itemView.setVisibility(View.GONE);

        } else {
            // Holders are reused, so a holder collapsed for the hidden row must be restored when
            // it shows another entry.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setVisibility(View.VISIBLE);
        }

        // Set again so the view picks up the changed height.
        holder.itemView.setLayoutParams(params);
    }

    @NonNull
    @Override
    public UserMenuAdapter.UserMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_menu, parent, false);
        return new UserMenuAdapter.UserMenuViewHolder(view);
    }

    protected class UserMenuViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView titleView;
        ImageView iconView;

        public UserMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvUserItemTitle);
            iconView = itemView.findViewById(R.id.ivUserItemIcon);
        }
    }
}
