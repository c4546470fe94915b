/*
 * Base fragment that stores its host as a HomeActivity in onCreate for subclasses to use; any
 * other host makes the cast throw.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldedor.HomeActivity;

public abstract class BaseHomeFragment extends Fragment implements View.OnClickListener {

    protected HomeActivity homeActivity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
    }


}
