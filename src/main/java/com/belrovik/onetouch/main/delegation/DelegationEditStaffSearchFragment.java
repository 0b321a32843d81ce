/*
 * Reuses the travel approval search screen as the staff picker for delegations. It starts with an
 * empty keyword and hides the advanced search panel once the parent has built the view. The picked
 * person goes to the listener given to newInstance.
 */
package com.belrovik.onetouch.main.delegation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;

public class DelegationEditStaffSearchFragment extends TravelApprovalSearchFragment {
    public static Fragment newInstance(OnUserSelectListener onUserSelectListener) {
        DelegationEditStaffSearchFragment fragment = new DelegationEditStaffSearchFragment();
        fragment.setOnUserSelectListener(onUserSelectListener);
        Bundle bundle = new Bundle();
        bundle.putString("prefilledKeyword", "");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // ll_advance is filled by super.onCreateView, so it can only be hidden after that call.
        ll_advance.setVisibility(View.GONE);
        return  view;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_DELEGATION;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }
}
