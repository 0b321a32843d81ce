/*
 * Edits one destination of a travel claim. A negative position creates a new destination whose
 * dates are seeded from the previous destination or from the defaults; otherwise it works on
 * clone() of the list entry at that position. Hotel and other expenses are added, edited and
 * deleted through dialogs, and each change re-sorts the list and recomputes the total. Save runs
 * the info layout's check and then this fragment's date and hotel-day check, passes the
 * destination to the listener and closes the fragment; delete passes null instead. In PART mode
 * each expense edit or removal goes to the listener at once; in the other modes changes set
 * hasChange and clear MainActivity.canLeave, so the back key asks for confirmation.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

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
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpense;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseOther;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.Collections;
import java.util.List;

public class TravelClaimClaimDestinationFragment extends _AbstractMainFragment {
    /**
     * Index into list_destinations of the destination being edited; a negative value means a new
     * destination is created in initData.
     */
    int                                    position;
    List<TravelClaimDestination>           list_destinations;
    public TravelClaim                     travelClaim;
    /**
     * Working object that every edit changes; for an existing entry it is the result of clone(),
     * not the list element itself, and the listener receives this object on save.
     */
    public TravelClaimDestination          destination;
    /**
     * ALL shows the save and delete buttons and records unsaved changes; PART reports each expense
     * edit or removal to the listener at once; any mode other than ALL hides the buttons. The mode
     * is also passed to both layouts and to every expense editor.
     */
    MODE                                   mode = MODE.ALL;
    /**
     * Used only when creating the first destination, when list_destinations is empty.
     */
    TravelClaimCalendar                    calendar_start_default, calendar_end_default;
    TextView                               tv_total_expense;
    TravelClaimClaimDestinationInfoLayout    layout_info;
    TravelClaimClaimDestinationExpenseLayout layout_expense;
    LinearLayout                           ll_btn;
    TextView                               tv_save, tv_delete;
    OnItemUpdatedListener                  onItemUpdatedListener;
    /**
     * Set by edits made outside the PART branches; while true, onBackPressed shows a confirmation
     * instead of leaving. Nothing in this class resets it.
     */
    boolean                                hasChange = false;

    public enum MODE {
        ALL, PART, READ
    }

    /**
     * Stores every argument directly on the new instance's fields rather than in an arguments
     * Bundle.
     */
    public static Fragment newInstance(TravelClaim travelClaim, List<TravelClaimDestination> list_destinations, int position, MODE mode, TravelClaimCalendar calendar_start_default, TravelClaimCalendar calendar_end_default, OnItemUpdatedListener onItemUpdatedListener) {
        TravelClaimClaimDestinationFragment fragment = new TravelClaimClaimDestinationFragment();
        fragment.travelClaim = travelClaim;
        fragment.list_destinations = list_destinations;
        fragment.position = position;
        fragment.mode = mode;
        fragment.calendar_start_default = calendar_start_default;
        fragment.calendar_end_default = calendar_end_default;
        fragment.onItemUpdatedListener = onItemUpdatedListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViewById must run first, because initView and initData use the view fields it
        // assigns.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_destination_fragment, null);
        findViewById(view);
        initView();
        initData();
        return view;
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back press while the dialog is open. The positive button
        // carries the "no" label and only dismisses; the negative button carries "yes" and closes
        // the top fragment, discarding the edits. Returning false lets normal back handling
        // proceed.
        if (hasChange) {
            new AlertDialog.Builder(getContext()).setMessage(R.string.travel_claim_claim_destination_fragment_back_warning).setPositiveButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentHelper.closeTopFragment(getActivity());
                    dialog.dismiss();
                }
            }).create().show();
            return true;
        }
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }


    protected void findViewById(ViewGroup group) {
        tv_total_expense = (TextView) group.findViewById(R.id.tv_total_expense);
        layout_info = (TravelClaimClaimDestinationInfoLayout) group.findViewById(R.id.layout_info);
        layout_expense = (TravelClaimClaimDestinationExpenseLayout) group.findViewById(R.id.layout_expense);
        ll_btn = (LinearLayout) group.findViewById(R.id.ll_btn);
        tv_save = (TextView) group.findViewById(R.id.tv_save);
        tv_delete = (TextView) group.findViewById(R.id.tv_delete);
    }

    protected void initView() {
        // A new expense can be added only after the info layout validates, so an expense is never
        // attached to a destination whose info fails checkData.
        layout_expense.setOnItemAddedListener(new TravelClaimClaimDestinationExpenseLayout.OnItemAddedListener() {
            @Override
            public void OnAdded() {
                if (layout_info.checkData()) {
                    addExpense();
                }
            }
        });
        layout_expense.setOnDetailClickListener(new TravelClaimClaimDestinationExpenseLayout.OnDetailClickListener() {
            @Override
            public void OnClick(final int position) {
                // The position is an index into the sorted list, because updateExpense sorts
                // before handing the list to the layout. On success the edited expense replaces
                // the item at that same index.
                destination.list_expense.get(position).edit(getContext(), new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object obj) {
                        TravelClaimExpense updated = (TravelClaimExpense) obj;
                        destination.list_expense.set(position, updated);
                        updateExpense();
                        // In PART mode the change is reported to the listener at once and is not
                        // counted as unsaved; in other modes it blocks leaving until it is saved
                        // or discarded.
                        if (mode == MODE.PART) {
                            onItemUpdatedListener.OnUpdated(destination);
                        } else {
                            hasChange = true;
                            MainActivity.canLeave = false;
                        }
                    }
                }, travelClaim, destination, mode);
            }
        });
        layout_expense.setOnItemDeletedListener(new TravelClaimClaimDestinationExpenseLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(final int position) {
                new AlertDialog.Builder(getContext()).setMessage(getString(R.string.claim_fragment_remove_expense)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal happens only after OK is pressed, using the index captured when
                        // the item was chosen.
                        destination.list_expense.remove(position);
                        updateExpense();
                        if (mode == MODE.PART) {
                            onItemUpdatedListener.OnUpdated(destination);
                        } else {
                            hasChange = true;
                            MainActivity.canLeave = false;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks short-circuit: if the info layout fails, this fragment's own check
                // and its dialog do not run.
                if (!layout_info.checkData()) {
                    return;
                }
                if (!checkData()) {
                    return;
                }
                onItemUpdatedListener.OnUpdated(destination);
                FragmentHelper.closeTopFragment(getActivity());
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.are_you_sure).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null tells the listener to remove the destination rather than update it.
                        onItemUpdatedListener.OnUpdated(null);
                        FragmentHelper.closeTopFragment(getActivity());
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    protected void initData() {
        // Example: if the last destination in the list ends at some time T, the new destination
        // starts and ends at T, so its duration begins at zero and the user extends it. With an
        // empty list the defaults passed to newInstance are copied in instead.
        if (position < 0) {
            destination = new TravelClaimDestination();
            if (list_destinations.size() > 0) {
                TravelClaimDestination last = list_destinations.get(list_destinations.size() - 1);
                destination.calendar_start.setTime(last.calendar_end.getTime());
                destination.calendar_end.setTime(last.calendar_end.getTime());
            } else {
                destination.calendar_start.setTime(calendar_start_default.getTime());
                destination.calendar_end.setTime(calendar_end_default.getTime());
            }
        } else {
            destination = list_destinations.get(position).clone();
        }
        // Any change in the info fields marks the page as changed in every mode, including PART.
        layout_info.init((MainActivity) getActivity(), mode, new TravelClaimClaimDestinationInfoLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                hasChange = true;
                MainActivity.canLeave = false;
            }
        });
        layout_info.update(destination);
        layout_expense.init(mode);
        updateExpense();
        // Only ALL keeps the save and delete buttons.
        if (mode != MODE.ALL) {
            ll_btn.setVisibility(View.GONE);
        }
    }

    private void updateExpense() {
        // Sorting uses TravelClaimExpense's natural ordering, so item indices reported by
        // layout_expense match this list's order after each update.
        Collections.sort(destination.list_expense);
        String total = TravelClaimExpense.getTotalString(destination.list_expense, -1);
        // When getTotalString returns an empty string, for example for a destination with no
        // expenses, the total is shown as "0.00".
        if (total.isEmpty()) {
            total = "0.00";
        }
        tv_total_expense.setText(total);
        layout_expense.updateList(destination.list_expense);
    }

    protected void addExpense() {
        // The negative button creates a hotel expense and the positive button creates an other
        // expense. The new expense is added to the list only when the editor reports success. This
        // path marks a change in every mode and does not notify the listener, even in PART mode.
        new AlertDialog.Builder(getContext()).setNegativeButton(getContext().getString(R.string.travel_claim_expense_fragment_add_hotel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TravelClaimExpense expense = new TravelClaimExpenseHotel();
                expense.edit(getContext(), new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object obj) {
                        destination.list_expense.add((TravelClaimExpense) obj);
                        updateExpense();
                        hasChange = true;
                        MainActivity.canLeave = false;
                    }
                }, travelClaim, destination, mode);
                dialog.dismiss();
            }
        }).setPositiveButton(getContext().getString(R.string.travel_claim_expense_fragment_add_other), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TravelClaimExpense expense = new TravelClaimExpenseOther();
                expense.edit(getContext(), new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object obj) {
                        destination.list_expense.add((TravelClaimExpense) obj);
                        updateExpense();
                        hasChange = true;
                        MainActivity.canLeave = false;
                    }
                }, travelClaim, destination, mode);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Sums getDay() over hotel expenses only and validates two rules. The start must not be after
     * the end; equal times pass, because after() is strict. The total hotel days must not exceed
     * getDuration(). Example: with a duration of 3 and hotels of 2 and 2 days, the sum is 4, which
     * is greater than 3, so the check fails. Both messages are combined into one dialog, and false
     * is returned.
     */
    public boolean checkData() {
        int hotelDay = 0;
        for (TravelClaimExpense expense : destination.list_expense) {
            if (expense instanceof TravelClaimExpenseHotel) {
                TravelClaimExpenseHotel hotel = (TravelClaimExpenseHotel) expense;
                hotelDay += hotel.getDay();
            }
        }
        String error = "";
        if (destination.calendar_start.getTime().after(destination.calendar_end.getTime())) {
            error += getString(R.string.travel_claim_company_fragment_date_error_1) + "\n";
        }
        if (hotelDay > destination.getDuration()) {
            error += getString(R.string.travel_claim_expense_hotel_fragment_et_day_no_data_error_2);
        }
        if (error.length() > 0) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.travel_empty_error_title).setMessage(error).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return false;
        }
        return true;
    }

    /**
     * Receives the edited destination on save or after a PART-mode expense change, and null when
     * the destination is deleted.
     */
    public interface OnItemUpdatedListener {
        void OnUpdated(TravelClaimDestination updated);
    }
}
