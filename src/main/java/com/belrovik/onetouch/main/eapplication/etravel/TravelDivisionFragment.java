/*
 * Lets the user review a list of travel divisions, add new ones through a child screen, and submit
 * them only when their percentages total exactly 100. The list given to newInstance is kept by
 * reference and shown through TravelDivisionAdapter. Divisions saved in the child screen are
 * appended to it, and the list view is then refreshed. On a valid submit the screen closes and the
 * listener receives that same list.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelDivisionFragment extends _AbstractMainFragment {

    /**
     * The list is stored as given, not copied, so additions made here also appear in the caller's
     * list. An empty Bundle is set as arguments; the list and listener live only in fields.
     */
    public static Fragment newInstance(List<TravelDivision> _list, OnDivisionChangeListener listener) {
        TravelDivisionFragment tdf = new TravelDivisionFragment();
        tdf.setOnDivisionChangeListener(listener);
        tdf._list = _list;
        tdf.setArguments(new Bundle());
        return tdf;
    }

    public interface OnDivisionChangeListener {
        void onSave(List<TravelDivision> _list);
    }

    protected OnDivisionChangeListener _onDivisionChangeListener;

    public void setOnDivisionChangeListener(OnDivisionChangeListener _onDivisionChangeListener) {
        this._onDivisionChangeListener = _onDivisionChangeListener;
    }

    /* View */
    protected TextView btn_submit, btn_divisions_add;
    protected ListView lv_divisions;

    /* Variable */
    protected List<TravelDivision> _list = new ArrayList<>();

    /* Others */
    TravelDivisionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.travel_division_fragment, null);
        initView(vg);
        setListviewAdapter();
        setListener();
        return vg;
    }

    protected void initView(ViewGroup vg) {
        btn_submit = (TextView) vg.findViewById(R.id.btn_submit);
        btn_divisions_add = (TextView) vg.findViewById(R.id.btn_divisions_add);
        lv_divisions = (ListView) vg.findViewById(R.id.lv_divisions);
    }

    protected void setListviewAdapter() {
        // The adapter receives the same _list that the child's onSave appends to before calling
        // notifyDataSetChanged.
        adapter = new TravelDivisionAdapter(getActivity(), _list);
        lv_divisions.setAdapter(adapter);
    }

    protected void setListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_submit_onclick();
            }
        });
        btn_divisions_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_divisions_add_onclick();
            }
        });
    }

    protected void btn_submit_onclick() {
        String error_msg = check_error();
        if (error_msg.isEmpty()) {
            checked_and_success();
        } else {
            alert(error_msg);
        }
    }

    /**
     * Returns an empty string when the list is valid, otherwise the error text. Because
     * total_percentage is an int, each += truncates the sum: 33.5, 33.5 and 33 give 33, then 66,
     * then 99, so this check fails. An empty list totals 0 and also fails.
     */
    protected String check_error() {
        int total_percentage = 0;
        for (TravelDivision _division: _list) {
            total_percentage += _division.percentage;
        }
        if (total_percentage != 100) {
            return getString(R.string.travel_percentage_not_equal_100_error);
        } else {
            return "";
        }
    }

    /**
     * The top fragment is closed before the listener runs. With no listener the screen still
     * closes, and the list has only been changed in place.
     */
    protected void checked_and_success() {
        FragmentHelper.closeTopFragment(getActivity());
        if (_onDivisionChangeListener != null) {
            _onDivisionChangeListener.onSave(_list);
        }
    }

    protected void btn_divisions_add_onclick() {
        // Passing a null division makes the child start from a new, empty TravelDivision.
        Fragment newFragment = TravelDivisionNewFragment.newInstance(null, new TravelDivisionNewFragment.OnDivisionChangeListener() {
            @Override
            public void onSave(TravelDivision _division) {
                _list.add(_division);
                adapter.notifyDataSetChanged();
            }
        });
        FragmentHelper.startChildFragment(getActivity(), newFragment);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
