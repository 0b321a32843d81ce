/*
 * Hosts the petty cash claim screen as three tabs, Claim, Draft and History, and each tab swaps a
 * newly created child fragment into this fragment's sub-section. A tap on a tab's custom view goes
 * to onTabSelected, where an optional OnTabChangedListener can veto the change. selectTab then
 * selects the matching TabLayout tab, and that tab's listener calls goToTab to load the content.
 * The tab views are built once in init_view, which must run after findViewById has set tab_layout.
 * The toDraft flag, set only through newInstance(boolean), schedules a delayed tab switch once the
 * view is created.
 */
package com.belrovik.onetouch.main.eapplication.pettycash;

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
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.claim.PettyCashClaimFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.draft.PettyCashClaimDraftListFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.history.PettyCashClaimHistoryListFragment;

public class PettyCashClaimMainFragment extends _AbstractMainFragment
{
    /**
     * Optional gate that is checked only for taps on the custom tab views; when it is null, every
     * tap is allowed.
     */
    public OnTabChangedListener onTabChangedListener;
    /**
     * Each constant is stored as the tag of its tab, and selectTab and the tab listener both match
     * on these tags.
     */
    public enum TAB
    {
        Claim,
        Draft,
        History
    }
    TabLayout        tab_layout;
    TextView         tv_history;
    Boolean toDraft = false;

    /**
     * Each call to the returned factory builds a new instance with toDraft left false.
     */
    public static FragmentFactory getFragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment getFragment()
            {
                return newInstance();
            }
        };
    }

    public static Fragment newInstance()
    {
        PettyCashClaimMainFragment pettyCashClaimMainFragment = new PettyCashClaimMainFragment();
        return pettyCashClaimMainFragment;
    }

    public static Fragment newInstance(boolean gotoDraft)
    {
        PettyCashClaimMainFragment pettyCashClaimMainFragment = new PettyCashClaimMainFragment();
        pettyCashClaimMainFragment.toDraft = gotoDraft;
        return pettyCashClaimMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.petty_cash_claim_main_fragment, null);
        findViewById(rootView);
        init_view();
        init_data();

        // Posts a switch to the History tab one second later on a Handler bound to the calling
        // thread's looper; selecting that tab then runs the normal listener path.
        if(toDraft)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    selectTab(TAB.History);
                }
            },1000);
        }
        return rootView;
    }

    @Override
    protected boolean isDetailPage()
    {
        return false;
    }

    protected void findViewById(ViewGroup parentView)
    {
        tab_layout = parentView.findViewById(R.id.tab_layout);
        final TextView tv_title = parentView.findViewById(R.id.tv_title);

        tv_title.setText(TitleHelper.getTitle("petty_cash_claim"));
    }

    protected void init_view()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View    view;
        {
            view = layoutInflater.inflate(
                    R.layout.general_claim_main_fragment_tab_layout,
                null);
            TextView tabTextView = view.findViewById(R.id.tv_tab);
            tabTextView.setText(getString(R.string.travel_claim_main_tab_application));
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A click listener on the custom view routes taps through onTabSelected, so the veto
            // check happens before selectTab changes the TabLayout.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTabSelected(TAB.Claim);
                }
            });
            tab_layout.addTab(tab_layout.newTab().setCustomView(view).setTag(TAB.Claim));
        }

        {
            view = layoutInflater.inflate(
                    R.layout.general_claim_main_fragment_tab_layout,
                    null);
            TextView tabTextView = view.findViewById(R.id.tv_tab);
            tabTextView.setText(getString(R.string.travel_claim_main_tab_draft));
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTabSelected(TAB.Draft);
                }
            });
            tab_layout.addTab(tab_layout.newTab().setCustomView(view).setTag(TAB.Draft));
        }

        {
            view = layoutInflater.inflate(
                R.layout.general_claim_main_fragment_tab_layout,
                null);
            TextView tabTextView = view.findViewById(R.id.tv_tab);
            tabTextView.setText(getString(R.string.travel_claim_main_tab_history));
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTabSelected(TAB.History);
                }
            });
            tab_layout.addTab(tab_layout.newTab().setCustomView(view).setTag(TAB.History));
        }

        // Every actual selection change, whether from a tap or from selectTab, ends here and loads
        // that tab's fragment. Unselect and reselect do nothing, so tapping the current tab does
        // not reload it.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                TAB selectedTab = (TAB) tab.getTag();
                goToTab(selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        // The listener is added after the tabs, so the first tab's selection during setup fires no
        // callback; the Claim content is loaded directly to match that selection.
        goToTab(TAB.Claim);
    }

    private void onTabSelected(TAB tab)
    {
        // Returns without selecting when the listener refuses the target tab, so the current
        // sub-section stays loaded.
        if (onTabChangedListener != null && !onTabChangedListener.allowChange(tab))
            return;
        selectTab(tab);
    }

    /**
     * Scans the tabs in order for the one tagged with the given constant and selects it, which
     * fires the tab listener. This public path skips the allowChange check, and a constant with no
     * matching tab changes nothing.
     */
    public void selectTab(TAB tab)
    {
        for(int i =0;i< tab_layout.getTabCount();i++)
        {
            TabLayout.Tab selectedTab = tab_layout.getTabAt(i);
            if(selectedTab.getTag().equals(tab))
            {
                selectedTab.select();
                return;
            }
        }
    }

    /**
     * Each call passes a newly created child fragment to FragmentHelper.changeSubSection, so
     * returning to a tab starts from a new instance.
     */
    private void goToTab(TAB tab)
    {
        if (tab == TAB.Claim)
            FragmentHelper.changeSubSection(this, PettyCashClaimFragment.newInstance());
        else if (tab == TAB.Draft)
            FragmentHelper.changeSubSection(this, PettyCashClaimDraftListFragment.newInstance());
		else if (tab == TAB.History)
            FragmentHelper.changeSubSection(this, PettyCashClaimHistoryListFragment.newInstance());
	}

    /**
     * Replaces the whole section with the general claim screen and passes toSection through to its
     * newInstance.
     */
    public void gotoGeneralHistory(int toSection)
    {
        FragmentHelper.changeSection(getActivity(), GeneralClaimMainFragment.newInstance(toSection));
    }

    protected void init_data()
    {

    }

    /**
     * Uses the general claim section constant for UI updates.
     */
    @Override
    protected int getSectionForUpdateUI()
    {
        return Constants.SECTION_GENERAL_CLAIM;
    }

    /**
     * Return false from allowChange to keep the current tab when another tab's custom view is
     * tapped.
     */
    public interface OnTabChangedListener
    {
        boolean allowChange(TAB toTab);
    }
}
