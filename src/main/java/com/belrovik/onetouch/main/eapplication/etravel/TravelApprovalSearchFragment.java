/*
 * Reuses the shared search page to pick one person and reports that pick through a callback set on
 * this instance. Both factories store the listener in a field and put a prefill keyword into the
 * arguments under "prefilledKeyword". The one-argument form always uses an empty keyword. Only the
 * keyword is kept in the arguments, so the listener is not restored if the fragment is recreated.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.search.SearchFragment;

public class TravelApprovalSearchFragment extends SearchFragment {
	/**
	 * Set only through the factories or the setter, and never saved in the arguments.
	 */
	OnUserSelectListener _onUserSelectListener;

	public static Fragment newInstance(OnUserSelectListener listener) {

		Fragment f = new TravelApprovalSearchFragment();
		((TravelApprovalSearchFragment) f).setOnUserSelectListener(listener);
		Bundle bundle = new Bundle();
		bundle.putString("prefilledKeyword", "");
		f.setArguments(bundle);

		return f;
	}

	/**
	 * Same as the one-argument factory, except the search box starts with preKeyword.
	 */
	public static Fragment newInstance(OnUserSelectListener listener, String preKeyword) {
		Fragment f = new TravelApprovalSearchFragment();
		((TravelApprovalSearchFragment) f).setOnUserSelectListener(listener);
		Bundle bundle = new Bundle();
		bundle.putString("prefilledKeyword", preKeyword);
		f.setArguments(bundle);

		return f;
	}

	public void setOnUserSelectListener(OnUserSelectListener listener) {
		this._onUserSelectListener = listener;
	}

	@Override
	public void onUserItemClick(Favourite fav) {
		// This page closes before the listener runs, so anything the listener shows appears on the
		// page underneath. Without a listener (lost when the fragment is recreated) it just closes.
		FragmentHelper.closeTopFragment(getActivity());

		if (_onUserSelectListener != null) _onUserSelectListener.onSelect(fav);
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_TRAVEL_APPLICATION;
	}

	public interface OnUserSelectListener {
		public void onSelect(Favourite fav);
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

}
