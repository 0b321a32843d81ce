/*
 * Hosts the general claim section as three tabs (claim, draft, history) and swaps the matching
 * child fragment into its sub-section whenever a tab becomes selected. A tap on a tab's custom
 * view goes through onTabSelected, where an optional OnTabChangedListener can veto the change;
 * selectTab then selects the matching TabLayout tab, and the TabLayout listener calls goToTab to
 * replace the child fragment. The claim child is loaded when the view is created, and an optional
 * start value passed to newInstance opens draft or history one second later.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim;

import android.os.Bundle;
import android.os.Handler;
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
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.claim.GeneralClaimClaimFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.draft.GeneralClaimDraftListFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.history.GeneralClaimHistoryListFragment;

public class GeneralClaimMainFragment extends _AbstractMainFragment {
    /**
     * Returns a factory that builds a new instance with no start tab on every getFragment call.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GENERAL_CLAIM;
    }

    public static Fragment newInstance() {
        return new GeneralClaimMainFragment();
    }

    /**
     * A toHistoryVal of 0 opens the draft tab after the view is built. Any other value except -1
     * opens history, and -1 behaves like the no-argument version.
     */
    public static Fragment newInstance(int toHistoryVal) {
        GeneralClaimMainFragment fragment = new GeneralClaimMainFragment();
        fragment.toHistory = toHistoryVal;
        return fragment;
    }

    TabLayout tab_layout;
    TextView
        tv_history;

    /**
     * The start tab request, where -1 means stay on claim. It is read when the view is created and
     * again in the delayed task, and it is not cleared afterwards, so a recreated view repeats the
     * jump.
     */
    int toHistory = -1;

    public enum TAB {
        Claim,
        Draft,
        History
    }

    /**
     * Consulted before a tab tap changes the tab. Returning false keeps the current tab and child
     * fragment.
     */
    public interface OnTabChangedListener {
        public boolean allowChange(TAB tab);
    }
    public OnTabChangedListener onTabChangedListener;

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied to the root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.general_claim_main_fragment, null);
        findViewById(root);
        init_view();
        init_data();

        // The jump calls selectTab directly, so it skips onTabChangedListener. For example,
        // newInstance(0) shows claim first, then after 1000 ms selects draft, which replaces the
        // child with the draft list.
        if (toHistory != -1) {
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    if (toHistory == 0) {
                        selectTab(TAB.Draft);
                    }
                    else {
                        selectTab(TAB.History);
                    }
                }
            }, 1000);
        }
        return root;
    }

    protected void findViewById(ViewGroup root) {
        tab_layout = (TabLayout) root.findViewById(R.id.tab_layout);
        ((TextView) root.findViewById(R.id.tv_title)).setText(TitleHelper.getTitle("general_claim"));
    }

    protected void init_view() {
        //region Tab
        {
            {
                // Each tab gets a custom view sized to fill it, and its click handler routes the
                // tap through onTabSelected.
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_main_fragment_tab_layout, null);
                ((TextView) tabView.findViewById(R.id.tv_tab)).setText(getString(R.string.travel_claim_main_tab_application));
                tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTabSelected(TAB.Claim);
                    }
                });
                tab_layout.addTab(tab_layout.newTab().setCustomView(tabView).setTag(TAB.Claim));
            }

            {
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_main_fragment_tab_layout, null);
                ((TextView) tabView.findViewById(R.id.tv_tab)).setText(getString(R.string.travel_claim_main_tab_draft));
                tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTabSelected(TAB.Draft);
                    }
                });
                tab_layout.addTab(tab_layout.newTab().setCustomView(tabView).setTag(TAB.Draft));
            }

            {
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_main_fragment_tab_layout, null);
                ((TextView) tabView.findViewById(R.id.tv_tab)).setText(getString(R.string.travel_claim_main_tab_history));
                tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTabSelected(TAB.History);
                    }
                });
                tab_layout.addTab(tab_layout.newTab().setCustomView(tabView).setTag(TAB.History));
            }

            // This listener is added after all three tabs exist. TabLayout selects the first added
            // tab before the listener is registered, so no callback fires for it, and
            // goToTab(TAB.Claim) below loads the first child explicitly. Reselecting the current
            // tab does nothing.
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TAB type = (TAB) tab.getTag();
                    goToTab(type);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            goToTab(TAB.Claim);
        }
        //endregion
    }

    /**
     * Gate for user taps. When no listener is set, every change is allowed.
     */
    private void onTabSelected(final TAB tab) {
        if (onTabChangedListener != null) {
            if (!onTabChangedListener.allowChange(tab)) {
                return;
            }
        }

        selectTab(tab);
    }

    /**
     * Finds the tab whose tag equals the requested value and selects it. If that tab is already
     * selected, only onTabReselected runs, which does nothing, so the child is not reloaded. Must
     * run after init_view has created the tabs.
     */
    public void selectTab(final TAB tab) {
        for (int i = 0; i < tab_layout.getTabCount(); i++) {
            TabLayout.Tab t = tab_layout.getTabAt(i);
            if (t.getTag().equals(tab)) {
                t.select();
                break;
            }
        }
    }

    /**
     * Each call creates a new child fragment instance and hands it to
     * FragmentHelper.changeSubSection with this fragment as the host.
     */
    private void goToTab(TAB tab) {
        if (tab == TAB.Claim) {
            FragmentHelper.changeSubSection(this, GeneralClaimClaimFragment.newInstance());
        }
        else if (tab == TAB.Draft) {
            FragmentHelper.changeSubSection(GeneralClaimMainFragment.this, GeneralClaimDraftListFragment.newInstance());
        }
        else if (tab == TAB.History) {
            FragmentHelper.changeSubSection(GeneralClaimMainFragment.this, GeneralClaimHistoryListFragment.newInstance());
        }
    }

    /**
     * Empty hook, called on each onCreateView after init_view.
     */
    protected void init_data() {

    }
}
