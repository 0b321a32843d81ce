/*
 * Hosts the travel-claim section as a three-tab screen, and each tab swaps a child list fragment
 * into a sub-section area. onCreateView inflates the layout and runs the office update check. It
 * then calls findViewById, init_view and init_data in that order, because init_view uses the
 * tab_layout that findViewById binds. Each tab carries a TAB value as its tag. The selection
 * listener reads that tag back, and goToTab maps it to the claim, draft or history list fragment
 * through FragmentHelper.changeSubSection.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class TravelClaimMainFragment extends _AbstractMainFragment {

    TabLayout tab_layout;

    TextView tv_history;

    /**
     * The factory builds a new instance through newInstance on every getFragment call, so callers
     * can create this screen when they need it.
     */
    public static FragmentFactory getFragmentFactory(){
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    /**
     * These values are stored as tab tags and dispatched on in goToTab, so a new tab needs both a
     * constant here and a branch there.
     */
    private enum TAB{
        Claim,
        Draft,
        History
    }

    public static Fragment newInstance(

    ){
        Fragment fragment = new TravelClaimMainFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.travel_claim_main_fragment,null);

        /* Check Version */
        checkOfficeUpdate();

        findViewById(layout);

        init_view();

        init_data();

        return layout;
    }



    protected void findViewById(ViewGroup layout) {

        // Binds the TabLayout that init_view fills, so this step must come first.
        tab_layout = layout.findViewById(R.id.tab_layout);

        TextView tv_title = layout.findViewById(R.id.tv_title);

        // The title text comes from TitleHelper under the "e_travel_claim" key, not from a string
        // resource.
        tv_title.setText(com.belrovik.onetouch.common.utils.TitleHelper.getTitle("e_travel_claim"));



    }

    protected void init_view() {

        /* Tab */
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.travel_claim_main_tab_application)).setTag(TAB.Claim));
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.travel_claim_main_tab_draft)).setTag(TAB.Draft));
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.travel_claim_main_tab_history)).setTag(TAB.History));
        // The listener is registered only after the three tabs are added. TabLayout selects the
        // first tab added without firing this listener, so the first list fragment is shown by the
        // explicit goToTab call below.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The tag is always one of the TAB values set in the addTab calls above, so the
                // cast holds.
                TAB target_tab = (TAB) tab.getTag();

                goToTab(target_tab);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        /* Go To Default Tab */
        goToTab(TAB.Claim);

    }

    protected void init_data() {

    }



    @Override
    protected boolean isDetailPage() {
        // Returns false to mark this as a top-level page, while the company search screen returns
        // true.
        return false;
    }

    ///////////////////////////////////
    /* W3 : SUB SECTION */
    /***********************************/

    private void goToTab(TAB target_tab){


        // Each branch creates a new list fragment on every call, including when a tab is selected
        // again after switching away.
        if (target_tab == TAB.Claim){

            FragmentHelper.changeSubSection(TravelClaimMainFragment.this, com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimListFragment.newInstance());

        } else if (target_tab == TAB.Draft){

            FragmentHelper.changeSubSection(TravelClaimMainFragment.this, com.belrovik.onetouch.main.eapplication.etravelclaim.draft.TravelClaimDraftListFragment.newInstance());

        } else if (target_tab == TAB.History){

            FragmentHelper.changeSubSection(TravelClaimMainFragment.this, com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryListFragment.newInstance());

        }

    }


    @Override
    protected int getSectionForUpdateUI() {

        // Reports the travel-claim section constant to the base class.
        return Constants.SECTION_TRAVEL_CLAIM;

    }


}
