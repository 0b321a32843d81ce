/*
 * Compound view that shows a travel application's cash-in-advance details: company, staff number,
 * payment, and up to three currency rows with requested, issued and settled amounts, followed by
 * totals, a reason and a status. Every constructor inflates the layout into this view and caches
 * its child views. Callers fill the first currency row and the totals through setInfo. setCCY2 and
 * setCCY3 fill the second and third rows and set those rows' containers to VISIBLE.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelHistoryCashInAdvanceLayout extends LinearLayout {

    /**
     * Containers for the second and third currency rows. Nothing in this class sets them back from
     * VISIBLE once setCCY2 or setCCY3 has run.
     */
    LinearLayout ll_ccy2;
    LinearLayout ll_ccy3;
    TextView tv_company;
    TextView tv_staff;
    TextView tv_payment;
    TextView tv_ccy1_req;
    TextView tv_ccy1_ai;
    TextView tv_ccy1_rs;
    TextView tv_ccy2_req;
    TextView tv_ccy2_ai;
    TextView tv_ccy2_rs;
    TextView tv_ccy3_req;
    TextView tv_ccy3_ai;
    TextView tv_ccy3_rs;
    TextView tv_total_req;
    TextView tv_total_ai;
    TextView tv_total_rs;
    TextView tv_reason;
    TextView tv_status;

    /**
     * All three constructors call init, so the child fields are bound whether the view is created
     * in code or from XML.
     */
    public TravelHistoryCashInAdvanceLayout(Context context) {
        super(context);
        init();
    }

    public TravelHistoryCashInAdvanceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelHistoryCashInAdvanceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Passing this as the root attaches the inflated children to this LinearLayout. The
        // returned view is therefore this view, and the lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.revamp_travel_history_cash_in_advance_layout, this);
        ll_ccy2 = (LinearLayout) view.findViewById(R.id.ll_ccy2);
        ll_ccy3 = (LinearLayout) view.findViewById(R.id.ll_ccy3);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        tv_staff = (TextView) view.findViewById(R.id.tv_staff);
        tv_payment = (TextView) view.findViewById(R.id.tv_payment);
        tv_ccy1_req = (TextView) view.findViewById(R.id.tv_ccy1_req);
        tv_ccy1_ai = (TextView) view.findViewById(R.id.tv_ccy1_ai);
        tv_ccy1_rs = (TextView) view.findViewById(R.id.tv_ccy1_rs);
        tv_ccy2_req = (TextView) view.findViewById(R.id.tv_ccy2_req);
        tv_ccy2_ai = (TextView) view.findViewById(R.id.tv_ccy2_ai);
        tv_ccy2_rs = (TextView) view.findViewById(R.id.tv_ccy2_rs);
        tv_ccy3_req = (TextView) view.findViewById(R.id.tv_ccy3_req);
        tv_ccy3_ai = (TextView) view.findViewById(R.id.tv_ccy3_ai);
        tv_ccy3_rs = (TextView) view.findViewById(R.id.tv_ccy3_rs);
        tv_total_req = (TextView) view.findViewById(R.id.tv_total_req);
        tv_total_ai = (TextView) view.findViewById(R.id.tv_total_ai);
        tv_total_rs = (TextView) view.findViewById(R.id.tv_total_rs);
        tv_reason = (TextView) view.findViewById(R.id.tv_reason);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        // The first row's issued and settled cells show "- -" until setInfo runs. setInfo
        // overwrites both cells with whatever it is given, including empty text.
        tv_ccy1_ai.setText("- -");
        tv_ccy1_rs.setText("- -");
    }

    /**
     * All parameters are Strings, so arguments passed in the wrong order still compile and simply
     * land in the wrong cells. This method does not touch the second or third currency rows.
     */
    public void setInfo(String company, String staffNo,
                        String payment, String ccy1_req, String ccy1_issued,
                        String ccy1_settled,
                        String total_req, String total_issued, String total_settled, String reason, String status){
        tv_company.setText(company);
        tv_staff.setText(staffNo);
        tv_payment.setText(payment);
        tv_ccy1_req.setText(ccy1_req);
        tv_ccy1_ai.setText(ccy1_issued);
        tv_ccy1_rs.setText(ccy1_settled);
        tv_total_req.setText(total_req);
        tv_total_ai.setText(total_issued);
        tv_total_rs.setText(total_settled);
        tv_reason.setText(reason);
        tv_status.setText(status);
    }

    /**
     * Fills the second currency row and makes its container visible, independently of setInfo.
     */
    public void setCCY2(String req, String issued, String settled){
        ll_ccy2.setVisibility(VISIBLE);
        tv_ccy2_req.setText(req);
        tv_ccy2_ai.setText(issued);
        tv_ccy2_rs.setText(settled);
    }

    /**
     * Same as setCCY2, but for the third currency row.
     */
    public void setCCY3(String req, String issued, String settled){
        ll_ccy3.setVisibility(VISIBLE);
        tv_ccy3_req.setText(req);
        tv_ccy3_ai.setText(issued);
        tv_ccy3_rs.setText(settled);
    }

}
