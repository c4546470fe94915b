/*
 * Shows the user menu inside the home activity as a RecyclerView. The position of a tapped row, 0
 * to 10, picks what happens: a destination screen, the payments screen, the documents screen, a
 * logout confirmation or an external app. Screens opened by this fragment's own methods slide in
 * from the right. On creation it clears the home title's click handler and the third right icon,
 * and shows the app version. Each start selects the user item in the bottom navigation, and each
 * resume sets the title.
 */
package com.veldedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.FavouriteAddressActivity;
import com.veldedor.FavouriteStoreActivity;
import com.veldedor.HelpActivity;
import com.veldedor.NotificationActivity;
import com.veldedor.PaymentActivity;
import com.veldedor.ProfileActivity;
import com.veldedor.ReferralShareActivity;
import com.veldedor.SettingActivity;
import com.veldedor.adapter.UserMenuAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.ui.RecyclerItemClickListener;
import com.veldedor.ui.RecyclerItemListener;
import com.veldedor.utils.Logger;

public class UserMenuFragment extends BaseHomeFragment {

    private RecyclerView menuRecyclerView;
    /**
     * Kept so that a second tap while the dialog is showing does not open another one.
     */
    private ConfirmDialog logoutDialog;
    private CustomFontTextView versionText;

    private void launchExternalApp(Context context, String packageName){
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    private void openFavouriteStores() {
        startActivity(new Intent(homeActivity, FavouriteStoreActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openFavouriteAddresses() {
        startActivity(new Intent(homeActivity, FavouriteAddressActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openHelp() {
        startActivity(new Intent(homeActivity, HelpActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openNotifications() {
        startActivity(new Intent(homeActivity, NotificationActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The PAYMENT_ACTIVITY extra carries isSelectPayment; the menu passes false.
     */
    private void openPayments(boolean isSelectPayment) {
        Intent intent = new Intent(homeActivity, PaymentActivity.class);
        intent.putExtra("PAYMENT_ACTIVITY", isSelectPayment);
        startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        startActivity(new Intent(homeActivity, ProfileActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openReferrals() {
        startActivity(new Intent(homeActivity, ReferralShareActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        startActivity(new Intent(homeActivity, SettingActivity.class));
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Menu actions are tied to row positions, not to item ids, so the switch must keep the same
     * order as the rows UserMenuAdapter shows. A position outside 0 to 10 does nothing.
     */
    private void setupMenu() {
        UserMenuAdapter adapter = new UserMenuAdapter(homeActivity);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(homeActivity));
        menuRecyclerView.setAdapter(adapter);
        menuRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(homeActivity, menuRecyclerView, new RecyclerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.log("POSITION", position + "");
                switch (position) {
                    case 0:
                        openProfile();
                        break;
                    case 1:
                        openPayments(false);
                        break;
                    case 2:
                        homeActivity.openDocuments(false);
                        break;
                    case 3:
                        openReferrals();
                        break;
                    case 4:
                        openSettings();
                        break;
                    case 5:
                        openFavouriteStores();
                        break;
                    case 6:
                        openFavouriteAddresses();
                        break;
                    case 7:
                        openNotifications();
                        break;
                    case 8:
                        openHelp();
                        break;
                    case 9:
                        showLogoutDialog();
                        break;
                    case 10:
                        // Opens a fixed external package, or its store page when that package
                        // cannot be launched.
                        launchExternalApp(homeActivity, "com.elluminati.eber");
                        break;
                }
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * On OK, logOut runs before the dialog is dismissed; cancel only dismisses it.
     */
    private void showLogoutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }
        logoutDialog = new ConfirmDialog(homeActivity, homeActivity.getResources().getString(R.string.text_log_out), homeActivity.getResources().getString(R.string.msg_are_you_sure), homeActivity.getResources().getString(R.string.text_cancel), homeActivity.getResources().getString(R.string.text_ok)) {
            @Override
            public void onClickRightButton() {
                homeActivity.logOut();
                dismiss();
            }

            @Override
            public void onClickLeftButton() {
                dismiss();
            }
        };
        logoutDialog.show();
    }

    /**
     * Joins the version label and the version name with a single space.
     */
    private void showAppVersion() {
        versionText.setText(homeActivity.getResources().getString(R.string.text_app_version) + " " + homeActivity.getAppVersionName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        menuRecyclerView = view.findViewById(R.id.rcvUserMenu);
        versionText = view.findViewById(R.id.tvAppVersion);
        return view;
    }

    /**
     * Clears the title's click handler and the third right icon's listener. setRightIcon3 is given
     * a drawable that the next line replaces with null, so no icon is shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity.titleView.setOnClickListener(null);
        homeActivity.setRightIcon3(R.drawable.ic_location_on_black_24dp, null);
        homeActivity.rightIcon3.setImageDrawable(null);
        setupMenu();
        showAppVersion();

    }


    /**
     * The title is set again on every resume, not once at creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        homeActivity.setTitle(homeActivity.getResources().getString(R.string.text_user));
    }


    /**
     * Selects the user item in the bottom navigation each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        homeActivity.selectBottomNavItem(R.id.action_user);

    }



    /**
     * Overrides the base click callback with no action; menu taps are handled by the item touch
     * listener instead.
     */
    @Override
    public void onClick(View view) {

    }
}
