/*
 * Loads the current user's wallet transactions from the server, sorts them newest first and lists
 * them; tapping a row opens WalletDetailActivity with that transaction. setupRecyclerView must run
 * before fetchWalletHistory, because the response callback clears and refills walletHistoryList
 * and notifies walletAdapter. The list is shared with the adapter and only changed in place, so
 * click positions index the same entries the adapter shows.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.WalletHistoryAdapter;
import com.veldedor.models.datamodels.WalletHistory;
import com.veldedor.models.responsemodels.WalletHistoryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.ui.RecyclerItemClickListener;
import com.veldedor.ui.RecyclerItemListener;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryActivity extends BaseActivity {
    public static final String TAG = WalletHistoryActivity.class.getName();

    private RecyclerView walletRecyclerView;
    private ArrayList<WalletHistory> walletHistoryList;
    private WalletHistoryAdapter walletAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_wallet_history));
        bindViews();
        setupListeners();
        setupRecyclerView();
        fetchWalletHistory();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {
        walletRecyclerView = findViewById(R.id.rcvWalletData);
    }

    protected void setupListeners() {

    }

    @Override
    public void onClick(View v) {

    }
/**
 * Sort comparator for createdAt strings. Each string is parsed with apiDateFormat and reformatted
 * with compareFormat, and the keys are compared as strings with the arguments swapped, so a later
 * date sorts before an earlier one. If either date fails to parse, the exception is logged and the
 * pair counts as equal.
 */
private int compareCreatedAt(String dateOne,String dateTwo){
    try {
        SimpleDateFormat dateFormat=apiManager.apiDateFormat;
        SimpleDateFormat dateFormatForSorting=apiManager.compareFormat;
            String dateTwoKey = dateFormatForSorting.format(dateFormat.parse(dateTwo));
            String dateOneKey = dateFormatForSorting.format(dateFormat.parse(dateOne));
        // Example: when dateOne's key sorts after dateTwo's, the result is negative and the first
        // entry is placed ahead of the second.
        return  dateTwoKey.compareTo(dateOneKey);
    } catch (ParseException e) {
        Logger.logException(WalletHistoryResponse.class.getName(),e);
        return 0;
    }

}

    private void fetchWalletHistory() {
        // The progress dialog is dismissed in both the response and the failure callback.
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {

            // The stored server token and user id identify the account whose history is requested.
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("id", userPrefs.getUserId());
            jsonObject.put("type", 7);
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getWalletHistory(ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new retrofit2.Callback<WalletHistoryResponse>() {
            @Override
            public void onResponse(retrofit2.Call<WalletHistoryResponse> call, retrofit2.Response<WalletHistoryResponse> response) {
                Logger.log("WALLET_HISTORY", ApiClient.toJson(response.body()));
                AppUtils.dismissProgressDialog();
                // apiManager.isSuccessful gates the response first, then the body's own success
                // flag is checked. A false flag shows the server's error code and leaves the
                // previous list unchanged.
                if (apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // clear and addAll keep the same list object the adapter holds; assigning
                        // a new list would leave the adapter showing the old entries.
                        walletHistoryList.clear();
                        walletHistoryList.addAll(response.body().getWalletHistory());
                        Collections.sort(walletHistoryList, new Comparator<WalletHistory>() {
                            @Override
                            public int compare(WalletHistory o1, WalletHistory o2) {
                                return compareCreatedAt(o1.getCreatedAt(), o2.getCreatedAt());
                            }
                        });

                        walletAdapter.notifyDataSetChanged();

                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), WalletHistoryActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<WalletHistoryResponse> call, Throwable t) {

                Logger.logThrowable(TAG, t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    private void openWalletDetail(WalletHistory walletHistory) {
        Intent intent = new Intent(this, WalletDetailActivity.class);
        // The "bundle" key must match the one WalletDetailActivity reads.
        intent.putExtra("bundle", walletHistory);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setupRecyclerView() {
        walletHistoryList = new ArrayList<>();
        walletRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        walletAdapter = new WalletHistoryAdapter(this, walletHistoryList);
        walletRecyclerView.setAdapter(walletAdapter);
        walletRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, walletRecyclerView,
                new RecyclerItemListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes walletHistoryList directly, which holds because the
                        // adapter renders that same list.
                        openWalletDetail(walletHistoryList.get(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }
        ));
    }
}
