/*
 * Provides a tappable company row whose click opens TravelClaimClaimCompanySearchFragment over the
 * companies handed to init(List, listener). When the user picks one, updateCompany shows its name
 * and sets the flag, and only then is the OnInfoUpdatedListener told. isCompanySet doubles as a
 * validation check: it marks the text view selected while no company has been chosen.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.utils.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class TravelClaimClaimCompanyLayout extends LinearLayout {


    TextView tv_company;

    /////////////////////////////////////
    /* P1 : PRIVATE MEMBER VARIABLES */
    /////////////////////////////////////

    List<Company> LIST_COMPANY = new ArrayList<>();

    ArrayAdapter arrayAdapter;

    /////////////////////////////////////
    /* P2 : PRIVATE FLAG */
    /////////////////////////////////////

    private boolean isCompanySet = false;

    /////////////////////////////////////
    /* P3 : CONSTRUCT */
    /////////////////////////////////////

    public TravelClaimClaimCompanyLayout(Context context) {
        super(context);

        init();
    }

    public TravelClaimClaimCompanyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TravelClaimClaimCompanyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_company_layout,this);

        tv_company = rootView.findViewById(R.id.tv_company);

        // The listener is on the whole inflated root, so a tap anywhere in the row opens the
        // search screen.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = TravelClaimClaimCompanySearchFragment.newInstance(LIST_COMPANY,new TravelClaimClaimCompanySearchFragment.OnItemSelectedListener() {
                    @Override
                    public void OnSelected(Company company) {
                        // The displayed name and the flag are updated before the listener runs, so
                        // the listener already sees the new state.
                        updateCompany(company);
                        onInfoUpdatedListener.OnCompanyUpdated(company);

                    }
                });

                // Casts the view's context to FragmentActivity, so this view must live inside one.
                FragmentHelper.startChildFragment((FragmentActivity) getContext(), fragment);

            }
        });

    }

    /////////////////////////////////////
    /* P4 : INTERFACE */
    /////////////////////////////////////

    OnInfoUpdatedListener onInfoUpdatedListener;

    public interface OnInfoUpdatedListener {

        public void OnCompanyUpdated(Company company);

    }

    /////////////////////////////////////
    /* P5 : PUBLIC */
    /////////////////////////////////////

    public void init(List<Company> LIST_COMPANY, OnInfoUpdatedListener onInfoUpdatedListener){

        /* Recycle List */
        this.LIST_COMPANY.clear();
        // Clearing and refilling keeps the same list object rather than taking the caller's, and
        // any duplicates in the argument are kept.
        this.LIST_COMPANY.addAll(LIST_COMPANY);

        this.onInfoUpdatedListener = onInfoUpdatedListener;

    }


    public void updateCompany(Company company){

        this.tv_company.setText(company.name);

        isCompanySet = true;

    }

    /**
     * Has a side effect: it sets the text view's selected state to true when no company is set and
     * to false otherwise, so each call also refreshes that marker.
     */
    public boolean isCompanySet(){

        if (isCompanySet){
            this.tv_company.setSelected(false);
        } else {
            this.tv_company.setSelected(true);
        }

        return isCompanySet;
    }





}
