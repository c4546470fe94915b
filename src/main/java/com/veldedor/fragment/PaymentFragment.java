/*
 * Base fragment for payment screens: onCreate caches the host as a PaymentActivity for subclasses
 * to use, and any other host makes the cast throw.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldedor.PaymentActivity;

public abstract class PaymentFragment extends Fragment implements View.OnClickListener {

	protected PaymentActivity paymentActivity;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentActivity = (PaymentActivity) getActivity();
	}

}
