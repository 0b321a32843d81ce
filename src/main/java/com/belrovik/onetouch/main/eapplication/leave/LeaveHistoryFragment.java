/*
 * Builds the leave application history list on top of the shared history-list base, adding a
 * leave-type filter spinner. findViewById inserts the spinner layout into the base's view group,
 * and initView sets up the spinner after the base is ready. Each response fills the spinner from
 * the response's filter list. Picking a type stores it in leave_type and reloads the list. Tapping
 * a row opens LeaveHistoryDetailFragment with this screen's workflow name, form type and the row's
 * application ID.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.eapplication.common._ApplicationHistoryFragment;

public class LeaveHistoryFragment extends _ApplicationHistoryFragment {

    ChoiceSpinner spin_type;

    public static Fragment newInstance()
    {
        return new LeaveHistoryFragment();
    }

    protected String getTitle()
    {
        return getString(R.string.leave_history_title);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GALogger.logScreenName(getActivity(),"LeaveApplication_History");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewById(ViewGroup v) {
        // The base binds its own views first; the spinner layout is then added at child index 1,
        // just after the first child of the base layout.
        super.findViewById(v);
        View view = null;
        view = LayoutInflater.from(getContext()).inflate(R.layout.leave_history_spinner_layout,null);
        spin_type = (ChoiceSpinner)view.findViewById(R.id.spin_type);
        v.addView(view,1);
    }

    @Override
    protected void initView() {
        // The base's list and listeners are set up before the leave-type controller is attached.
        super.initView();

        spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
            @Override
            public void onChoiceSelected(int position, Object item) {
                // The chosen object's text becomes the leave_type filter for the reload.
                leave_type = spin_type.getChoiceObject().toString();
                getApplicationHistoryList(false);
            }

            @Override
            public String getChosenString(Object item) {
                // The spinner shows the leave-type label string, " : " and the item, instead of
                // the bare item.
                return getString(R.string.leaveapplication_leave_type) + " : " + item;
            }
        });

    }

    public void onResponse(Object r, String log) {
        // The base handles the list first; the leave-type choices are then replaced from
        // filter_list.
        super.onResponse(r,log);
        GetApplicationHistoryListResponse response = (GetApplicationHistoryListResponse)r;
        spin_type.setContentList(response.filter_list);
        // The first leave type is selected only when nothing has been chosen yet, so an existing
        // pick is kept across responses.
        if(spin_type.getChoiceIndex() < 0){
            spin_type.setChoice(0,false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the base's list_history, which holds the response items directly.
        ApplicationHistoryListItem item = list_history.get(position);
        FragmentHelper.startChildFragment(getActivity(),
                LeaveHistoryDetailFragment.newInstance(getWfName(),getFormType(),item.appID));
    }

    protected String getFormType()
    {
        return "MyAppDetail";
    }

    protected String getWfName()
    {
        return "eLeave";
    }
}
