/*
 * Shows expense lines with their average and limit per city and collects a written explanation for
 * them. newInstance stores the listener, any earlier explanation and the expense list.
 * onCreateView then binds the views, wires the submit button and the adapter, and restores the
 * earlier text. On submit, a non-empty explanation goes to OnStatusChangedListener.OnSuccess and
 * the top fragment is closed; an empty one raises an alert and keeps the screen open.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelClaimExcessExpItem;
import com.belrovik.onetouch.common.model.internal.TravelClaimExcessExpList;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class TravelClaimClaimExplanationFragment extends _AbstractMainFragment{

    TextView tv_submit_btn;
    EditText et_explanation;
    ListView lv_expense;
    TravelClaimExcessExpList excess_exp_list;
    Adapter adapter = new Adapter();
    public OnStatusChangedListener _onStatusChangedListener;
    /**
     * Text prefilled by the caller; each submit attempt overwrites it with the current field text.
     */
    String _explanation;

    public static Fragment newInstance(OnStatusChangedListener onStatusChangedListener, String explanation, TravelClaimExcessExpList excess_exp_list) {
        TravelClaimClaimExplanationFragment fragment = new TravelClaimClaimExplanationFragment();
        fragment._onStatusChangedListener = onStatusChangedListener;
        fragment._explanation = explanation;
        fragment.excess_exp_list = excess_exp_list;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.travel_claim_explanation_fragment, null);
        findViewById(view);
        // The views must be bound before init_view attaches the click listener and adapter and
        // before init_data fills in the text.
        init_view();
        init_data();
        return view;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    protected void findViewById(ViewGroup view) {
        tv_submit_btn = view.findViewById(R.id.tv_submit_btn);
        et_explanation = view.findViewById(R.id.et_explanation);
        lv_expense = view.findViewById(R.id.lv_expense);
    }

    protected void init_view() {
        tv_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_onclick();
            }
        });
        lv_expense.setAdapter(adapter);
    }

    protected void init_data() {
        // The field is prefilled only when the caller gave an explanation; otherwise it keeps the
        // layout's own content.
        if(_explanation != null){
            et_explanation.setText(_explanation);
        }
    }

    private void save_onclick() {
        _explanation = et_explanation.getText().toString();
        // An empty field shows the error alert and selects the field, leaving the fragment open so
        // the user can type.
        if(_explanation.isEmpty()){
            alert(getString(R.string.travel_claim_explanation_fragment_empty_error));
            et_explanation.setSelected(true);
        } else{
            // The listener gets the text before the fragment closes, so the caller holds the
            // explanation once this screen is gone.
            _onStatusChangedListener.OnSuccess(et_explanation.getText().toString());
            FragmentHelper.closeTopFragment(getActivity());
        }
    }

    /**
     * Reads rows straight from excess_exp_list.excess_exp_item, so that list must be set through
     * newInstance before the ListView asks for rows.
     */
    class Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            return excess_exp_list.excess_exp_item.size();
        }

        @Override
        public Object getItem(int position) {
            return excess_exp_list.excess_exp_item.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the item's hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TravelClaimExcessExpItem item = excess_exp_list.excess_exp_item.get(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_explanation_lv_item, null);
            TextView tv_city = view.findViewById(R.id.tv_city);
            TextView tv_avg = view.findViewById(R.id.tv_avg);
            TextView tv_max = view.findViewById(R.id.tv_max);

            tv_city.setText(item.cityname);
            // exp_amt and exp_limit are numeric strings shown with two decimals after the
            // currency, so exp_cur "USD" with "12.5" is shown as "USD 12.50".
            tv_avg.setText(item.exp_cur + " " + String.format("%.2f",Double.parseDouble(item.exp_amt)));
            tv_max.setText(item.exp_cur + " " + String.format("%.2f",Double.parseDouble(item.exp_limit)));
            return view;
        }
    }
}
