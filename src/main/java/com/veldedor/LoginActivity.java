package com.veldedor;

import android.view.View;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
