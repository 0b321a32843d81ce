/*
 * Shows the travel-application screen with a three-tab strip (Application, Draft, History) and
 * swaps a sub-fragment into place whenever a tab becomes selected. Each tab uses its own custom
 * view, and a tap on it goes through onTabSelected. That method asks the optional
 * OnTabChangedListener for permission and then calls selectTab. The TabLayout selection listener
 * turns the selected tab's TAB tag into a goToTab call, which replaces the sub-section through
 * FragmentHelper. The Application sub-screen is loaded directly when the view is first built.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.draft.TravelDraftListFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.history.TravelHistoryListFragment;

public class TravelMainFragment extends _AbstractMainFragment {

    /**
     * Veto hook checked before a tapped tab is selected. Returning false keeps the current tab and
     * sub-screen. When onTabChangedListener is null, every tap is allowed.
     */
    public interface OnTabChangedListener {
        boolean allowChange(TAB tab);
    }

    /**
     * Each getFragment call on the returned factory builds a new TravelMainFragment through
     * newInstance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return TravelMainFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        return new TravelMainFragment();
    }

    public enum TAB {
        Application, Draft, History
    }

    TabLayout tab_layout;
    TextView tv_history;

    /**
     * Set by outside code and read on every custom-tab tap in onTabSelected.
     */
    public OnTabChangedListener onTabChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.revamp_travel_main_fragment, null);
        checkOfficeUpdate();
        // Must run before init_view, which adds tabs to the tab_layout bound here. In the other
        // order tab_layout would still be null.
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    private void findViewById(ViewGroup viewGroup) {
        tab_layout = (TabLayout) viewGroup.findViewById(R.id.tab_layout);
        TextView tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
        tv_title.setText(TitleHelper.getTitle("e_travel_app"));
    }

    private void init_view() {
        // Inflating with no parent drops the root's XML layout parameters, so MATCH_PARENT is set
        // by hand to make the view fill its tab. The same steps repeat for all three tabs.
        View tab_view1 = LayoutInflater.from(getContext()).inflate(R.layout.travel_application_main_fragment_tab_layout, null);
        TextView tv_1 = (TextView) tab_view1.findViewById(R.id.tv_tab);
        tv_1.setText(getString(R.string.travel_main_tab_application));
        tab_view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The custom view fills the tab and handles the click itself, so a tap runs onTabSelected
        // and its veto instead of selecting the tab directly.
        tab_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(TAB.Application);
            }
        });
        // The tag carries the TAB value that selectTab and the selection listener read back.
        tab_layout.addTab(tab_layout.newTab().setCustomView(tab_view1).setTag(TAB.Application));

        View tab_view2 = LayoutInflater.from(getContext()).inflate(R.layout.travel_application_main_fragment_tab_layout, null);
        TextView tv_2 = (TextView) tab_view2.findViewById(R.id.tv_tab);
        tv_2.setText(getString(R.string.travel_main_tab_draft));
        tab_view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(TAB.Draft);
            }
        });
        tab_layout.addTab(tab_layout.newTab().setCustomView(tab_view2).setTag(TAB.Draft));

        View tab_view3 = LayoutInflater.from(getContext()).inflate(R.layout.travel_application_main_fragment_tab_layout, null);
        TextView tv_3 = (TextView) tab_view3.findViewById(R.id.tv_tab);
        tv_3.setText(getString(R.string.travel_main_tab_history));
        tab_view3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(TAB.History);
            }
        });
        tab_layout.addTab(tab_layout.newTab().setCustomView(tab_view3).setTag(TAB.History));
        // Registered only after all three tabs exist. TabLayout selects the first tab added before
        // this listener is attached, so that first selection never reaches goToTab.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                goToTab((TAB)tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Loads the Application sub-screen explicitly, because the automatic first-tab selection
        // was not reported to the listener.
        goToTab(TAB.Application);
    }

    private void onTabSelected(TAB tab) {
        if (onTabChangedListener != null) {
            if (!onTabChangedListener.allowChange(tab))
                return;
        }
        selectTab(tab);
    }

    /**
     * Linear search over the tabs by tag; with no match, nothing changes. This method is public
     * and skips the listener veto. Selecting the tab that is already selected only fires the empty
     * reselect callback.
     */
    public void selectTab(TAB tab) {
        for(int index=0;index<tab_layout.getTabCount();index++) {
            TabLayout.Tab t = tab_layout.getTabAt(index);
            if (t.getTag().equals(tab)) {
                t.select();
                break;
            }
        }
    }

    /**
     * Each call builds a new sub-fragment. A null tab matches no branch and leaves the screen as
     * it is.
     */
    public void goToTab(TAB tab) {
        if (tab == TAB.Application) {
            FragmentHelper.changeSubSection(TravelMainFragment.this, TravelApplicationFragment.newInstance(false));
        } else if (tab == TAB.Draft) {
            FragmentHelper.changeSubSection(TravelMainFragment.this, TravelDraftListFragment.newInstance());
        } else if (tab == TAB.History) {
            FragmentHelper.changeSubSection(TravelMainFragment.this, TravelHistoryListFragment.newInstance());
        }
    }

    /**
     * Replaces the content with a new Application fragment and leaves the tab strip's selection
     * unchanged.
     */
    public void refreshView() {
        FragmentHelper.changeSubSection(TravelMainFragment.this, TravelApplicationFragment.newInstance(false));
    }

    protected void init_data() {

    }

    /**
     * Shows a yes/no prompt with the back-warning message; each button only dismisses the dialog.
     */
    public void showLeaveDialog(final TAB tab) {
        new AlertDialog.Builder(getContext()).setMessage(R.string.delegation_edit_fragment_back_warning)
                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * This screen reports the travel-application section and, below, that it is not a detail page.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }
}
