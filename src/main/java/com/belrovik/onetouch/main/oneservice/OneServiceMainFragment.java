/*
 * Hosts the OneService screen, where an Open tab and a Completed tab each swap a fresh list
 * fragment into the sub-section area through FragmentHelper. onCreateView logs the screen, checks
 * for office updates, binds the views and then builds the tabs. Each TabLayout entry carries a TAB
 * value as its tag, and goToTab uses that value to pick the fragment to show. An optional
 * OnTabChangedListener is consulted by the private onTabSelected gate before it calls selectTab;
 * selectTab and refreshView let other code move to a tab or reload the current one.
 */
package com.belrovik.onetouch.main.oneservice;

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
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationFragment;
import com.belrovik.onetouch.main.oneservice.completed.OneServiceCompletedListFragment;
import com.belrovik.onetouch.main.oneservice.open.OneServiceOpenListFragment;

public class OneServiceMainFragment extends _AbstractMainFragment {

    /**
     * Consulted only by onTabSelected; while it is null every tab change is allowed.
     */
    public OnTabChangedListener onTabChangedListener;

    TabLayout tab_layout;
    TextView tv_history;

    /**
     * Each getFragment call builds a new OneServiceMainFragment, so callers never share an
     * instance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return OneServiceMainFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        return new OneServiceMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.one_service_main_fragment, null);
        GALogger.logScreenName(this.getActivity(), "OneService");

        // findViewById has to run before init_view, because init_view adds tabs to tab_layout and
        // would otherwise hit a null field.
        this.checkOfficeUpdate();
        findViewById(view);
        init_view();
        init_data();

        return view;
    }

    private void findViewById(ViewGroup view) {
        tab_layout = view.findViewById(R.id.tab_layout);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(TitleHelper.getTitle("one_service"));
    }

    private void init_view() {
        // The tag is the TAB value that the selection listener casts back and passes to goToTab.
        // TabLayout itself selects the first tab added, so Open starts out selected.
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.one_service_tab_open)).setTag(TAB.Open));
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.one_service_tab_completed)).setTag(TAB.Completed));

        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OneServiceMainFragment.this.goToTab((TAB) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Open was selected while it was being added, before the listener existed, so no selection
        // event fired for it; its list is therefore shown explicitly here.
        goToTab(TAB.Open);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ONE_SERVICE;
    }

    /**
     * Returns without changing anything when a listener is set and its allowChange returns false;
     * otherwise it delegates to selectTab.
     */
    private void onTabSelected(TAB tab) {
        if (this.onTabChangedListener != null && !this.onTabChangedListener.allowChange(tab))
            return;

        selectTab(tab);
    }

    /**
     * Searches the tabs by tag. Selecting a different tab fires the listener's onTabSelected,
     * which calls goToTab. Selecting the tab that is already selected reaches onTabReselected,
     * which does nothing. If no tab matches, nothing happens.
     */
    public void selectTab(TAB tab) {
        for (int i = 0; i < tab_layout.getTabCount(); ++i) {
            TabLayout.Tab current = tab_layout.getTabAt(i);

            if (current.getTag().equals(tab)) {
                current.select();
                break;
            }
        }
    }

    /**
     * Every call creates a new list fragment, so switching back to a tab reloads its data rather
     * than restoring the earlier list.
     */
    public void goToTab(TAB tag) {
        if (tag == TAB.Open) {
            FragmentHelper.changeSubSection(this, OneServiceOpenListFragment.newInstance());
        } else if (tag == TAB.Completed) {
            FragmentHelper.changeSubSection(this, OneServiceCompletedListFragment.newInstance());
        }
    }

    protected void init_data() {

    }

    /**
     * Reloads by rebuilding the list fragment for the tab that is currently selected.
     */
    public void refreshView() {
        goToTab((TAB) tab_layout.getTabAt(tab_layout.getSelectedTabPosition()).getTag());
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }


    /**
     * Shows a yes/no dialog with the back-warning message; both button handlers dismiss the
     * dialog.
     */
    public void showLeaveDialog(final TAB tag) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delegation_edit_fragment_back_warning)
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
                })
                .create()
                .show();
    }

    /**
     * These values are the tab tags, and selectTab matches them with equals.
     */
    public enum TAB {
        Open, Completed,
    }

    public interface OnTabChangedListener {
        boolean allowChange(TAB tag);
    }
}
