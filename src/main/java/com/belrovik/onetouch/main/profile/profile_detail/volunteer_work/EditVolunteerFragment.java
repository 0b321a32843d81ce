/*
 * Shows a user's volunteer work as two tabbed lists, LF-sponsored and non-LF-sponsored, each
 * ending in a row of summed hours, and opens an add/edit child fragment for single entries.
 * onCreateView binds the views, wires the tab and add buttons, draws the default tab and then
 * fetches data through APIService. The response callback feeds setData, which rebuilds both lists.
 * The fetch runs again whenever the fragment is shown after being hidden. On destroy, if the
 * static isDataUpdated flag is set and newInstance was given a listener, the main activity's
 * profile is reloaded before that listener is told of success.
 */
package com.belrovik.onetouch.main.profile.profile_detail.volunteer_work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetVolunteerWorkResponse;
import com.belrovik.onetouch.common.model.internal.VolunteerWork;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.List;

public class EditVolunteerFragment extends _AbstractMainFragment {

    /**
     * Tab ids stored in selected_tab and matched by update_view's switch; the LF-sponsored tab is
     * the one shown first.
     */
    public final static int TAB_LF_SPONSORED = 0;
    public final static int TAB_NON_LF_SPONSORED = 1;

    int selected_tab = TAB_LF_SPONSORED;

    /**
     * Static, so it is shared by every instance rather than kept per fragment; init_data clears it
     * on each view creation and onDestroy reads it to decide whether the profile must be reloaded.
     */
    public static boolean isDataUpdated = false;

    TextView btn_add;
    TextView tab_lf_sponsored, tab_non_lf_sponsored;
    LinearLayout layout_lf_sponsored, layout_non_lf_sponsored;
    ImageView arrow_lf_sponsored, arrow_non_lf_sponsored;

    /**
     * Set in init_view; addListToView inflates rows with it, so lists can only be built after
     * init_view has run.
     */
    LayoutInflater inflater;

    /**
     * The listener is kept in a plain field, not in the fragment arguments, so it exists only on
     * this instance; onDestroy skips the callback when it is null.
     */
    public static Fragment newInstance(OnStatusChangedListener onVolunteerSaveListener) {
        EditVolunteerFragment f = new EditVolunteerFragment();
        f._onVolunteerSaveListener = onVolunteerSaveListener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.edit_volunteer_fragment, null);
        GALogger.logScreenName(getActivity(), "VolunteerWork");
        // Order matters: init_view uses the bound views and sets the inflater that the data
        // response later needs to build rows.
        findViewById(root);
        init_view();
        init_data();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fetch the lists again each time the fragment becomes visible, so they reflect changes
        // made while it was hidden.
        if (!hidden) {
            getVolunteerWork();
        }
    }

    protected void findViewById(ViewGroup root) {
        btn_add = (TextView) root.findViewById(R.id.btn_add);

        tab_lf_sponsored = (TextView) root.findViewById(R.id.tab_lf_sponsored);
        tab_non_lf_sponsored = (TextView) root.findViewById(R.id.tab_non_lf_sponsored);

        layout_lf_sponsored = (LinearLayout) root.findViewById(R.id.layout_lf_sponsored);
        layout_non_lf_sponsored = (LinearLayout) root.findViewById(R.id.layout_non_lf_sponsored);

        arrow_lf_sponsored = (ImageView) root.findViewById(R.id.arrow_lf_sponsored);
        arrow_non_lf_sponsored = (ImageView) root.findViewById(R.id.arrow_non_lf_sponsored);
    }

    OnStatusChangedListener _onVolunteerSaveListener;
    protected void init_view() {
        inflater = LayoutInflater.from(getActivity());

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_add_onclick();
            }
        });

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

        // Draws the default tab before any data arrives, so only the LF-sponsored layout is
        // visible at first.
        update_view();
    }

    protected void btn_add_onclick() {
        // Passes no entry, with editing allowed, to the same add/edit fragment that the rows open.
        editVolunteerWork(null, true);
    }

    private void changeContentTab(int new_tab) {
        // Tapping the tab that is already shown does nothing.
        if (selected_tab == new_tab) {
            return;
        }

        selected_tab = new_tab;

        update_view();
    }

    private void update_view() {
        // Everything is reset first so that exactly one tab, layout and arrow end up active;
        // arrows use INVISIBLE, not GONE, so they keep their space.
        tab_lf_sponsored.setSelected(false);
        tab_non_lf_sponsored.setSelected(false);

        layout_lf_sponsored.setVisibility(View.GONE);
        layout_non_lf_sponsored.setVisibility(View.GONE);

        arrow_lf_sponsored.setVisibility(View.INVISIBLE);
        arrow_non_lf_sponsored.setVisibility(View.INVISIBLE);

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

    protected void init_data() {
        // Cleared on each view creation, so only changes flagged during this screen's life trigger
        // the profile reload in onDestroy.
        isDataUpdated = false;
        getVolunteerWork();
    }

    private void getVolunteerWork() {

        DefaultVolleyCallback cb = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                GetVolunteerWorkResponse resp = (GetVolunteerWorkResponse) response;
                // Both lists are rebuilt, even though only one tab is visible at a time.
                setData(resp.lf_sponsor, resp.non_lf_sponsor);
            }
        });

        APIService.getVolunteerWork(this, cb, getToken());
    }

    public void setData(List<VolunteerWork> lf_sponsor, List<VolunteerWork> non_lf_sponsor) {
        set_lf_sponsored(lf_sponsor);
        set_non_lf_sponsored(non_lf_sponsor);
        // Passing the current tab makes changeContentTab return early, so the tab the user was on
        // stays shown.
        changeContentTab(selected_tab);
    }

    private void set_lf_sponsored(List<VolunteerWork> list) {
        // A null list leaves the rows already in this layout untouched instead of clearing them.
        if (list == null) {
            return;
        }

        addListToView(list, layout_lf_sponsored);
    }

    private void set_non_lf_sponsored(List<VolunteerWork> list) {
        if (list == null) {
            return;
        }

        addListToView(list, layout_non_lf_sponsored);
    }

    private void addListToView(List<VolunteerWork> list, ViewGroup layout) {
        // Rebuilds a tab's layout from scratch: one row per entry, then a total row. Tapping a
        // date opens the entry read-only; the edit icon opens it editable.
        double total_work_duration = 0;

        layout.removeAllViews();

        for (final VolunteerWork vw : list) {
            View v = inflater.inflate(R.layout.volunteer_view_item, null);

            TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
            TextView tv_hour = (TextView) v.findViewById(R.id.tv_hour);
            ImageView iv_edit = (ImageView) v.findViewById(R.id.iv_edit);

            tv_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_details, 0);
            tv_date.setText(vw.getDate());
            tv_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editVolunteerWork(vw, false);
                }
            });

            tv_hour.setText(vw.getHour());

            iv_edit.setVisibility(View.VISIBLE);
            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editVolunteerWork(vw, true);
                }
            });

            layout.addView(v);
            // hour must parse as a number; otherwise parseDouble throws NumberFormatException
            // after this row has already been added.
            total_work_duration += Double.parseDouble(vw.hour);
        }

        View total_view = inflater.inflate(R.layout.volunteer_view_total_item, null);
        TextView tv_hour = (TextView) total_view.findViewById(R.id.tv_hour);

        VolunteerWork vw = new VolunteerWork();
        // Drops a trailing .0 from the sum: hours 2 and 3 give 5.0, shown as 5, while 2 and 1.5
        // give 3.5, unchanged; an empty list shows 0. A throwaway VolunteerWork carries the value
        // so getHour formats it the same way as the rows.
        vw.hour = (total_work_duration + "").replaceAll("\\.0$", "");
        tv_hour.setText(vw.getHour());

        layout.addView(total_view);
    }

    public void editVolunteerWork(VolunteerWork vw, boolean bAllowEdit) {
        Fragment f = EditVolunteerAddFragment.newInstance(vw, bAllowEdit);
        FragmentHelper.startChildFragment(getActivity(), f);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Runs only when an edit was flagged and a listener exists; the listener hears
        // OnSuccess(null) only after the profile reload reports success.
        if (isDataUpdated && _onVolunteerSaveListener != null) {
            ((MainActivity) getActivity()).updateProfile(new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object o) {
                    _onVolunteerSaveListener.OnSuccess(null);
                }
            });
        }
        super.onDestroy();
    }
}
