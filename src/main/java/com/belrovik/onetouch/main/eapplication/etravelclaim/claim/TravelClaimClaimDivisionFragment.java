/*
 * Edits how a travel claim is split across divisions, either by percentage or by amount, and hands
 * the list back through OnUpdatedListener only when the split adds up. newInstance copies the
 * caller's divisions into the fragment's own list. The inner Adapter renders that list with
 * editable percentage or amount fields that write straight back into each TravelClaimDivision.
 * Adding or opening a row starts TravelClaimClaimDivisionEditFragment, and onItemUpdated merges
 * its result back. calAvg fills an even split, and save runs checkData, which compares the sum in
 * hundredths against 100 percent or total_amount before calling the listener.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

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
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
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

public class TravelClaimClaimDivisionFragment extends _AbstractMainFragment {

    ScrollView sv_main;
    TextView tv_save;
    LinearLayout ll_charge_by;
    ChoiceSpinner spin_charge_by;
    ListView lv_detail;
    TextView tv_add, tv_cal_avg;

    /**
     * Number of decimal places used both when averaging and when validating, so sums are handled
     * as whole units of 10^DecimalPlaces, that is hundredths.
     */
    final int DecimalPlaces = 2;
    protected String string_charge_by;
    /**
     * Working list of divisions; the adapter, the edit callback and the delete dialog all change
     * this same list, and save passes it to the listener.
     */
    public List<TravelClaimDivision> list = new ArrayList<TravelClaimDivision>();
    /**
     * Target sum in amount mode, read by calAvg and checkData; percentage mode targets 100
     * instead.
     */
    protected double total_amount;
    protected String wf_name;

    protected Adapter adapter = new Adapter();
    /**
     * Chooses amount mode over percentage mode: it decides which field each row shows, which field
     * calAvg fills, which target checkData uses, and it is passed on to the edit fragment.
     */
    protected boolean isAmount = false;
    public Company company;

    public OnUpdatedListener onUpdatedListener;

    /**
     * Adds the caller's element references to the fragment's own list, so rows added or removed
     * here do not change the caller's list, but values typed into the shared TravelClaimDivision
     * objects do.
     */
    public static Fragment newInstance(List<TravelClaimDivision> list, Company company, OnUpdatedListener listener) {
        TravelClaimClaimDivisionFragment fragment = new TravelClaimClaimDivisionFragment();
        fragment.list.addAll(list);
        fragment.company = company;
        fragment.onUpdatedListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.application_division_fragment, null);
        // isAmount has to be set before the views are built, because initView and the adapter read
        // it to pick the field to show.
        if (string_charge_by != null && string_charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT)) {
            isAmount = true;
        }
        // Views must be bound before initView attaches listeners and the adapter, and initData
        // restores the spinner choice last, after its controller is set.
        findViewById(view);
        initView();
        initData();
        return view;
    }

    protected void findViewById(ViewGroup view) {
        sv_main = view.findViewById(R.id.sv_main);
        tv_save = view.findViewById(R.id.tv_save);
        ll_charge_by = view.findViewById(R.id.ll_charge_by);
        spin_charge_by = view.findViewById(R.id.spin_charge_by);
        lv_detail = view.findViewById(R.id.lv_detail);
        tv_add = view.findViewById(R.id.tv_add);
        tv_cal_avg = view.findViewById(R.id.tv_cal_avg);
    }

    protected void initView() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The charge-by selector is set up only when a charge-by value already exists; otherwise
        // the mode stays as onCreateView left it.
        if (string_charge_by != null) {
            ll_charge_by.setVisibility(View.VISIBLE);
            spin_charge_by.setContentList(Constants.LIST_DIVISION_CHARGE_BY);
            spin_charge_by.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                @Override
                public void onChoiceSelected(int position, Object item) {
                    // Switching mode zeroes every percentage and amount, because values typed for
                    // one mode do not add up to the other mode's target.
                    string_charge_by = ((KeyValuePair) item).key;
                    if (string_charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT)) {
                        isAmount = true;
                    } else {
                        isAmount = false;
                    }
                    //reset
                    for (TravelClaimDivision division : list) {
                        division.percentage = 0;
                        division.amount = 0;
                    }
                    //update
                    adapter.notifyDataSetChanged();
                }
            });
        }
        lv_detail.setAdapter(adapter);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position -1 makes goToDetail open an empty editor and makes onItemUpdated append
                // the result.
                goToDetail(-1);
            }
        });
        tv_cal_avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calAvg();
            }
        });
    }

    protected void initData() {
        if (string_charge_by != null) {
            // Restores the spinner to the stored charge-by key by its index in
            // LIST_DIVISION_CHARGE_BY; if no key matches, the spinner is left as it is.
            for (int i = 0; i < Constants.LIST_DIVISION_CHARGE_BY.size(); i++) {
                if (Constants.LIST_DIVISION_CHARGE_BY.get(i).key.equals(string_charge_by)) {
                    spin_charge_by.setChoice(i, false);
                    break;
                }
            }
        }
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

    /**
     * Splits the target evenly in whole hundredths so the parts add up exactly. For three rows in
     * percentage mode, x is 10000 and avg is 3333, so each row first gets 33.33. The sum after the
     * loop is 9999, and the last row is reset to 10000 - 9999 + 3333 = 3334, that is 33.34.
     */
    public void calAvg() {
        // An empty list has nothing to split, and returning here also avoids dividing by zero.
        if (list.size() == 0) {
            return;
        }
        int sum = 0;
        double max = isAmount ? total_amount : 100;
        // Working in an int of hundredths keeps floating-point drift out of the split; with one
        // row avg equals x, so no remainder step is needed.
        int x = (int) Math.round(max * Math.pow(10, DecimalPlaces));
        int avg = x / list.size();
        for (TravelDivision d : list) {
            sum += avg;
            double value = avg;
            value /= Math.pow(10, DecimalPlaces);
            if (isAmount) {
                d.amount = value;
            } else {
                d.percentage = value;
            }
        }
        // the last item takes the rounding remainder
        if (list.size() > 1) {
            // sum already includes the last row's avg, so adding avg back gives that row its share
            // plus whatever the integer division dropped.
            sum = (int) (x - sum + avg);
            double value = sum;
            value /= Math.pow(10, DecimalPlaces);
            if (isAmount) {
                list.get(list.size() - 1).amount = value;
            } else {
                list.get(list.size() - 1).percentage = value;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The listener is called only after checkData passes; this method does not close the fragment
     * itself.
     */
    public void save() {
        if (checkData()) {
            onUpdatedListener.OnUpdated(list, string_charge_by);
        }
    }

    /**
     * Each value is rounded to whole hundredths before summing, so 33.33 + 33.33 + 33.34 becomes
     * 3333 + 3333 + 3334 = 10000 and equals 100 * 100 exactly, instead of depending on
     * floating-point addition. On a mismatch it shows an alert and returns false.
     */
    private boolean checkData() {
        int sum = 0;
        int max = (int) Math.pow(10, DecimalPlaces);
        for (TravelDivision d : list) {
            if (isAmount) {
                sum += Math.round(d.amount * max);
            } else {
                sum += Math.round(d.percentage * max);
            }
        }
        if (isAmount) {
            // Amount mode compares against total_amount in hundredths, and the alert shows that
            // target with two decimals.
            if (sum != Math.round(total_amount * max)) {
                alert(getString(R.string.travel_amount_not_equal_max_error, String.format("%.2f", total_amount)));
                return false;
            }
        } else {
            if (sum != 100 * max) {
                alert(getString(R.string.travel_percentage_not_equal_100_error));
                return false;
            }
        }
        return true;
    }

    protected void goToDetail(final int position) {
        // A negative position opens the editor with no item and no stream; otherwise the existing
        // item and its stream are passed. The position is captured so the result comes back to the
        // same row.
        Fragment fragment = TravelClaimClaimDivisionEditFragment.newInstance(position < 0 ? null : list.get(position), position < 0 ? null : list.get(position).stream, "eTravelClaim", company, isAmount, new TravelClaimClaimDivisionEditFragment.OnUpdatedListener() {
            @Override
            public void OnUpdated(TravelClaimDivision item) {
                onItemUpdated(item, position);
            }
        });
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    /**
     * A negative position appends the new item. For an existing row, a null item removes it and
     * any other item replaces the old entry.
     */
    protected void onItemUpdated(TravelClaimDivision item, int position) {
        if (position < 0) {
            list.add(item);
        } else {
            if (item != null) {
                list.set(position, item);
            } else {
                list.remove(position);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnUpdatedListener {
        void OnUpdated(List<TravelClaimDivision> list, String strChargeBy);
    }

    /**
     * Row adapter over the fragment's own list, so edits made in a row land directly in the
     * objects that save sends out.
     */
    protected class Adapter extends DefaultBaseAdapter<TravelClaimDivision> {
        @Override
        public List<TravelClaimDivision> getList() {
            return list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, final TravelClaimDivision item) {
            // A fresh row is inflated on every call instead of reusing convertView, so each
            // EditText carries only the watcher added here for its own item.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_division_fragment_lv_item, null);
            ImageView img_delete = view.findViewById(R.id.img_delete);
            TextView tv_division = view.findViewById(R.id.tv_division);
            TextView tv_percent_amount_label = view.findViewById(R.id.tv_percent_amount_label);
            RelativeLayout rl_percent = view.findViewById(R.id.rl_percent);
            EditText et_percentage = view.findViewById(R.id.et_percentage);
            EditText et_amount = view.findViewById(R.id.et_amount);
            LinearLayout ll_project_id = view.findViewById(R.id.ll_project_id);
            TextView tv_project_id = view.findViewById(R.id.tv_project_id);

            // The project line is shown only for divisions that have a projectID.
            if(item.projectID != null){
                ll_project_id.setVisibility(View.VISIBLE);
                tv_project_id.setText(item.projectID.name);
            } else {
                ll_project_id.setVisibility(View.GONE);
            }
            tv_division.setText(item.getDivision()+item.getCustomer(getContext()));

            if (isAmount) {
                tv_percent_amount_label.setText(getString(R.string.travel_claim_claim_history_fragment_lv_item_tv_amount));
                rl_percent.setVisibility(View.GONE);
                et_amount.setVisibility(View.VISIBLE);
                et_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});
                // The stored value is set before the watcher is attached, so loading it does not
                // write back into the item.
                et_amount.setText(item.getAmount());

                et_amount.addTextChangedListener(new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // Text that cannot be parsed, such as an empty field, stores 0 instead
                            // of the previous value.
                            item.amount = Double.parseDouble(editable.toString());
                        } catch (Exception e) {
                            item.amount = 0;
                        }
                    }
                });
            } else {
                tv_percent_amount_label.setText(getString(R.string.travel_divisions_item_percentage));
                rl_percent.setVisibility(View.VISIBLE);
                et_amount.setVisibility(View.GONE);
                et_percentage.setFilters(new InputFilter[]{new InputFilter() {
                    // Accepts up to three integer digits and an optional dot with up to two
                    // decimals, so 100, 12.5 and .25 pass while 1000 and 12.345 do not; the 100
                    // total is enforced later by checkData.
                    Pattern mPattern = Pattern.compile("([0-9]{0,3})(\\.[0-9]{0,2})?");

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Matcher matcher;
                        String oldString = dest.toString();
                        // Builds the text as it would read after the edit, by splicing the new
                        // characters between the kept parts of dest, and tests that whole result.
                        String newString = oldString.substring(0, dstart) + source.subSequence(start, end) + oldString.substring(dend);
                        matcher = mPattern.matcher(newString);
                        if (!matcher.matches()) {
                            // Returning an empty string discards the inserted characters, while
                            // returning null keeps the edit as typed.
                            return "";
                        }
                        return null;
                    }
                }});
                et_percentage.setText(item.getPercentage());

                et_percentage.addTextChangedListener(new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // As with amounts, unparseable text such as an empty field or a lone
                            // dot stores 0.
                            item.percentage = Double.parseDouble(editable.toString());
                        } catch (Exception e) {
                            item.percentage = 0;
                        }
                    }
                });
            }

            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.are_you_sure)).
                            setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes by the position captured when this row was built,
                                    // then refreshes so the remaining rows are rebuilt with their
                                    // new positions.
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body opens the editor for this row's position.
                    goToDetail(position);
                }
            });
            return view;
        }
    }
}
