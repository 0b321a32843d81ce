/*
 * Displays a date field and a trip purpose picker for a leave application and reports user edits
 * through an optional OnUpdatedListener. The constructors inflate the layout and fill the date
 * text with today's date; setAPIData can later replace it with a date from the server response.
 * Purpose selection uses two spinners holding the same list: the first is shown until a choice is
 * made, then it is hidden and the second shows that choice, reports later changes and feeds
 * getTripPurposeList. Update callbacks fire only after setUpdateListener is called, so values
 * loaded before then stay silent.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.application;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TripPurpose;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveApplicationBalanceLayout extends LinearLayout {

    private LinearLayout ll_expense;
    private EditText et_expenses_detail;
    private EditText et_city;
    private ChoiceSpinner spinner_purpose;
    private ChoiceSpinner spinner_purpose_select;

    private List<TripPurpose> LIST_PURPOSE = new ArrayList<>();
    OnUpdatedListener onUpdatedListener;
    private MainActivity mainActivity;
    /**
     * Gate for onUpdated callbacks; once setUpdateListener sets it, nothing here resets it.
     */
    private boolean startListener = false;
    private TextView tv_leave_balance;


    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    public void setUpdateListener() {
        this.startListener = true;
    }

    public LeaveApplicationBalanceLayout(Context context) {
        super(context);
        init();
    }

    public LeaveApplicationBalanceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeaveApplicationBalanceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.leave_application_balance_layout, this);

       findViewById(view);

        // Formats as two-digit day, English short month name and four-digit year separated by
        // slashes; the English locale keeps the month text the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        long currentTime = System.currentTimeMillis();
        String currData = sdf.format(currentTime);
        tv_leave_balance.setText(currData);

        et_expenses_detail.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Needs both the gate and a non-null listener; with either missing, typing only
                // changes the field.
                if (startListener && onUpdatedListener != null) {
                    onUpdatedListener.onUpdated();
                }

            }
        });
    }

    private void findViewById(View view) {
        tv_leave_balance = (TextView) view.findViewById(R.id.tv_total_expense);
        ll_expense = (LinearLayout) view.findViewById(R.id.ll_expense);
        spinner_purpose = (ChoiceSpinner) view.findViewById(R.id.spinner_purpose);
        spinner_purpose_select = (ChoiceSpinner) view.findViewById(R.id.spinner_purpose_select);
        et_expenses_detail = (EditText) view.findViewById(R.id.et_expenses_detail);
        et_city = (EditText) view.findViewById(R.id.et_city);
    }

    public void initPurposeSpinner(List<TripPurpose> list) {
        // Keeps a separate copy in LIST_PURPOSE, while both spinners receive the caller's list
        // itself.
        LIST_PURPOSE.clear();
        LIST_PURPOSE.addAll(list);

        spinner_purpose.setContentList(list);
        spinner_purpose.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                TripPurpose item = (TripPurpose)object;
                return item.trip_purpose_name;
            }
            @Override
            public void onChoiceSelected(int selectedChoice, Object object) {
                // This first spinner never calls onUpdated itself; it only passes the chosen index
                // to the second spinner and swaps which one is visible.
                spinner_purpose_select.setVisibility(VISIBLE);
                spinner_purpose.setVisibility(GONE);
                spinner_purpose_select.setChoice(selectedChoice);
            }
        });
        spinner_purpose_select.setContentList(list);
        spinner_purpose_select.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                TripPurpose item = (TripPurpose)object;
                return item.trip_purpose_name;
            }
            @Override
            public void onChoiceSelected(int selectedChoice, Object object) {
                if (startListener && onUpdatedListener != null) {
                    onUpdatedListener.onUpdated();
                }
            }

        });

    }


    public String getTripPurposeList() {
        try {
            JSONArray trip_purpose_list = new JSONArray();
            JSONObject purpose = new JSONObject();

            // Builds a one-element JSON array holding the selected purpose's code, for example
            // [{"code":"A"}] for code A. Any exception thrown while reading the choice is caught
            // and an empty string is returned.
            purpose .put("code", ((TripPurpose)spinner_purpose_select.getChoiceObject()).trip_purpose_code);

            trip_purpose_list.put(purpose);
            return trip_purpose_list.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public void setAPIData(String data) {
        try {
            // The pattern and raw value go to ApplicationHistoryDetailResponseFilter.formatDate;
            // if it throws, the date already shown stays.
            tv_leave_balance.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public interface OnUpdatedListener {
        void onUpdated();
    }
}
