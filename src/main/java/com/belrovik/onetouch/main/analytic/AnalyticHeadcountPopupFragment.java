/*
 * Reuses the analytics screen as a detail page that shows one headcount child built for a given
 * group and drill_down. The tab bar is hidden and the subtitle is shown. init_data is replaced, so
 * the tab maps are never filled and no tab is selected.
 */
package com.belrovik.onetouch.main.analytic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrovik.onetouch.common.utils.FragmentHelper;

public class AnalyticHeadcountPopupFragment extends AnalyticFragment {


    public String group;
    public String drill_down;

    public AnalyticHeadcountPopupFragment() {
        
    }

    /**
     * group and drill_down are held in fields and also kept in the arguments Bundle.
     */
    public static Fragment newInstance(String group, String drill_down) {
        // The values go into both fields and arguments. A fragment recreated by the framework
        // through the no-argument constructor has null fields, and init_data then restores them
        // from the Bundle.
        Fragment frag = new AnalyticHeadcountPopupFragment();
        ((AnalyticHeadcountPopupFragment) frag).group = group;
        ((AnalyticHeadcountPopupFragment) frag).drill_down = drill_down;
        Bundle args = new Bundle();
        args.putString("group", group);
        args.putString("drill_down", drill_down);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected void init_view() {
        super.init_view();
        // super still sets tab click listeners, but the hidden tab bar cannot be tapped.
        linearlayout_tab.setVisibility(View.GONE);
        tv_sub_title.setVisibility(View.VISIBLE);
    }

    @Override
    protected void init_data() {
        Bundle args = getArguments();
        if (args != null) {
            // Field values take priority; the arguments only fill fields that are still null.
            if (group == null) {
                group = args.getString("group");
            }
            if (drill_down == null) {
                drill_down = args.getString("drill_down");
            }
        }
        // A new headcount child is built on each call, not the cached parent children.
        FragmentHelper.changeSubSection(this, AnalyticSubHeadcountFragment.newInstance(group, drill_down));
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }


}
