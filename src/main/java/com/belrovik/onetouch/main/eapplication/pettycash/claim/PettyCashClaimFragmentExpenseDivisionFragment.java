/*
 * Reuses the travel-claim division list for petty-cash claims: the factory fills the inherited
 * fields, and tapping a row or adding one opens the petty-cash division editor instead of the
 * travel one, with the edited division routed back into the inherited onItemUpdated.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionFragment;

import java.util.List;

public class PettyCashClaimFragmentExpenseDivisionFragment extends TravelClaimClaimDivisionFragment {

    /**
     * list is added into the inherited list, so it must be non-null; a null string_charge_by falls
     * back to Constants.DIVISION_CHARGE_BY_PERCENT. isAmount is not set here and keeps its
     * inherited value.
     */
    public static PettyCashClaimFragmentExpenseDivisionFragment newInstance(List<TravelClaimDivision> list, String wf_name, Company company, String string_charge_by, double total_amount, OnUpdatedListener onUpdatedListener) {
        Fragment fragment = new PettyCashClaimFragmentExpenseDivisionFragment();
        ((PettyCashClaimFragmentExpenseDivisionFragment)fragment).list.addAll(list);
        ((PettyCashClaimFragmentExpenseDivisionFragment)fragment).wf_name = wf_name;
        ((PettyCashClaimFragmentExpenseDivisionFragment)fragment).company = company;
        ((PettyCashClaimFragmentExpenseDivisionFragment)fragment).string_charge_by = string_charge_by == null ? Constants.DIVISION_CHARGE_BY_PERCENT : string_charge_by;
        ((PettyCashClaimFragmentExpenseDivisionFragment)fragment).total_amount = total_amount;
        ((PettyCashClaimFragmentExpenseDivisionFragment)fragment).onUpdatedListener = onUpdatedListener;
        return (PettyCashClaimFragmentExpenseDivisionFragment) fragment;
    }

    @Override
    protected void goToDetail(final int position){

        // A negative position opens the editor with a null division; the same position, negative
        // or not, is handed to onItemUpdated when the editor reports back.
        Fragment fragment = PettyCashClaimDivisionEditFragment.newInstance(position < 0 ? null : list.get(position), wf_name, company, isAmount, new PettyCashClaimDivisionEditFragment.OnUpdatedListener() {
            @Override
            public void OnUpdated(TravelClaimDivision division) {
                onItemUpdated(division, position);
            }
        });

        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GENERAL_CLAIM;
    }

}
