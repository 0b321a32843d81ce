/*
 * Shows the company chosen for a claim and lets the user change it. A tap opens the company search
 * fragment over LIST_COMPANY; on a pick, the listener is told, the company is stored and shown,
 * and the search fragment is closed. Callers feed the choices through init(List) and set the
 * starting value through setCompany. The view's context is cast to FragmentActivity, so the view
 * must be hosted in one.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimCompanySearchFragment;

import java.util.ArrayList;
import java.util.List;

public class PettyCashClaimFragmentCompanyLayout extends LinearLayout {
    Context context;
    private Company company;
    OnUpdatedListener onUpdatedListener;
    /* VIEWS */
    TextView tv_company;
    /* DATA */
    List<Company> LIST_COMPANY = new ArrayList<>();

    public PettyCashClaimFragmentCompanyLayout(Context context) {
        super(context);
        init();
    }

    public PettyCashClaimFragmentCompanyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PettyCashClaimFragmentCompanyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.travel_claim_claim_company_layout, this);
        tv_company = ((TextView) view.findViewById(R.id.tv_company));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // LIST_COMPANY is read when the tap happens, so init(List) must have run
                // beforehand for any choices to appear.
                Fragment fragment = TravelClaimClaimCompanySearchFragment.newInstance(LIST_COMPANY, new TravelClaimClaimCompanySearchFragment.OnItemSelectedListener(){

                    @Override
                    public void OnSelected(Company company) {
                        // The listener runs before setCompany, so a listener that calls getCompany
                        // at this point still sees the previous company.
                        if(onUpdatedListener != null) {
                            onUpdatedListener.onUpdated();
                        }
                        setCompany(company);
                        FragmentHelper.closeTopFragment((FragmentActivity) context);

                    }
                });
                FragmentHelper.startChildFragment((FragmentActivity) context, fragment);

            }
        });
    }

    /**
     * Copies the entries into the layout's own list, so later changes to the caller's list are not
     * seen; an empty list leaves nothing to choose.
     */
    public void init(List<Company> list){
        this.LIST_COMPANY.clear();
        this.LIST_COMPANY.addAll(list);

    }

    /**
     * company must be non-null, as its name is read at once; the name is passed through
     * OneTouchHelper.decodeUTF8String before display.
     */
    public void setCompany(Company company){
        this.company = company;
        tv_company.setText(OneTouchHelper.decodeUTF8String(company.name));
    }

    public Company getCompany() {
        return company;
    }

    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    public interface OnUpdatedListener{
        public void onUpdated();
    }
}
