/*
 * Lets the user split a travel application's cost across divisions, by percentage or by amount,
 * and returns the edited list through OnUpdatedListener once save passes validation. newInstance
 * copies the incoming entries and stores the company and callback. onCreateView then runs
 * findViewById, initView and initData in that order: initView needs the found views, and initData
 * selects the spinner entry whose listener initView installed. The list, isAmount and
 * string_charge_by are shared by the spinner callback, the row adapter, calAvg, checkData and
 * goToDetail. Rows are edited inline through text watchers that write straight into each
 * TravelDivision, or in TravelApplicationDivisionEditFragment, whose result comes back through
 * onItemUpdated.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.KeyValuePair;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DecimalDigitsInputFilter;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TravelApplicationDivisionFragment extends _AbstractMainFragment{
    /**
     * Passed on to the edit screen opened by goToDetail.
     */
    protected Company company;

    /**
     * Copies the caller's entries into this fragment's own list, so add, set and remove here
     * change only that copy. The TravelDivision objects themselves are shared, so inline edits do
     * reach the caller's items.
     */
    public static Fragment newInstance(List<TravelDivision> list, Company company, OnUpdatedListener onUpdatedListener){
        TravelApplicationDivisionFragment travelApplicationDivisionFragment = new TravelApplicationDivisionFragment();
        travelApplicationDivisionFragment.list.addAll(list);
        travelApplicationDivisionFragment.company = company;
        travelApplicationDivisionFragment.onUpdatedListener = onUpdatedListener;
        return travelApplicationDivisionFragment;
    }

    /**
     * Receives the edited list and the chosen charge-by key, only after checkData succeeds.
     */
    public interface OnUpdatedListener{
        void OnUpdated(List<TravelDivision> list, String charge_by);
    }

    public OnUpdatedListener onUpdatedListener;

    /**
     * Target that amounts must add up to in amount mode; calAvg splits it and checkData compares
     * against it, both in whole hundredths.
     */
    protected double total_amount;
    /**
     * Key of the chosen charge-by option; while it is null the charge-by row stays hidden and
     * isAmount stays false.
     */
    protected String string_charge_by;

    ScrollView sv_main;
    TextView tv_save;

    LinearLayout ll_charge_by;
    ChoiceSpinner spin_charge_by;

    /**
     * Number of decimals kept; 2 gives the factor 100 used to turn values into whole hundredths.
     */
    final int DecimalPlaces = 2;
    public List<TravelDivision> list = new ArrayList<>();

    ListView lv_detail;
    protected Adapter adapter = new Adapter();

    TextView tv_add;
    TextView tv_cal_avg;

    /**
     * True when divisions are split by amount rather than percentage; the adapter, calAvg,
     * checkData and the edit screen all branch on it.
     */
    protected boolean isAmount = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup =  (ViewGroup) inflater.inflate(R.layout.application_division_fragment, null);

        // Derives the mode before the views are built, so the first adapter pass already shows the
        // right input field.
        if(string_charge_by != null && string_charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT)){
            isAmount = true;
        }

        findViewById(viewGroup);
        initView();
        initData();

        return viewGroup;
    }

    protected void findViewById(ViewGroup viewGroup){
        sv_main = viewGroup.findViewById(R.id.sv_main);
        tv_save = viewGroup.findViewById(R.id.tv_save);

        ll_charge_by = viewGroup.findViewById(R.id.ll_charge_by);
        spin_charge_by = viewGroup.findViewById(R.id.spin_charge_by);

        lv_detail = viewGroup.findViewById(R.id.lv_detail);

        tv_add = viewGroup.findViewById(R.id.tv_add);
        tv_cal_avg = viewGroup.findViewById(R.id.tv_cal_avg);
    }

    protected void initView(){
        tv_save.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The spinner is only shown and wired up when a charge-by key was provided.
        if(string_charge_by != null){
            ll_charge_by.setVisibility(View.VISIBLE);
            spin_charge_by.setContentList(Constants.LIST_DIVISION_CHARGE_BY);
            spin_charge_by.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
                @Override
                public void onChoiceSelected(int index, Object item) {
                    // Entries of LIST_DIVISION_CHARGE_BY are KeyValuePair, so the key becomes the
                    // new mode.
                    string_charge_by = ((KeyValuePair) item).key;

                    if(string_charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT)){
                        isAmount = true;
                    }else {
                        isAmount = false;
                    }

                    // Switching mode clears every row's percentage and amount, because a value
                    // entered under one mode has no meaning under the other.
                    for(TravelDivision d:list){
                        d.percentage = 0;
                        d.amount = 0;
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }

        lv_detail.setAdapter(adapter);

        tv_add.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // -1 makes goToDetail open the edit screen with no item, which adds a new row.
                goToDetail(-1);
            }
        });

        tv_cal_avg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                calAvg();
            }
        });
    }

    protected void initData(){
        if(string_charge_by != null){
            // Selects the spinner entry whose key matches the stored one; with no match no entry
            // is chosen.
            for(int i = 0; i < Constants.LIST_DIVISION_CHARGE_BY.size(); i++){
                if(Constants.LIST_DIVISION_CHARGE_BY.get(i).key.equals(string_charge_by)){
                    spin_charge_by.setChoice(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Splits 100 percent, or total_amount in amount mode, evenly across the rows in whole
     * hundredths. Example with three rows in percentage mode: total = 10000, avg = 3333, each row
     * gets 33.33, sum = 9999, then the last row becomes (10000 - 9999 + 3333) / 100 = 33.34, so
     * the rows add to exactly 100.00. An empty list returns at once, which also avoids dividing by
     * zero.
     */
    public void calAvg(){
        if(list.size() == 0){
            return;
        }

        double d_total = 100;

        if(isAmount){
            d_total = this.total_amount;
        }

        double digiDivider = (int) Math.pow(10, DecimalPlaces);
        // Rounding before the cast keeps a cent from being lost when d_total * 100 lands just
        // below a whole number.
        int total = (int) Math.round(d_total * digiDivider);
        int avg = total / list.size();

        int sum = 0;
        for(TravelDivision d:list){
            sum += avg;

            double val = ((double) avg) / digiDivider;
            if(isAmount){
                d.amount = val;
            }else {
                d.percentage = val;
            }
        }

        // The last item takes the rounding remainder so the total stays exact
        if(list.size() > 1){
            // sum already counts the last row's avg, so adding avg back gives that row its share
            // plus the whole remainder.
            double val = ((double)(total - sum + avg)) / digiDivider;
            if(isAmount){
                list.get(list.size() - 1).amount = val;
            }else {
                list.get(list.size() - 1).percentage = val;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Calls the listener only when the totals match; on a mismatch checkData has already shown an
     * alert.
     */
    public void save(){
        if(checkData()){
            onUpdatedListener.OnUpdated(list, string_charge_by);
        }
    }

    /**
     * Compares totals in whole hundredths so float noise in typed values cannot cause a false
     * mismatch: percentages must add up to 10000 (100.00) and amounts to total_amount rounded to
     * hundredths. An empty list sums to 0, so it fails unless the target is 0.
     */
    private boolean checkData(){
        int digiDivider = (int) Math.pow(10, DecimalPlaces);
        int sum = 0;
        for(TravelDivision d:list){
            if(isAmount){
                sum += Math.round(d.amount * digiDivider);
            }else{
                sum += Math.round(d.percentage * digiDivider);
            }
        }

        if(isAmount){
            if(sum != Math.round(total_amount * digiDivider)){
                alert(getString(R.string.travel_amount_not_equal_max_error, String.format("%.2f", total_amount)));
                return false;
            }
        }else{
            if(sum != (digiDivider * 100)){
                alert(getString(R.string.travel_percentage_not_equal_100_error));
                return false;
            }
        }

        return true;
    }

    @Override
    protected int getSectionForUpdateUI(){
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Opens the edit screen for the row at position, or for a new row when position is negative;
     * the callback closes over position, so the result goes back to the same slot.
     */
    protected void goToDetail(final int position){
        Fragment fragment = TravelApplicationDivisionEditFragment.newInstance(position < 0 ? null : list.get(position), company,isAmount, new TravelApplicationDivisionEditFragment.OnUpdatedListener() {
            @Override
            public void OnUpdated(TravelDivision travelDivision) {
                onItemUpdated(travelDivision, position);
            }
        });
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    /**
     * A negative position appends the returned item; otherwise a non-null item replaces the row
     * and a null item removes it.
     */
    protected void onItemUpdated(TravelDivision travelDivision, int position){
        if(position < 0){
            list.add(travelDivision);
        }else{
            if(travelDivision != null){
                list.set(position, travelDivision);
            }else{
                list.remove(position);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads straight from the fragment's list, so any change to list followed by
     * notifyDataSetChanged shows up at once.
     */
    protected class Adapter extends DefaultBaseAdapter<TravelDivision>{
        @Override
        public List<TravelDivision> getList() {
            return list;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup,  final TravelDivision element) {
            // A fresh row is inflated on every call and the passed-in view is not reused, so each
            // text watcher sits on a new EditText and writes only to this row's element.
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.application_division_fragment_lv_item, null);

            ImageView img_delete = convertView.findViewById(R.id.img_delete);
            TextView tv_division = convertView.findViewById(R.id.tv_division);
            TextView tv_percent_amount_label = convertView.findViewById(R.id.tv_percent_amount_label);

            RelativeLayout rl_percent = convertView.findViewById(R.id.rl_percent);
            EditText et_percentage = convertView.findViewById(R.id.et_percentage);
            EditText et_amount = convertView.findViewById(R.id.et_amount);

            LinearLayout ll_project_id = convertView.findViewById(R.id.ll_project_id);
            TextView tv_project_id = convertView.findViewById(R.id.tv_project_id);

            if(element.projectID != null){
                ll_project_id.setVisibility(View.VISIBLE);
                tv_project_id.setText(element.projectID.name);
            }else{
                ll_project_id.setVisibility(View.GONE);
            }

            tv_division.setText(element.getDivision());

            if(isAmount){
                tv_percent_amount_label.setText(getString(R.string.travel_claim_claim_history_fragment_lv_item_tv_amount));

                rl_percent.setVisibility(View.GONE);
                et_amount.setVisibility(View.VISIBLE);

                et_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(DecimalPlaces,true,false) });

                String str = element.getAmount();
                et_amount.setText(str);

                // Writes every edit into the element; text that does not parse, such as an empty
                // field, is stored as 0.
                et_amount.addTextChangedListener(new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            element.amount = Double.parseDouble(s.toString());
                        }catch (Exception e){
                            element.amount = 0;
                        }
                    }
                });
            }else {
                tv_percent_amount_label.setText(getString(R.string.travel_divisions_item_percentage));

                rl_percent.setVisibility(View.VISIBLE);
                et_amount.setVisibility(View.GONE);

                // Allows up to three integer digits and two decimal places
                et_percentage.setFilters(new InputFilter[] {new InputFilter() {
                    Pattern mPattern = Pattern.compile("([0-9]{0,3})(\\.[0-9]{0,2})?");

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                        // Builds the text the field would hold after this edit from the part
                        // before the change, the inserted text and the part after. Returning an
                        // empty string rejects the edit and returning null keeps it.
                        Matcher matcher = mPattern.matcher(dest.toString().substring(0,dstart)+source.subSequence(start,end)+dest.toString().substring(dend));
                        if (!matcher.matches())
                            return "";
                            return null;
                        }
                    }
                });

                et_percentage.setText(element.getPercentage());

                et_percentage.addTextChangedListener(new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            element.percentage = Double.parseDouble(s.toString());
                        }catch (Exception e){
                            element.percentage = 0;
                        }
                    }
                });
            }

            img_delete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.are_you_sure)).setPositiveButton(getContext().getString(R.string.yes),new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is the one bound when this row was drawn;
                            // notifyDataSetChanged then redraws every row with fresh positions.
                            list.remove(position);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

                    dialog.show();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row opens the edit screen for this entry.
                    goToDetail(position);
                }
            });

            return convertView;
        }
    }
}
