/*
 * Lets the user add, edit or view one travel Destination on its own screen. newInstance stores the
 * inputs on fields. onCreateView then binds the views, wires the buttons and runs initData.
 * initData either builds a new destination, seeding its dates from the last list entry or from the
 * defaults, or clones the entry at position, and hands it to
 * TravelApplicationDestinationInfoLayout. Both save buttons validate through the layout and pass
 * the destination to OnItemUpdatedListener, while delete passes null; each then closes the top
 * fragment. Edits that the layout reports set hasChange, and while it is set the back button asks
 * for confirmation before leaving.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.Date;
import java.util.List;

public class TravelApplicationDestinationFragment extends _AbstractMainFragment {
    /**
     * ALL shows the bottom button row. PART hides that row and shows the top save button. READ
     * hides the bottom row and leaves the top save button as the layout inflated it.
     */
    public static enum MODE {ALL, PART, READ};
    /**
     * Inputs are kept on fields and not in the arguments bundle, which stays empty. A negative
     * position means a new destination is being created.
     */
    public static Fragment newInstance(List<Destination> list_destinations,int position, MODE mode, TravelClaimCalendar calendar_start_default
            , TravelClaimCalendar calendar_end_default, OnItemUpdatedListener onItemUpdatedListener) {
        TravelApplicationDestinationFragment f = new TravelApplicationDestinationFragment();
        f.list_destinations=list_destinations;
        f.position=position;
        f.mode=mode;
        f.calendar_start_default=calendar_start_default;
        f.calendar_end_default=calendar_end_default;
        f.onItemUpdatedListener=onItemUpdatedListener;
        Bundle bd = new Bundle();
        f.setArguments(bd);
        return f;
    }
    TravelClaimCalendar calendar_start_default;
    TravelClaimCalendar calendar_end_default;
    MODE mode=MODE.ALL;//read---view only;part--update partly;all---update all items
    List<Destination> list_destinations;
    int position;
    /**
     * The working destination that layout_info edits and that the save buttons pass to the
     * listener.
     */
    public Destination destination;
    TextView tv_total_expense;
    TravelApplicationDestinationInfoLayout layout_info;
    LinearLayout ll_btn;
    TextView tv_top_save;
    TextView tv_save;
    TextView tv_delete;
    OnItemUpdatedListener onItemUpdatedListener;



    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }



    public interface OnItemUpdatedListener{
        public void OnUpdated(Destination destination);
    }
    /**
     * Set only from the layout's update callback when layout_info.hasChange() is true, and never
     * cleared here.
     */
    boolean hasChange=false;

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back press and shows a dialog. Yes closes the top fragment
        // and No only dismisses the dialog. Returning false lets the default back handling run.
        if(hasChange){
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.travel_application_destination_fragment_back_warning)
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentHelper.closeTopFragment(getActivity());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.revamp_travel_application_destination_fragment, null);

        // Views must be bound first, because initView and initData both use the fields set here.
        findViewById(v);
        initView();
        initData();
        return v;
    }

    private void findViewById(ViewGroup v) {
        tv_total_expense=(TextView)v.findViewById(R.id.tv_total_expense);
        layout_info=(TravelApplicationDestinationInfoLayout)v.findViewById(R.id.layout_info);
        ll_btn=(LinearLayout)v.findViewById(R.id.ll_btn);
        tv_top_save=(TextView)v.findViewById(R.id.tv_top_save);
        tv_save=(TextView)v.findViewById(R.id.tv_save);
        tv_delete=(TextView)v.findViewById(R.id.tv_delete);


    }

    private void initView() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check returns early, so the fragment stays open and the listener is not
                // called.
                if(!layout_info.checkData())return;
                // The listener is called without a null check, so newInstance must be given a
                // non-null OnItemUpdatedListener for save and delete to work.
                onItemUpdatedListener.OnUpdated(destination);
                FragmentHelper.closeTopFragment(getActivity());
            }
        });
        tv_top_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!layout_info.checkData())return;

                onItemUpdatedListener.OnUpdated(destination);
                FragmentHelper.closeTopFragment(getActivity());

            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.are_you_sure)
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing null is how a deletion is reported to the caller, as
                                // opposed to an updated destination.
                                onItemUpdatedListener.OnUpdated(null);
                                FragmentHelper.closeTopFragment(getActivity());
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

    }

    protected void initData() {
        // Builds a blank destination with an empty Country and an empty City for the layout to
        // fill in.
        if(position<0){
            destination=new Destination();
            destination.country=new Country();
            destination.city=new City();
            if(list_destinations.size()>0){// a new destination starts and ends at the previous destination's end time
                Destination pre=list_destinations.get(list_destinations.size()-1);
                // Example: if the last destination ends at time T, the new one gets start equal to
                // end equal to T. Each call builds its own Date from the millisecond value, so the
                // new calendars never share a Date object with the previous entry.
                destination.calendar_start.setTime(new Date(pre.calendar_end.getTime().getTime()));
                destination.calendar_end.setTime(new Date(pre.calendar_end.getTime().getTime()));
            }else{
                // With an empty list, the defaults from newInstance are used, so they must be
                // non-null in that case.
                destination.calendar_start.setTime(calendar_start_default.getTime());
                destination.calendar_end.setTime(calendar_end_default.getTime());
            }

        }else{
            // For an existing entry the layout edits the clone, not the list element itself.
            destination=list_destinations.get(position).clone();
        }
        // The first callback flags unsaved edits, setting the static MainActivity.canLeave and the
        // local hasChange. The second callback copies the layout's computed total into
        // tv_total_expense.
        layout_info.init((MainActivity) getActivity(), mode, new TravelApplicationDestinationInfoLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                if(layout_info.hasChange()) {
                    MainActivity.canLeave=false;
                    hasChange=true;
                }

            }
        },new OnUpdateExpenseAmountListener() {
            @Override
            public void updateExpenseAmount(String expense_amount) {
                tv_total_expense.setText(expense_amount);
            }
        });
        // update runs after init so the layout already has its mode and listeners when it shows
        // the destination.
        layout_info.update(destination);
        // Any mode other than ALL hides the bottom Save and Delete row, so deleting is possible
        // only in ALL.
        if(mode!=MODE.ALL)
            ll_btn.setVisibility(View.GONE);
        // PART offers only the top save button. READ leaves it as inflated and offers no bottom
        // row.
        if(mode==MODE.PART)
            tv_top_save.setVisibility(View.VISIBLE);

    }

    /**
     * Implemented here to receive the total expense text from
     * TravelApplicationDestinationInfoLayout.
     */
    public static interface OnUpdateExpenseAmountListener{
        public void updateExpenseAmount(String expense_amount);
    }



}
