/*
 * Lets the user choose the app language and toggle three stored preferences: push notification
 * sound, store images and product images. bindViews sets each switch from its saved value, and
 * bindListeners then attaches this activity as the change listener, which writes every toggle
 * straight back to userPrefs. The language row opens a dialog. Picking a different language stores
 * its code and index, flags the change on CurrentBooking and restarts from the splash screen.
 */
package com.veldedor;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.LanguageDialog;
import com.veldedor.models.singleton.CurrentBooking;

public class SettingActivity extends BaseActivity implements CompoundButton
        .OnCheckedChangeListener {
    CustomFontTextView languageView;
    SwitchCompat pushSoundSwitch;
    SwitchCompat storeImageSwitch;
    SwitchCompat productImageSwitch;
    LanguageDialog languageDialog;
    private LinearLayout notificationLayout;

    private void showLanguageDialog() {
        // Only one dialog can be open at a time, so a tap while one is showing is ignored.
        if (languageDialog != null && languageDialog.isShowing())
            return;
        languageDialog = new LanguageDialog(this) {
            @Override
            public void onLanguageSelected(String language, String languageCode) {
                languageView.setText(language);
                // Choosing the current language only updates the label and closes the dialog.
                if (!TextUtils.equals(userPrefs.getLanguageCode(),
                        languageCode)) {
                    userPrefs.putLanguageCode(languageCode);
                    userPrefs.putLanguageIndex(findLanguageIndex(languageCode,
                            currentBooking.getLangs(), false));
                    CurrentBooking.getInstance().setLanguageChanged(true);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // openSplashScreen starts with none of the old screens left.
                    finishAffinity();
                    openSplashScreen();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    /**
     * language_code and language_name are read as parallel arrays: the name at the index of the
     * saved code becomes the label. When no code matches, the label keeps its layout text. Both
     * arrays are recycled after use, as TypedArray requires.
     */
    private void selectCurrentLanguage() {
        final TypedArray languageArray =
                getResources().obtainTypedArray(R.array.language_code);
        final TypedArray languageNameArray =
                getResources().obtainTypedArray(R.array.language_name);
        int length = languageArray.length();
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(
                    userPrefs.getLanguageCode(),
                    languageArray.getString(i))) {
                languageView.setText(languageNameArray.getString(i));
                break;
            }
        }
        languageArray.recycle();
        languageNameArray.recycle();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {
        languageView = findViewById(R.id.tvLanguage);
        pushSoundSwitch = findViewById(R.id.switchPushNotificationSound);
        storeImageSwitch = findViewById(R.id.switchStoreImage);
        productImageSwitch = findViewById(R.id.switchProductImage);
        // The switches are set before bindListeners attaches the listeners, so these initial
        // values are not written back to the preferences.
        pushSoundSwitch.setChecked(userPrefs.isPushNotificationSoundOn());
        storeImageSwitch.setChecked(userPrefs.isLoadStoreImage());
        productImageSwitch.setChecked(userPrefs.isLoadProductImage());
        findViewById(R.id.llLanguage).setOnClickListener(this);
        notificationLayout = findViewById(R.id
                .llNotification);
        // The notification row is hidden from Build.VERSION_CODES.O onward and shown on earlier
        // releases.
        notificationLayout.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.GONE : View
                .VISIBLE);
    }

    protected void bindListeners() {
        pushSoundSwitch.setOnCheckedChangeListener(this);
        storeImageSwitch.setOnCheckedChangeListener(this);
        productImageSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each switch writes only its own preference. Any other id matches no case and changes
     * nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.switchPushNotificationSound:
                userPrefs.putPushNotificationSoundOn(isChecked);
                break;
            case R.id.switchStoreImage:
                userPrefs.putLoadStoreImage(isChecked);
                break;
            case R.id.switchProductImage:
                userPrefs.putLoadProductImage(isChecked);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLanguage:
                showLanguageDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_settings));
        bindViews();
        bindListeners();
        selectCurrentLanguage();
    }
}
