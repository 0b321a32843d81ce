/*
 * Shows a two-tab analytics screen (headcount and demographics) whose body is a child fragment
 * swapped into a sub-section. onCreateView inflates the layout, logs the screen name and runs
 * checkOfficeUpdate, then calls findViewById, init_view and init_data in that order, because each
 * step uses fields the one before fills. Each tab is tracked in two maps keyed by tab index, one
 * for the label and one for the red arrow. select_tab updates both, then swaps in the matching
 * child. The info icon hands static_info to AnalyticInfoFragment through that class's static
 * field.
 */
package com.belrovik.onetouch.main.analytic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.HashMap;
import java.util.Map;

public class AnalyticFragment extends _AbstractMainFragment {

    TextView tv_sub_title;
    LinearLayout linearlayout_tab;
    ImageView iv_info;
    TextView tv_headcount;
    ImageView iv_headcount_red_arrow;
    TextView tv_demographics;
    ImageView iv_demographics_red_arrow;
    FrameLayout sub;

    public final int TAB_HEADCOUNT = 0;
    public final int TAB_DEMOGRAPHICE = 1;
    /**
     * Every key in MAP_TAB must also be in MAP_TAB_ARROW, because select_tab looks up the arrow
     * with the same key.
     */
    public final Map<Integer, TextView> MAP_TAB = new HashMap<>();
    public final Map<Integer, ImageView> MAP_TAB_ARROW = new HashMap<>();

    /**
     * Both children are created once in init_data and reused on each tab switch, so going back to
     * a tab shows the same instance.
     */
    Fragment fragment_headcount;
    Fragment fragment_demographics;

    /**
     * HTML copied into AnalyticInfoFragment.info when the info icon is tapped.
     */
    public String static_info;

    public AnalyticFragment() {
    }

    /**
     * Each getFragment call builds a new fragment through newInstance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    /**
     * An empty Bundle is attached so that getArguments() returns non-null for this fragment.
     */
    public static Fragment newInstance() {
        Fragment frag = new AnalyticFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.analytic_fragment, null);

        GALogger.logScreenName(getActivity(), "HRDashboard");

        checkOfficeUpdate();

        // Views must be bound before init_view adds listeners and before init_data fills the tab
        // maps from those fields.
        findViewById(view);
        init_view();
        init_data();

        return view;
    }

    protected void findViewById(ViewGroup view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The title comes from TitleHelper by the key "hr_dashboard", not from the layout text.
        tv_title.setText(TitleHelper.getTitle("hr_dashboard"));

        tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
        linearlayout_tab = (LinearLayout) view.findViewById(R.id.linearlayout_tab);
        iv_info = (ImageView) view.findViewById(R.id.iv_info);
        tv_headcount = (TextView) view.findViewById(R.id.tv_headcount);
        iv_headcount_red_arrow = (ImageView) view.findViewById(R.id.iv_headcount_red_arrow);
        tv_demographics = (TextView) view.findViewById(R.id.tv_demographics);
        iv_demographics_red_arrow = (ImageView) view.findViewById(R.id.iv_demographics_red_arrow);
        sub = (FrameLayout) view.findViewById(R.id.sub);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HR_ANALYRIC;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }


    protected void init_view() {

        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newInstance takes no arguments, so the text goes through a static field, and the
                // value written just before the fragment starts is what it shows.
                AnalyticInfoFragment.info = static_info;
                FragmentHelper.startChildFragment(getActivity(), AnalyticInfoFragment.newInstance());
            }
        });
        tv_headcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_tab(TAB_HEADCOUNT);
            }
        });
        tv_demographics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_tab(TAB_DEMOGRAPHICE);
            }
        });
    }

    protected void init_data() {
        fragment_headcount = AnalyticSubHeadcountFragment.newInstance();
        fragment_demographics = AnalyticSubDemographicsFragment.newInstance();

        MAP_TAB.put(TAB_HEADCOUNT, tv_headcount);
        MAP_TAB_ARROW.put(TAB_HEADCOUNT, iv_headcount_red_arrow);
        MAP_TAB.put(TAB_DEMOGRAPHICE, tv_demographics);
        MAP_TAB_ARROW.put(TAB_DEMOGRAPHICE, iv_demographics_red_arrow);

        // Headcount is the default tab, and selecting it also attaches its child fragment.
        select_tab(TAB_HEADCOUNT);
    }

    /**
     * Example: select_tab(TAB_DEMOGRAPHICE) marks the demographics label selected and shows its
     * arrow, deselects headcount and sets its arrow to GONE, then swaps in fragment_demographics.
     * An index that is not a key deselects every tab and changes no child.
     */
    public void select_tab(int index) {
        for (Integer i : MAP_TAB.keySet()) {
            // The Integer key is unboxed here, so values are compared, not references.
            if (i == index) {
                MAP_TAB.get(i).setSelected(true);
                MAP_TAB_ARROW.get(i).setVisibility(View.VISIBLE);
            } else {
                MAP_TAB.get(i).setSelected(false);
                MAP_TAB_ARROW.get(i).setVisibility(View.GONE);
            }
        }
        onTabSelected(index);
    }

    /**
     * Only the two tab constants switch the child; any other index leaves the sub-section as it
     * is.
     */
    private void onTabSelected(int i) {
        if (i == TAB_HEADCOUNT)
            FragmentHelper.changeSubSection(this, fragment_headcount);
        else if (i == TAB_DEMOGRAPHICE)
            FragmentHelper.changeSubSection(this, fragment_demographics);
    }


}
