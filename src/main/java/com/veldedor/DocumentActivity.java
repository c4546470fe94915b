/*
 * Fetches the user's document list once when the screen opens and shows it, with a progress dialog
 * over the request and an empty view for an empty result.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.DocumentAdapter;
import com.veldedor.models.responsemodels.DocumentsResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's documents as the server keeps them: name, id number, expiry date, mandatory mark and
 * image.
 */
public class DocumentActivity extends BaseActivity {

    private RecyclerView documentList;
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_documents));
        documentList = findViewById(R.id.rcvDocument);
        emptyView = findViewById(R.id.ivEmpty);
        loadDocuments();
    }

    private void loadDocuments() {
        AppUtils.showProgressDialog(this, false);
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getDocumentList(ApiClient.jsonObjectToRequestBody(getUserJson()))
                .enqueue(new Callback<DocumentsResponse>() {
                    @Override
                    public void onResponse(Call<DocumentsResponse> call, Response<DocumentsResponse> response) {
                        if (apiManager.isSuccessful(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // A new adapter is built for each successful load; the empty view
                                // follows the size of the returned list and is left unchanged
                                // after an error reply.
                                documentList.setAdapter(new DocumentAdapter(response.body().getDocuments()));
                                emptyView.setVisibility(response.body().getDocuments().isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                // An error reply only shows the message for its error code;
                                // nothing is retried.
                                AppUtils.showErrorCode(response.body().getErrorCode(), DocumentActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DocumentsResponse> call, Throwable t) {
                        // A network failure is logged and the dialog closed; the list stays as it
                        // was.
                        Logger.logThrowable(DocumentActivity.class.getName(), t);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
