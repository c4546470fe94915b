package com.veldedor;

import android.view.View;

public class CartActivity extends BaseActivity {

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
