package com.veldedor;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daba.users.R;
import com.google.android.material.tabs.TabLayout;
import com.veldedor.fragment.LoginFragment;
import com.veldedor.fragment.RegisterFragment;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.LocationHelper;

import social.SocialSignIn;

/**
 * Log in and register, one tab each. Started plainly it opens Home after success; started for a
 * result it returns RESULT_OK to the screen that asked.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG_LOGIN = "LOGIN";
    private static final String TAG_REGISTER = "REGISTER";

    /**
     * Last known location, for the register screen's country.
     */
    public LocationHelper locationHelper;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        locationHelper = new LocationHelper(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(TAG_LOGIN);
        registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag(TAG_REGISTER);
        TabLayout tabLayout = findViewById(R.id.tabLogin);
        // After a recreation both fragments come back under their tags, so new ones are added only
        // on a fresh start.
        if (loginFragment == null || registerFragment == null) {
            loginFragment = new LoginFragment();
            registerFragment = new RegisterFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.flLoginContainer, loginFragment, TAG_LOGIN)
                    .add(R.id.flLoginContainer, registerFragment, TAG_REGISTER)
                    .hide(registerFragment)
                    .commit();
        } else if (!registerFragment.isHidden()) {
            // recreated while the register screen was showing
            tabLayout.selectTab(tabLayout.getTabAt(1));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows the login (0) or register (1) screen; the errors of both are cleared on the switch.
     */
    private void showTab(int position) {
        Fragment shown = position == 0 ? loginFragment : registerFragment;
        Fragment hidden = position == 0 ? registerFragment : loginFragment;
        // Both screens are cleared whichever one is shown, so no error message is left behind on
        // the hidden screen.
        loginFragment.clearErrors();
        registerFragment.clearErrors();
        AppUtils.hideKeyboard(this);
        // Hide and show go in one transaction, so the container never shows both screens or
        // neither.
        getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
    }

    public void initFBLogin(View view) {
        initSocialButton(view, R.id.btnFacebookLogin, SocialSignIn.FACEBOOK);
    }

    public void initGoogleLogin(View view) {
        initSocialButton(view, R.id.btnGoogleLogin, SocialSignIn.GOOGLE);
    }

    public void initTwitterLogin(View view) {
        initSocialButton(view, R.id.btnTwitterLogin, SocialSignIn.TWITTER);
    }

    /**
     * The provider's account logs in from the login screen, and fills the register screen (the
     * user completes and sends it) from there. A cancelled sign-in changes nothing.
     */
    private void initSocialButton(final View screen, int buttonId, final String provider) {
        screen.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialSignIn.signIn(provider, new SocialSignIn.Callback() {
                    @Override
                    public void onSignedIn(SocialSignIn.Identity identity) {
                        // The screen whose button was tapped is told apart by its view. Any view
                        // other than the login fragment's is treated as the register screen.
                        if (screen == loginFragment.getView()) {
                            loginFragment.login(identity.getId());
                        } else {
                            registerFragment.prefillSocialData(identity.getEmail(), identity.getId(),
                                    identity.getFirstName(), identity.getLastName(), identity.getPhotoUri());
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
            }
        });
    }

    /**
     * Which codes registration must verify, from the settings: 0 none, 1 phone, 2 email, 3 both.
     */
    public int getOtpVerificationType() {
        // For example, phone and email both required gives 3, and only email gives 2.
        boolean phone = userPrefs.isPhoneVerificationRequired();
        boolean email = userPrefs.isEmailVerificationRequired();
        if (phone && email) {
            return 3;
        } else if (phone) {
            return 1;
        } else if (email) {
            return 2;
        }
        return 0;
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }
}
