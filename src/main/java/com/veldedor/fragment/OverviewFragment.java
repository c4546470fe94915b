/*
 * Fills the overview tab from the Store in the public store field of the host, and the cast makes
 * it work only inside ReviewActivity. The rating shows as the rate and the count, for example 4.5
 * (12). The phone shows as the country code, a space, then the number.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.ReviewActivity;
import com.veldedor.adapter.StoreTimeAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Store;

/**
 * The overview tab of ReviewActivity: the store's rating, address, phone, e-mail and opening
 * hours.
 */
public class OverviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds it.
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ReviewActivity reads its store extra in onCreate, before the pager attaches this tab
        Store store = ((ReviewActivity) getActivity()).store;
        // Without a store, every field keeps the layout's text and the hours list stays empty with
        // no adapter.
        if (store == null) {
            return;
        }
        ((CustomFontTextViewTitle) view.findViewById(R.id.tvOverviewStoreName)).setText(store.getName());
        ((CustomFontTextView) view.findViewById(R.id.tvOverviewRate)).setText(store.getRate() + " (" + store.getRateCount() + ")");
        ((CustomFontTextView) view.findViewById(R.id.tvOverviewAddress)).setText(store.getAddress());
        ((CustomFontTextView) view.findViewById(R.id.tvOverviewPhone)).setText(store.getCountryPhoneCode() + " " + store.getPhone());
        ((CustomFontTextView) view.findViewById(R.id.tvOverviewEmail)).setText(store.getEmail());
        RecyclerView storeTimeList = view.findViewById(R.id.rcvOverviewStoreTime);
        storeTimeList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row of the hours list comes from the store's time entries, which are handed to
        // StoreTimeAdapter.
        storeTimeList.setAdapter(new StoreTimeAdapter(store.getStoreTime()));
    }
}
