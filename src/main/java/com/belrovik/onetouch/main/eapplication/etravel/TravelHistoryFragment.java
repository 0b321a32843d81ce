/*
 * Lists the user's past travel applications through the shared application-history screen,
 * supplying the travel title, the workflow name "eTravelApp" and the form type "MyAppDetail".
 * Tapping a row opens TravelHistoryDetailFragment for that row's application id, with the same
 * workflow name and form type.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.eapplication.common._ApplicationHistoryFragment;

public class TravelHistoryFragment extends _ApplicationHistoryFragment {

    public static Fragment newInstance() {
        return new TravelHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the base view; the override only passes the call through.
        View v = super.onCreateView(inflater,container,savedInstanceState);
        return v;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.travel_history_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes list_history directly, so that list must match the rows the
        // view shows.
        ApplicationHistoryListItem item = list_history.get(position);
        FragmentHelper.startChildFragment(getActivity(),TravelHistoryDetailFragment.newInstance(getWfName(), getFormType(), item.appID));
    }

    @Override
    protected String getFormType() {
        return "MyAppDetail";
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected String getWfName() {
        return "eTravelApp";
    }
}
