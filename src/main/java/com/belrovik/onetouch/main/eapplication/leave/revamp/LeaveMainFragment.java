/*
 * Hosts the leave section as two tabs, Application and History, and swaps the matching child
 * fragment into the sub-section area when a tab becomes selected. Taps on the custom tab views go
 * through the private onTabSelected, which lets an optional onTabChangedListener veto the change
 * before selectTab selects the tab by its TAB tag. Selecting a tab fires the TabLayout listener,
 * which calls goToTab to replace the content. The starting tab depends on whether
 * LeaveHistoryDetailFragment.application_id is null.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp;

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
import com.belrovik.onetouch.main.eapplication.leave.LeaveApplicationFragment;
import com.belrovik.onetouch.main.eapplication.leave.revamp.history.LeaveHistoryDetailFragment;
import com.belrovik.onetouch.main.eapplication.leave.revamp.history.LeaveHistoryListFragment;

public class LeaveMainFragment extends _AbstractMainFragment {

    TabLayout tab_layout;
    TextView tv_history;

    /**
     * Returns a factory that creates a fresh instance on every getFragment call, for callers that
     * build the fragment lazily.
     */
    public static FragmentFactory getFragmentFactory(){
        return new FragmentFactory(){
            @Override
            public Fragment getFragment() {
                return LeaveMainFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        LeaveMainFragment LeaveMainFragment = new LeaveMainFragment();
        return LeaveMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.leave_application_main_fragment, null);
        // findViewById must run first because init_view adds tabs to the tab_layout it looks up.
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view) {
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        TextView tv_title = (TextView) view.findViewById( R.id.tv_title);
        tv_title.setText(TitleHelper.getTitle("e_leave"));
    }

    protected void init_view() {
        View tab_application = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_main_fragment_tab_layout, null);
        ((TextView) tab_application.findViewById(R.id.tv_tab)).setText(getString(R.string.travel_claim_main_tab_application));
        tab_application.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab_application.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(TAB.Application);
            }
        });
        // TabLayout selects the first tab added on its own, before the selection listener exists,
        // so no content is loaded here.
        tab_layout.addTab(tab_layout.newTab().setCustomView(tab_application).setTag(TAB.Application));

        View tab_history = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_main_fragment_tab_layout, null);
        ((TextView) tab_history.findViewById(R.id.tv_tab)).setText(getString(R.string.travel_claim_main_tab_history));
        tab_history.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(TAB.History);
            }
        });
        tab_layout.addTab(tab_layout.newTab().setCustomView(tab_history).setTag(TAB.History));

        // Registered after both tabs exist, so the automatic selection of the first tab does not
        // reach goToTab; only later selection changes do. Reselecting the current tab does
        // nothing.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TAB target = (TAB)tab.getTag();
                goToTab(target);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // With no application id the Application tab is already selected, so goToTab loads its
        // content directly. Otherwise selecting History fires the listener above, which loads the
        // history list, unless onTabChangedListener vetoes it.
        boolean isCreateFromSelectLeaveTypeActivity = LeaveHistoryDetailFragment.application_id == null;
        if (isCreateFromSelectLeaveTypeActivity) {
            goToTab(TAB.Application);
        } else {
            onTabSelected(TAB.History);
        }

    }

    private void onTabSelected(TAB target) {

        // A null listener allows every change; a false result from allowChange leaves the current
        // tab and content as they are.
        if (onTabChangedListener != null && !onTabChangedListener.allowChange(target)) {
            //Changing is not allowed
            return;
        }
        selectTab(target);
    }

    public void selectTab(TAB target) {
        //通过memmber select的方式来选择tab
        for (int i = 0; i < tab_layout.getTabCount(); i++) {
            TabLayout.Tab tab = tab_layout.getTabAt(i);
            if (tab.getTag().equals(target)) {
                tab.select();
                break;
            }
        }
    }

    private void goToTab(TAB target) {
        if (target == TAB.Application) {
            FragmentHelper.changeSubSection(this, LeaveApplicationFragment.newInstance());
        } else if (target == TAB.History) {
            FragmentHelper.changeSubSection(this, LeaveHistoryListFragment.newInstance());
        }
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    protected void init_data() {

    }

    public enum TAB {
        Application,
        History;
    }

    public OnTabChangedListener onTabChangedListener;

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }


    public interface OnTabChangedListener {
        boolean allowChange(TAB tabTo);
    }
}
