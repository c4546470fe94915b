/*
 * Base fragment that, from onCreate on, gives subclasses their host as a HistoryDetailActivity;
 * any other host activity makes the cast throw.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldedor.HistoryDetailActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected HistoryDetailActivity historyActivity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyActivity = (HistoryDetailActivity) getActivity();
    }


}
