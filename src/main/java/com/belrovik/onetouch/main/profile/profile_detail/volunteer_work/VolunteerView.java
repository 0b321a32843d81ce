/*
 * Read-only profile panel that shows volunteer work as LF-sponsored and non-LF-sponsored tabs,
 * each listing dates and hours with a summed total row. Every constructor inflates the layout and
 * calls init, which wires the tab clicks and draws an empty state. Callers then pass both lists to
 * setData, which hides tabs that have no entries and selects the first tab that has some. setData
 * hides the whole panel when both lists are empty. hasCalledSetSkillByOutside records whether
 * setData has been called again since init.
 */
package com.belrovik.onetouch.main.profile.profile_detail.volunteer_work;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.VolunteerWork;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

import java.util.ArrayList;
import java.util.List;

public class VolunteerView extends FrameLayout {

    public static final int TAB_LF_SPONSORED = 0;
    public static final int TAB_NON_LF_SPONSORED = 1;

    List<VolunteerWork> list_lf_sponsored = new ArrayList<VolunteerWork>();
    List<VolunteerWork> list_non_lf_sponsored = new ArrayList<VolunteerWork>();

    LinearLayout ll_main;
    TextView tab_lf_sponsored, tab_non_lf_sponsored;
    LinearLayout layout_lf_sponsored, layout_non_lf_sponsored;
    ImageView arrow_lf_sponsored, arrow_non_lf_sponsored;

    LayoutInflater inflater;

    public VolunteerView(Context context) {
        super(context);
        setup();
    }

    public VolunteerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VolunteerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }


    /**
     * Stays false after init's own setData(null, null) and becomes true on any later setData call;
     * isShowSkillReady exposes it.
     */
    public boolean hasCalledSetSkillByOutside;

    public OnStatusChangedListener onVolunteerSaveListener;

    public boolean isShowSkillReady() {
        return hasCalledSetSkillByOutside;
    }

    private void setup() {
        inflater = LayoutInflater.from(getContext());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.profile_volunteer_view, null);
        findViewById(root);
        // Inflated without a parent and then added, so the profile layout becomes this
        // FrameLayout's only child.
        addView(root);
        init();
    }

    protected void findViewById(ViewGroup root) {
        ll_main = (LinearLayout) root.findViewById(R.id.ll_main);
        tab_lf_sponsored = (TextView) root.findViewById(R.id.tab_lf_sponsored);
        tab_non_lf_sponsored = (TextView) root.findViewById(R.id.tab_non_lf_sponsored);
        layout_lf_sponsored = (LinearLayout) root.findViewById(R.id.layout_lf_sponsored);
        layout_non_lf_sponsored = (LinearLayout) root.findViewById(R.id.layout_non_lf_sponsored);
        arrow_lf_sponsored = (ImageView) root.findViewById(R.id.arrow_lf_sponsored);
        arrow_non_lf_sponsored = (ImageView) root.findViewById(R.id.arrow_non_lf_sponsored);
    }

    public void init() {
        tab_lf_sponsored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_LF_SPONSORED);
            }
        });

        tab_non_lf_sponsored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_NON_LF_SPONSORED);
            }
        });

        // Starts with both tabs hidden and ll_main GONE; the flag is reset afterwards because
        // setData always sets it to true.
        setData(null, null);
        hasCalledSetSkillByOutside = false;
    }

    /**
     * -1 matches no tab, so nothing is selected until setData or a tap picks one, and the first
     * changeContentTab call is never skipped.
     */
    int selected_tab = -1;

    private void changeContentTab(int new_tab) {
        if (selected_tab == new_tab) {
            return;
        }

        selected_tab = new_tab;

        update_view();
    }

    private void update_view() {
        tab_lf_sponsored.setSelected(false);
        tab_non_lf_sponsored.setSelected(false);

        layout_lf_sponsored.setVisibility(View.GONE);
        layout_non_lf_sponsored.setVisibility(View.GONE);

        // Only a VISIBLE arrow is made INVISIBLE; an arrow set GONE for an empty tab stays GONE,
        // so an empty tab takes no room.
        if (arrow_lf_sponsored.getVisibility() == View.VISIBLE) {
            arrow_lf_sponsored.setVisibility(View.INVISIBLE);
        }

        if (arrow_non_lf_sponsored.getVisibility() == View.VISIBLE) {
            arrow_non_lf_sponsored.setVisibility(View.INVISIBLE);
        }

        switch (selected_tab) {
            case TAB_LF_SPONSORED:
                tab_lf_sponsored.setSelected(true);
                layout_lf_sponsored.setVisibility(View.VISIBLE);
                arrow_lf_sponsored.setVisibility(View.VISIBLE);
                break;
            case TAB_NON_LF_SPONSORED:
                tab_non_lf_sponsored.setSelected(true);
                layout_non_lf_sponsored.setVisibility(View.VISIBLE);
                arrow_non_lf_sponsored.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setData(List<VolunteerWork> lf_sponsor, List<VolunteerWork> non_lf_sponsor) {
        hasCalledSetSkillByOutside = true;

        boolean bHasContent = false;

        boolean hasLfContent;
        boolean hasNonLfContent;
        hasLfContent = set_lf_sponsored(lf_sponsor);
        hasNonLfContent = set_non_lf_sponsored(non_lf_sponsor);

        if (hasLfContent || hasNonLfContent) {

            int tabToShow = -1;

            // LF-sponsored wins when both tabs have entries; with 0 LF entries and 3 non-LF
            // entries the non-LF tab is chosen. Each call replaces any tab the user had picked.
            if (hasLfContent){
                tabToShow = TAB_LF_SPONSORED;
            }else if(hasNonLfContent){
                tabToShow = TAB_NON_LF_SPONSORED;
            }

            selected_tab = tabToShow;
            update_view(); // show the first tab that has content

            bHasContent = true;

        }

        // The panel is hidden only when both lists are null or empty.
        if (bHasContent) {
            ll_main.setVisibility(View.VISIBLE);
        } else {
            ll_main.setVisibility(View.GONE);
        }
    }

    private boolean set_lf_sponsored(List<VolunteerWork> list) {
        // Null and empty are treated alike: the tab and arrow go GONE and old rows stay in the
        // layout, which remains hidden because update_view shows only the selected tab's layout.
        if (list == null || list.size() <= 0) {
            tab_lf_sponsored.setVisibility(View.GONE);
            arrow_lf_sponsored.setVisibility(View.GONE);
            return false;
        }

        addListToView(list, layout_lf_sponsored);

        tab_lf_sponsored.setVisibility(View.VISIBLE);
        arrow_lf_sponsored.setVisibility(View.VISIBLE);

        return true;
    }

    private boolean set_non_lf_sponsored(List<VolunteerWork> list) {

        if (list == null || list.size() <= 0) {
            tab_non_lf_sponsored.setVisibility(View.GONE);
            arrow_non_lf_sponsored.setVisibility(View.GONE);
            return false;
        }

        addListToView(list, layout_non_lf_sponsored);

        tab_non_lf_sponsored.setVisibility(View.VISIBLE);
        arrow_non_lf_sponsored.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Same row-and-total build as the edit screen, but without click handlers, so the rows are
     * display-only.
     */
    private void addListToView(List<VolunteerWork> list, ViewGroup layout) {
        double total_work_duration = 0;

        layout.removeAllViews();

        for (final VolunteerWork vw : list) {
            View v = inflater.inflate(R.layout.volunteer_view_item, null);

            TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
            TextView tv_hour = (TextView) v.findViewById(R.id.tv_hour);

            tv_date.setText(vw.getDate());

            tv_hour.setText(vw.getHour());

            layout.addView(v);
            // hour must parse as a number; otherwise parseDouble throws NumberFormatException
            // partway through the build.
            total_work_duration += Double.parseDouble(vw.hour);
        }

        View total_view = inflater.inflate(R.layout.volunteer_view_total_item, null);
        TextView tv_hour = (TextView) total_view.findViewById(R.id.tv_hour);

        VolunteerWork vw = new VolunteerWork();
        // Drops a trailing .0 from the sum: hours 4 and 2 give 6.0, shown as 6, while 1.5 and 1
        // give 2.5, unchanged.
        vw.hour = (total_work_duration + "").replaceAll("\\.0$", "");
        tv_hour.setText(vw.getHour());

        layout.addView(total_view);
    }

}
