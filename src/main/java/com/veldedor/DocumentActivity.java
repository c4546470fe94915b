package com.veldedor;

import android.view.View;

public class DocumentActivity extends BaseActivity {

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
