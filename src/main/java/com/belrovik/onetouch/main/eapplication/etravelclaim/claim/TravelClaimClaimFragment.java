/*
 * Runs the screen that edits and sends one travel claim, either a saved draft or a new claim
 * against an approved trip. Loading is one chain of requests. initData asks for the important
 * declaration, then the claim form id, then either the draft detail or the trip detail. That
 * response fills the destination, charge-to division, approver, attachment and date state, and
 * updateListview then draws it. User edits come back through listeners that call onDataChanged,
 * which sets the flags onBackPressed reads to warn about unsaved work. Saving or submitting turns
 * the draft/new choice into status, action and claim id values, and posts that state as JSON
 * strings plus local file paths.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitEtravelClaimResponse;
import com.belrovik.onetouch.common.model.apiresponse.getETravelDetailResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.E1_customer;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.model.internal.LeaveApprover;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelClaimChargeTo;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.model.internal.TravelClaimDraftDivision;
import com.belrovik.onetouch.common.model.internal.TravelClaimExcessExpList;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseHotelFromAPI;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseOther;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseOtherFromAPI;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseOtherFromAPIAdditionField;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseType;
import com.belrovik.onetouch.common.model.internal.TravelClaimHistory;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotelReason;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationDestinationLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationImportantDeclarationDialog;
import com.belrovik.onetouch.main.eapplication.etravel.TravelMainFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the claim being edited plus the lists that are turned into JSON on submit. The view fields
 * are usable only after findViewById has run from onCreateView.
 */
public class TravelClaimClaimFragment extends _AbstractMainFragment {
	/**
	 * Attachment cap used in three places: updateAttachmentLayout hides the add control at this
	 * count, requestAttachment passes the remaining room to the picker, and the gallery alert
	 * shows it in its message.
	 */
	final int MAX_NO = 10;

	/**
	 * Set only by the getClaimFormId response and sent with every save or submit; it stays null
	 * until that callback has run.
	 */
	protected String FORM_ID;
	
	protected ApplicationDestinationLayout layout_destination;
	protected TravelClaimClaimGeneralInfoLayout layout_general_info;
	protected TravelClaimClaimTotalExpenseLayout layout_total_expense;
	protected TravelClaimClaimCashInAdvanceLayout layout_cash_in_adv;
	protected TravelClaimClaimPurposeLayout layout_purpose;
	protected TravelClaimClaimDateLayout layout_date;
	protected ApplicationApprovalLayout layout_approval;
	protected TravelClaimClaimCompanyLayout layout_company;
	protected TravelClaimClaimDivisionLayout layout_division;
	protected TravelClaimClaimRemarkLayout layout_remarks;
	protected ApplicationAttachmentLayout layout_attachment;
	TravelClaimClaimSubmitLayout layout_submit;

    /**
     * Filled only when a submit response returns code "89"; it is handed to the explanation screen
     * together with the current explanation.
     */
    TravelClaimExcessExpList excess_exp_list;
	/**
	 * newInstance stores the result of clone() here rather than the caller's reference. claim_id,
	 * tvlApp_ID, ref_no and claim_no are read from it for loading and submitting.
	 */
	public TravelClaim travelClaim;
	/**
	 * Chooses the draft-detail load path over the trip-detail one, is passed to the submit layout,
	 * and decides which claim_id the submit sends.
	 */
	boolean isDraft;
	/**
	 * Null until a detail response or a company pick sets it; the submit reads company.code, and
	 * the division code reads need_fg_project.
	 */
	public Company company;
	/**
	 * These calendar objects are created once and then updated in place with setTime.
	 * layout_date.init receives these same references, so a later updateView shows new dates
	 * without a second init.
	 */
	public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
	public TravelClaimCalendar calendar_end = new TravelClaimCalendar();
	/**
	 * Destinations of the claim, kept in their natural order by sortDestination after each edit
	 * from the detail screen; they are summed for the total and sent as JSON.
	 */
	protected List<TravelClaimDestination> list_destinations = new ArrayList<>();
	/**
	 * Charge-to splits of the claim; the detail and draft responses fill it, and the division
	 * screen or a company change replaces its contents.
	 */
	protected List<TravelClaimDivision> list_division = new ArrayList<>();
	/**
	 * Server-side attachments the user removed, kept with isDeleted set so the submit can list
	 * them beside the current ones.
	 */
	protected List<ApplicationAttachment> list_attachment_deleted = new ArrayList<>();
	List<TravelClaimHistory> list_history = new ArrayList<>();
    /**
     * Null until a "89" submit response sets it to ""; the explanation screen then replaces it
     * with the user's text, and every later submit sends it.
     */
    String explanation = null;

 	protected StickyScrollView sv_main;
	protected Switch switch_attachment;
	protected TextView tv_attachment_no;
	protected TextView tv_attachment;
	protected TextView tv_attachment_camera;
	protected TextView tv_attachment_gallery;
	TextView tv_explain;
	TextView tv_claim_history;
	LinearLayout ll_attachment;
	/**
	 * Called after a successful draft save, a confirmed submit or a draft delete, once this screen
	 * has been closed.
	 */
	protected OnItemUpdatedListener onItemUpdatedListener;
	/**
	 * Default charge-to entries from the trip detail. They stay null on the draft path, and a
	 * company change rebuilds list_division from them.
	 */
	private List<TravelClaimChargeTo> def_charge_to;

	/**
	 * Passed unchanged to every destination detail screen; nothing here reassigns it from ALL.
	 */
	protected TravelClaimClaimDestinationFragment.MODE mode = TravelClaimClaimDestinationFragment.MODE.ALL;
	/**
	 * Filled by getImportantDeclaration; only the last entry's content is shown before a submit.
	 */
	protected List<ImportantDeclaration> list_important_declaration;
    /**
     * Set by onDataChanged and never cleared here; onBackPressed asks for confirmation only while
     * it is true.
     */
    boolean hasChange = false;

	public interface OnItemUpdatedListener {
		void OnUpdated();
	}

	/**
	 * The fragment is configured through fields rather than arguments, so it must be made through
	 * this method for travelClaim and onItemUpdatedListener to be non-null.
	 */
	public static Fragment newInstance(TravelClaim travelClaim, boolean isDraft, OnItemUpdatedListener onItemUpdatedListener) {
		TravelClaimClaimFragment fragment = new TravelClaimClaimFragment();
		fragment.travelClaim = travelClaim.clone();
		fragment.isDraft = isDraft;
		fragment.onItemUpdatedListener = onItemUpdatedListener;
		return fragment;
	}

    /**
     * Returning true tells the caller the back press is handled here by a confirm dialog; false
     * lets the default back behaviour run when nothing was changed.
     */
    @Override
    protected boolean onBackPressed() {
        if (hasChange) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delegation_edit_fragment_back_warning)
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentHelper.closeTopFragment(getActivity());
                            // Closing on "yes" discards the edits, so the shared leave flag that
                            // onDataChanged cleared is set again.
                            MainActivity.canLeave = true;
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return true;
        } else {
            return false;
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Views must be looked up before initView adds their listeners, and initView must run
		// before initData, whose responses call into those views.
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.travel_claim_claim_fragment, null);

		findViewById(view);
		initView();
		initData();

		return view;
	}

	@Override
	protected boolean isMenuDisplay() {
		return false;
	}

	/**
	 * Binds every view field. The view ids must exist in travel_claim_claim_fragment, or the
	 * fields stay null and initView fails.
	 */
	protected void findViewById(ViewGroup view) {
		sv_main = (StickyScrollView) view.findViewById(R.id.sv_main);
		layout_total_expense = (TravelClaimClaimTotalExpenseLayout) view.findViewById(R.id.layout_total_expense);
		tv_explain = (TextView) view.findViewById(R.id.tv_explain);
		tv_claim_history = (TextView) view.findViewById(R.id.tv_claim_history);
		layout_general_info = (TravelClaimClaimGeneralInfoLayout) view.findViewById(R.id.layout_general_info);
		layout_purpose = (TravelClaimClaimPurposeLayout) view.findViewById(R.id.layout_purpose);
		layout_date = (TravelClaimClaimDateLayout) view.findViewById(R.id.layout_date);
		layout_company = (TravelClaimClaimCompanyLayout) view.findViewById(R.id.layout_company);
		layout_destination = (ApplicationDestinationLayout) view.findViewById(R.id.layout_destination);
		layout_division = (TravelClaimClaimDivisionLayout) view.findViewById(R.id.layout_division);
		layout_cash_in_adv = (TravelClaimClaimCashInAdvanceLayout) view.findViewById(R.id.layout_cash_in_adv);
		layout_remarks = (TravelClaimClaimRemarkLayout) view.findViewById(R.id.layout_remarks);
		switch_attachment = (Switch) view.findViewById(R.id.switch_attachment);
		ll_attachment = (LinearLayout) view.findViewById(R.id.ll_attachment);
		tv_attachment_no = (TextView) view.findViewById(R.id.tv_attachment_no);
		layout_attachment = (ApplicationAttachmentLayout) view.findViewById(R.id.layout_attachment);
		layout_approval = (ApplicationApprovalLayout) view.findViewById(R.id.layout_approval);
		layout_submit = (TravelClaimClaimSubmitLayout) view.findViewById(R.id.layout_submit);
		tv_attachment_camera = (TextView) view.findViewById(R.id.tv_attachment_camera);
		tv_attachment_gallery = (TextView) view.findViewById(R.id.tv_attachment_gallery);
		tv_attachment = (TextView) view.findViewById(R.id.tv_attachment);
	}



	/**
	 * Wires each editable section so that its changes call onDataChanged. For destinations,
	 * divisions, attachments and submit, it also opens the matching child screen or dialog.
	 */
	protected void initView() {
		layout_remarks.setOnUpdatedListener(new TravelClaimClaimRemarkLayout.OnUpdatedListener() {
			@Override
			public void onUpdated() {
				onDataChanged();
			}
		});

		layout_approval.setOnUpdatedListener(new ApplicationApprovalLayout.OnUpdatedListener() {
			@Override
			public void onUpdated() {
				onDataChanged();
			}
		});

		// The explanation link is made visible only by a "89" submit response. The result comes
		// back as a String, is stored, and is sent with the next submit.
		tv_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentHelper.startChildFragment(getActivity(),
						TravelClaimClaimExplanationFragment.newInstance(new OnStatusChangedListener() {
							@Override
							public void OnSuccess(Object object) {
								explanation = (String) object;
								onDataChanged();
							}
						}, explanation, excess_exp_list));
			}
		});

		tv_claim_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentHelper.startChildFragment(getActivity(),
						TravelClaimClaimHistoryListFragment.newInstance(travelClaim.tvlApp_ID, list_history));
			}
		});

		// Adding a destination opens the detail screen with position -1, which the callback treats
		// as an append.
		layout_destination.setOnItemAddedListener(new ApplicationDestinationLayout.OnItemAddedListener() {
			@Override
			public void OnAdded() {
				onDataChanged();
				goToDestinationDetail(-1);
			}
		});
		layout_destination.setOnDetailClickListener(new ApplicationDestinationLayout.OnDetailClickListener() {
			@Override
			public void OnClick(int position) {
				goToDestinationDetail(position);
			}
		});
		layout_destination.setOnItemDeletedListener(new ApplicationDestinationLayout.OnItemDeletedListener() {
			// The position is final so the dialog callback can remove that same index after the
			// user confirms.
			@Override
			public void OnDeleted(final int position) {
				new AlertDialog.Builder(getContext())
						.setMessage(getContext().getString(R.string.are_you_sure))
						.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								list_destinations.remove(position);
								// The total is recomputed from the list before the list view is
								// redrawn, so both show the shortened list.
								updateTotalExpense();
								layout_destination.updateList(list_destinations);
								onDataChanged();
								dialog.dismiss();
							}
						})
						.setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
			}
		});

		layout_division.setOnDetailClickListener(new TravelClaimClaimDivisionLayout.OnDetailClickListener() {
			@Override
			public void OnClick() {
				// The division screen needs a chosen company; without one an error alert is shown
				// and nothing opens.
				if(!checkCompany()) return;
				Fragment fragment = TravelClaimClaimDivisionFragment.newInstance(list_division,
						company, new TravelClaimClaimDivisionFragment.OnUpdatedListener() {

							@Override
							public void OnUpdated(List<TravelClaimDivision> list_old, String date_start) {
								// The list is cleared and refilled rather than replaced, so the
								// same list object that was passed to the division screen and the
								// layout stays in use.
								list_division.clear();
								list_division.addAll(list_old);
								onDataChanged();
								layout_division.update(list_division);
								FragmentHelper.closeTopFragment(getActivity());
							}
						});
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
		});

		layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
			@Override
			public void OnUpdated(final int position) {
				// Only ApplicationAttachment entries, the ones that came from the server, are
				// remembered as deleted. A locally picked Attachment is just dropped from the
				// layout list.
				_Attachment attachment = layout_attachment.getList().remove(position);
				if (attachment instanceof ApplicationAttachment) {
					ApplicationAttachment a = (ApplicationAttachment) attachment;
					a.isDeleted = true;
					list_attachment_deleted.add((ApplicationAttachment) a);
				}
				onDataChanged();
				updateAttachmentLayout();
			}
		});
		tv_attachment_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
			}
		});
		tv_attachment_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery path first goes through the once-only max-count alert, and only then
				// opens the picker.
				popupMultiAttachmentAlert(new OnStatusChangedListener() {
					@Override
					public void OnSuccess(Object object) {
						requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
					}
				});
			}
		});
		tv_attachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMediaDialog();
			}
		});

		// Save writes a draft without validation. Submit first shows the important declaration and
		// then submits with validation. Delete asks for confirmation before removing the draft.
		layout_submit.init(isDraft, new TravelClaimClaimSubmitLayout.OnUpdatedListener() {
			@Override
			public void OnSave() {
				submitEtravelClaim(true);
			}

			@Override
			public void OnSubmit() {
				// Uses the content of the last declaration entry, or "" when the list is null or
				// empty, for example before getImportantDeclaration has answered.
				String declaration = list_important_declaration != null && !list_important_declaration.isEmpty() ? list_important_declaration.get(list_important_declaration.size() - 1).content : "";
				ApplicationImportantDeclarationDialog.show(getContext(),
						declaration,
						new ApplicationImportantDeclarationDialog.OnSubmitListener() {
							@Override
							public void OnSubmit(boolean confirmed) {
								submitEtravelClaim(false);
							}
						});
			}

			@Override
			public void OnDelete() {
				new AlertDialog.Builder(getContext())
						.setMessage(getContext().getString(R.string.are_you_sure))
						.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteDraft();
								dialog.dismiss();
							}
						})
						.setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
			}
		});
	}

	/**
	 * Redraws every section from the fields. The general info layout gets its own clone of
	 * travelClaim, not the instance field.
	 */
	protected void updateListview() {
		updateTotalExpense();
		layout_general_info.update(travelClaim.clone());
		layout_company.updateCompany(company);
		layout_destination.updateList(list_destinations);
		layout_division.update(list_division);
		updateAttachmentLayout();
	}

	protected void updateTotalExpense() {
		// An empty string from getTotalString is shown as "0.00", for example when there are no
		// destinations.
		String total_amount = TravelClaimDestination.getTotalString(list_destinations, -1);
		if (total_amount.isEmpty()) {
			total_amount = "0.00";
		}
		layout_total_expense.update(total_amount);
	}

	/**
	 * The detail screen gets a shallow copy of the list, made with ArrayList.clone, so adding or
	 * removing on that copy does not change this list. The elements themselves are shared, and
	 * only the callback below changes this list.
	 */
	private void goToDestinationDetail(final int position) {
		Fragment fragment = TravelClaimClaimDestinationFragment.newInstance(
				travelClaim,
				(List<TravelClaimDestination>) ((ArrayList<TravelClaimDestination>) list_destinations).clone(),
				position, mode,
				calendar_start,
				calendar_end,
				new TravelClaimClaimDestinationFragment.OnItemUpdatedListener() {
					@Override
					public void OnUpdated(final TravelClaimDestination old) {
						// A negative position means a new entry: it is appended if non-null. An
						// existing position gets the returned entry, or is removed when null comes
						// back; for example, position 2 with null removes index 2.
						if (position < 0) {
							if (old != null) {
								list_destinations.add(old);
							}
						} else {
							if (old != null) {
								list_destinations.set(position, old);
							} else {
								list_destinations.remove(position);
							}
						}

						// The list is sorted before the total and the list view are refreshed, so
						// positions shown to the user match the list indexes used on the next
						// click.
						sortDestination();
						updateTotalExpense();
						layout_destination.updateList(list_destinations);
					}
				});
		FragmentHelper.startChildFragment(getActivity(), fragment);
	}

	private void sortDestination() {
		Collections.sort(list_destinations);
	}

	/**
	 * The counter is blank for zero and shows the size otherwise. The add control is hidden once
	 * the size reaches MAX_NO: with 10 items it is GONE, with 9 it is VISIBLE. When the list is
	 * empty, the visibility is left as it was.
	 */
	private void updateAttachmentLayout() {
		if (layout_attachment.getList().isEmpty()) {
			tv_attachment_no.setText("");
		} else {
			tv_attachment_no.setText("" + layout_attachment.getList().size());
			if (layout_attachment.getList().size() >= MAX_NO) {
				tv_attachment.setVisibility(View.GONE);
			} else {
				tv_attachment.setVisibility(View.VISIBLE);
			}
		}
		layout_attachment.notifyDataSetChanged();
	}

	/**
	 * The room left under MAX_NO is passed so the picker can enforce the same limit as this screen.
	 */
	private void requestAttachment(ApplicationAttachmentFragment.MODE mode) {
		// With 7 attachments already in the list, the picker is told 10 - 7 = 3.
		Fragment fragment = ApplicationAttachmentFragment.newInstance(mode, MAX_NO - layout_attachment.getList().size(), new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
			@Override
			public void OnAdded(Attachment attachment) {
				// Each attachment the picker returns is appended and the counter and list are
				// refreshed, so several additions from one picker session each pass through here.
				onDataChanged();
				layout_attachment.getList().add(attachment);
				updateAttachmentLayout();
			}
		});
		FragmentHelper.startChildHiddenFragment(getActivity(), fragment);
	}

	/**
	 * The alert appears until the user picks "do not show again", which stores the flag in
	 * SPManager. Both buttons continue to the picker, and when the flag is already set the
	 * listener is called at once.
	 */
	private void popupMultiAttachmentAlert(final OnStatusChangedListener onStatusChangedListener) {
		if (!SPManager.isClaimAttachmentAlert(getContext())) {
			new AlertDialog.Builder(getContext())
					.setMessage(getString(R.string.claim_attachment_max_alert, MAX_NO))
					.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onStatusChangedListener.OnSuccess(null);
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onStatusChangedListener.OnSuccess(null);
							SPManager.setClaimAttachmentAlert(getContext(), true);
							dialog.dismiss();
						}
					})
					.create()
					.show();
		} else {
			onStatusChangedListener.OnSuccess(null);
		}
	}



	protected void initData() {
		// The claim's trip dates are copied into this screen's calendars. An exception from either
		// line stops the copy at that point and is ignored, leaving the constructed values.
		try {
			calendar_start.setTime(travelClaim.calendar_start.getTime());
			calendar_end.setTime(travelClaim.calendar_end.getTime());
		} catch (Exception e) {

		}

		// The date layout is bound before any response arrives. The draft path later changes these
		// calendars in place and calls updateView.
		layout_date.init(calendar_start, calendar_end);

		// Starts the load chain: declaration, then form id, then draft or trip detail.
		getImportantDeclaration();
	}

	protected void getClaimFormId() {
		// The "eTravelClaim" key selects the form. Only after its id arrives does the detail load
		// start, so FORM_ID is known before any submit button can act on loaded data.
		APIService.getClaimFormId(this,
				new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object object, String message) {
				FORM_ID = (String) object;
				if (isDraft) {
					getApplicationDraftDetail(travelClaim.claim_id);
				} else {
					getETravelDetail(travelClaim.tvlApp_ID);
				}
			}


		}),
				getToken(),
				"eTravelClaim");
	}

	
	/**
	 * Loads the approved trip for a new claim and builds all claim state from it: destinations,
	 * default charge-to divisions, approvers, history and cash in advance.
	 */
	private void getETravelDetail(String tvlApp_ID) {
		APIService.getETravelDetail(this,
				new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object object, String message) {
				getETravelDetailResponse response = (getETravelDetailResponse) object;

                // A trip-level default project is stamped on every charge-to entry. Without one,
                // each entry takes its own def_fg_project when present, and otherwise keeps the
                // project fields it came with.
                if (response.def_fg_project != null) {
                    String projectCode = response.def_fg_project.key;
                    String projectDescription = response.def_fg_project.value;
                    if (response.def_charge_to_list != null && response.def_charge_to_list.def_charge_to.size() >= 1) {
                        for (TravelClaimChargeTo to : response.def_charge_to_list.def_charge_to) {
                            to.fg_project_name = projectDescription;
                            to.fg_project_code = projectCode;
                        }
                    }
                } else {if (response.def_charge_to_list != null && response.def_charge_to_list.def_charge_to.size() >= 1) {
					for (TravelClaimChargeTo to : response.def_charge_to_list.def_charge_to) {
						if (to != null && to.def_fg_project != null) {
							to.fg_project_name = to.def_fg_project.value;
							to.fg_project_code = to.def_fg_project.key;
						}
					}
				}}

				layout_purpose.update(response.trip_purpose, response.purpose_detail);
				// The company list is requested here, while the trip's default company is set from
				// this response.
				getETravelClaimE1Company();

				company = response.def_company;

				// Trip-detail dates use yyyy/MM/dd, unlike the dd/MM/yyyy the draft path parses.
				list_destinations.addAll(response.destination_list.destination);
				SimpleDateFormat sdf_hour = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
				for (TravelClaimDestination dest : list_destinations) {
					// A parse failure is printed and stops at that field. If the start parses but
					// the end does not, only the start calendar changes.
					try {
						Date date = sdf_hour.parse(dest.start_date);
						dest.calendar_start.setTime(date);
						date = sdf_hour.parse(dest.end_date);
						dest.calendar_end.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				list_division.clear();
				// Kept so a later company change can rebuild the divisions from these defaults.
				def_charge_to = response.def_charge_to_list != null ? response.def_charge_to_list.def_charge_to : null;
				if (def_charge_to != null) for (TravelClaimChargeTo to : def_charge_to) {
					TravelClaimDivision d = new TravelClaimDivision();
					d.type = to.def_charge_type;
					d.ou_code = new ChargeToDivision();
					d.ou_code.division_id = to.def_charge_to_ou.key;
					d.ou_code.division_name = to.def_charge_to_ou.value;
					d.hb_code = new ChargeToCountry();
					d.hb_code.homebase_code = to.def_charge_to_hb.key;
					d.hb_code.homebase_name = to.def_charge_to_hb.value;
					d.others = to.def_charge_to_others;
					// The percent text is parsed and then truncated by the int cast, so "33.9"
					// becomes 33. The draft path keeps 33.9.
					d.percentage = (int) Double.parseDouble(to.def_percent);
                    // A project is attached only when the default company's need_fg_project is "Y"
                    // in any case and the entry has both a project name and code.
                    if ("Y".equalsIgnoreCase(response.def_company.need_fg_project)
                            && to.fg_project_name != null && to.fg_project_code != null) {
                        d.projectID = new ProjectID(to.fg_project_name, to.fg_project_code);
                    }
					list_division.add(d);
				}

				// The false flag means no approver here is marked non-editable.
				layout_approval.updateList(ApiApprovalConvert(
						response.approval_path.approver, false));

				list_history.clear();
				list_history.addAll(response.claim_history);
				if (!list_history.isEmpty()) {
					tv_claim_history.setVisibility(View.VISIBLE);
					// The claim history link is shown only when earlier claims exist, and their
					// date strings are parsed into calendars first.
					readDates(list_history);
				}

				layout_cash_in_adv.update(response.cash_in_adv, response.cash_in_adv_status);

				// The switch listener is added after the data is loaded, so loading never counts
				// as a user change.
				switch_attachment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						onDataChanged();
					}
				});

				updateListview();
			}
			
			
		}),
		getToken(),
		 tvlApp_ID );
	}

	/** Reads the yyyy/MM/dd dates of the trip's earlier claims into their calendars. */
	static void readDates(List<TravelClaimHistory> list_history) {
		// Each history entry is parsed in the order claim, start, end. A failure stops at that
		// field for that entry only, and the loop continues with the next entry.
		SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		for (TravelClaimHistory history : list_history) {
			try {
				Date date = sdf_day.parse(history.claim_date);
				history.calendar_claim.setTime(date);
				date = sdf_day.parse(history.start_date);
				history.calendar_start.setTime(date);
				date = sdf_day.parse(history.end_date);
				history.calendar_end.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private void getApplicationDraftDetail(String app_id) {
		APIService.getTravelClaimDraftDetail(getContext(),
				new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object object, String message) {
				GetTravelClaimDraftDetailResponse response = (GetTravelClaimDraftDetailResponse) object;

				// Destinations are converted to calendars and expense lists before the shared
				// handler appends them to list_destinations.
				convertDraftDestination(response.destination_list, (MainActivity) getActivity(), response.tvlApp_ID);
				handleGetTravelClaimDraftDetailResponse(response);
			}
		}),
		getToken(),
		app_id);
	}

	/**
	 * Fills all screen state from a saved draft. Unlike the trip path, it takes the dates,
	 * company, remarks, attachment-proof flag and attachments from the response.
	 */
	protected void handleGetTravelClaimDraftDetailResponse(final GetTravelClaimDraftDetailResponse response) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

		layout_purpose.update(response.trip_purpose, response.purpose_detail);
		try {
			Date date = sdf.parse(response.trip_start_date);
			// The calendars are changed in place with setTime, so updateView on the date layout
			// shows the new dates without a new init.
			calendar_start.setTime(date);
			date = sdf.parse(response.trip_end_date);
			calendar_end.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		layout_date.updateView();
		getETravelClaimE1Company();

		// The draft carries the company as flat fields, so a Company is built here and
		// list_division gets its project flags from the converted draft, not from this object.
		company = new Company();
		company.code = response.company_code;
		company.name = response.company_name;
		company.loc_id = response.company_loc_id;
		company.need_customer = response.need_customer;
		company.mapping_stream = response.mapping_stream;
		company.need_fg_project = response.need_fg_project;

        // The destinations are appended; on the first load the list is still empty.
        list_destinations.addAll(response.destination_list);
		list_division.clear();
		list_division.addAll(convertDraftDivision(response.charge_to_list));
		layout_cash_in_adv.update(response.cash_in_adv, response.cash_in_adv_status);
		layout_remarks.setRemarks(response.remarks);

		// The switch is checked before its listener is added, so restoring "Y" does not count as a
		// user change.
		if (response.has_exrate_proof.equalsIgnoreCase("Y")) {
			switch_attachment.setChecked(true);
		}
		switch_attachment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onDataChanged();
			}
		});

		layout_attachment.setAllowSort(false);
		// The layout's list is cleared and refilled from the response with sorting turned off.
		// These server entries are the ones that later go to list_attachment_deleted when removed.
		layout_attachment.getList().clear();
		layout_attachment.getList().addAll(response.attachment_list);

		// An "N" stops the user from adding approvers to this draft.
		if (response.allow_add_approver.equalsIgnoreCase("N")) {
			layout_approval.disallowAdd();
		}
		// The true flag lets approvers with allow_edit "N" become non-editable.
		layout_approval.updateList(ApiApprovalConvert(response.approval_path, true));

		updateListview();
	}

	/**
	 * For each destination, it parses the dd/MM/yyyy trip dates and swaps in city_other_name when
	 * city_id is "-1". It also turns the API hotel and other-expense rows into entries of
	 * list_expense. A ParseException anywhere skips the rest of that destination's conversion.
	 * Non-numeric amounts throw NumberFormatException out of the method.
	 */
	public static void convertDraftDestination(List<TravelClaimDestination> destination_list, final MainActivity mainActivity, final String tvlApp_ID) {
		SimpleDateFormat sdf_day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

		for (TravelClaimDestination d : destination_list) {
			try {
				Date start = sdf_day.parse(d.start_date);
				d.calendar_start.setTime(start);
				Date end = sdf_day.parse(d.end_date);
				d.calendar_end.setTime(end);

				if (d.city_id.equalsIgnoreCase("-1")) {
					d.city_name = d.city_other_name;
				}

				for (TravelClaimExpenseHotelFromAPI foreign : d.hotel_expense_list) {
					TravelClaimExpenseHotel i = new TravelClaimExpenseHotel();

					i.hotel = new TravelClaimHotel();
					i.hotel.code = foreign.hotel_code;
					i.hotel.name = foreign.hotel_name;
					i.hotel.other_name = foreign.hotel_other_name;
					// Each hotel starts its own lookup request, which later fills show_other and
					// show_reason on this same hotel object.
					getETravelClaimHotel(mainActivity, tvlApp_ID, d.country_id, d.city_id, i);

					// Check-in and check-out are optional; an empty value leaves that calendar as
					// the constructor made it.
					if (!AppHelper.isStringEmpty(foreign.hotel_checkin_date)) {
						start = sdf_day.parse(foreign.hotel_checkin_date);
						i.calendar_start = new TravelClaimCalendar();
						i.calendar_start.setTime(start);
					}
					if (!AppHelper.isStringEmpty(foreign.hotel_checkout_date)) {
						end = sdf_day.parse(foreign.hotel_checkout_date);
						i.calendar_end = new TravelClaimCalendar();
						i.calendar_end.setTime(end);
					}

					i.attachment_no = foreign.hotel_attach_no;
					i.hotel_total_days = foreign.hotel_total_days;
					i.currency = new Currency();
					i.currency.code = foreign.hotel_bill_cur;
					i.total_room_charge = Double.parseDouble(foreign.hotel_room_chg);
					i.total_taxes = Double.parseDouble(foreign.hotel_tax);
					i.total_food_beverage = Double.parseDouble(foreign.hotel_meal);
					i.total_other = Double.parseDouble(foreign.hotel_other_chg);
					i.vat_amount = Double.parseDouble(foreign.hotel_vat_amt);
					i.hotel_reason = new TravelClaimHotelReason();
					i.hotel_reason.code = foreign.hotel_reason_code;
					i.hotel_reason_other = foreign.hotel_other_reason;

					d.list_expense.add(i);
				}

				for (TravelClaimExpenseOtherFromAPI foreign : d.other_expense_list) {
					TravelClaimExpenseOther i = new TravelClaimExpenseOther();

					// The expense date is parsed without an emptiness check, so an empty date
					// raises ParseException and ends this destination's conversion.
					start = sdf_day.parse(foreign.exp_date);
					i.calendar.setTime(start);
					i.type = new TravelClaimExpenseType();

					i.type.id = foreign.exp_item_id;
					i.type.name = foreign.exp_item_name;

					i.currency = new Currency();
					i.currency.code = foreign.exp_cur;
					i.amount = Double.parseDouble(foreign.exp_amt);
					i.vat_amount= Double.parseDouble(foreign.exp_vat_amt);
					i.attachment_no = foreign.exp_attach_no;
					i.remarks = foreign.exp_remarks;
					for (TravelClaimExpenseOtherFromAPIAdditionField field : foreign.exp_add_field_list) {
						// Additional fields are keyed by their field id, with "" as the pair's
						// first element and the stored value as the second.
						i.map_id_value_pair.put(field.add_field_id, new Pair<String, String>("", field.add_field_value));
					}
					d.list_expense.add(i);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds new division objects from the draft's charge-to rows. The percent is kept as parsed,
	 * so "33.5" stays 33.5. A customer object is always created, even when its code and name are
	 * null.
	 */
	public static List<TravelClaimDivision> convertDraftDivision(List<TravelClaimDraftDivision> charge_to_list) {
		List<TravelClaimDivision> list_division = new ArrayList<>();

		for (TravelClaimDraftDivision draft : charge_to_list) {
			TravelClaimDivision d = new TravelClaimDivision();
			d.type = draft.charge_type;
			d.ou_code = new ChargeToDivision();
			d.ou_code.division_id = draft.ou_code;
			d.ou_code.division_name = draft.ou_name;
			d.hb_code = new ChargeToCountry();
			d.hb_code.homebase_code = draft.hb_code;
			d.hb_code.homebase_name = draft.hb_name;
			d.others = draft.others;
			d.percentage = Double.parseDouble(draft.percent);

			d.customer = new E1_customer();
			d.customer.key = draft.e1_customer_code;
			d.customer.value = draft.e1_customer_name;
            // A project is attached only when its code and name are both non-null and non-empty.
            if (draft.fg_project_code != null && draft.fg_project_name != null
                    && !draft.fg_project_name.isEmpty()&& !draft.fg_project_code.isEmpty()) {
                d.projectID = new ProjectID(draft.fg_project_name, draft.fg_project_code);
            }
			list_division.add(d);
		}

		return list_division;
	}

	/**
	 * Fetches the hotel list for the destination's country and city. The first entry whose code
	 * matches, ignoring case, copies its show_other and show_reason flags onto the given hotel.
	 * With no match, the hotel is left unchanged.
	 */
	public static void getETravelClaimHotel(MainActivity mainActivity, String tvlApp_ID, String country_code, String city_code, final TravelClaimExpenseHotel thisHotel) {
		APIService.getETravelClaimHotel(mainActivity,
				new DefaultVolleyCallback(mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object object, String message) {

						for (TravelClaimHotel h : (List<TravelClaimHotel>) object) {
							if (thisHotel.hotel.code.equalsIgnoreCase(h.code)) {
								thisHotel.hotel.show_other = h.show_other;
								thisHotel.hotel.show_reason = h.show_reason;
								break;
							}
						}
					}
				}),
				mainActivity.getToken(),
				tvlApp_ID,
				country_code,
				city_code);
	}

	/**
	 * Fills the company picker. Picking a company replaces company, refreshes the divisions for
	 * it, and closes the top fragment.
	 */
	private void getETravelClaimE1Company() {

		APIService.getETravelClaimE1Company(this,
				new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			
			@Override
			public void onResponse(Object object, String message) {
				GetGeneralClaimE1CompanyResponse response = (GetGeneralClaimE1CompanyResponse) object;
				
				layout_company.init(response.list, new TravelClaimClaimCompanyLayout.OnInfoUpdatedListener() {
					
					@Override
					public void OnCompanyUpdated(Company old) {
						company = old;
						travelClaimApplicationChargeToUpdateLayout();
						FragmentHelper.closeTopFragment(getActivity());
					}
				});

				// After the picker is filled, the scroll view is moved back to the top.
				sv_main.setScrollY(0);
			}
		}),
		getToken() );
	}

	/**
	 * Called after a company change. With trip defaults, it rebuilds list_division from
	 * def_charge_to using the new company's project flag, which replaces any division edits.
	 * Without defaults, which is the draft path, it only clears each division's project when the
	 * new company does not need one.
	 */
	private void travelClaimApplicationChargeToUpdateLayout() {
		// update division project id
		if (def_charge_to != null) {
			list_division.clear();
			for (TravelClaimChargeTo to : def_charge_to) {
				TravelClaimDivision d = new TravelClaimDivision();
				d.type = to.def_charge_type;
				d.ou_code = new ChargeToDivision();
				d.ou_code.division_id = to.def_charge_to_ou.key;
				d.ou_code.division_name = to.def_charge_to_ou.value;
				d.hb_code = new ChargeToCountry();
				d.hb_code.homebase_code = to.def_charge_to_hb.key;
				d.hb_code.homebase_name = to.def_charge_to_hb.value;
				d.others = to.def_charge_to_others;
				d.percentage = (int) Double.parseDouble(to.def_percent);
				if ("Y".equalsIgnoreCase(company.need_fg_project)
						&& to.fg_project_name != null && to.fg_project_code != null) {
					d.projectID = new ProjectID(to.fg_project_name, to.fg_project_code);
				}
				list_division.add(d);
			}
			layout_division.update(list_division);
		} else {
			if (!"Y".equalsIgnoreCase(company.need_fg_project)) {
				for (TravelClaimDivision d : list_division) {
					d.projectID = null;
				}
			}
		}
	}
	
	/**
	 * Turns approvers into Favourite entries, skipping null ones. Any exception, such as a null
	 * list or a null allow_edit on the draft path, ends the loop, and the approvers converted so
	 * far are returned.
	 */
	protected List<Favourite> ApiApprovalConvert(List<LeaveApprover> list_approver, boolean isDraft) {
		List<Favourite> newList = new ArrayList<Favourite>();

		try {
			for (LeaveApprover approver : list_approver) {
				if (approver == null) {
					continue;
				}

				Favourite f = new Favourite();
				f.staffId = approver.approver_code;
				f.name = approver.approver_name;
				if (isDraft && approver.allow_edit.equalsIgnoreCase("N")) {
					f.allowEdit = false;
				}
				newList.add(f);
			}
		} catch (Exception e) {

		}

		return newList;
	}

	/**
	 * Maps the action to request values. A draft save of a new claim sends status SD, action "0"
	 * and claim id "0". A save of an existing draft sends SD, "0" and its claim_id. A submit of a
	 * draft sends null, null and its claim_id. A submit of a new claim sends all three as null.
	 */
	protected void submitEtravelClaim(final boolean isSaveAsDraft) {
		String sendAction = "0";
		String claim_id = null;
		String status = "SD";
		if (isSaveAsDraft) {
			claim_id = isDraft ? travelClaim.claim_id : "0";
		} else{
			if (isDraft) {
				claim_id = travelClaim.claim_id;
				sendAction = null;
				status = null;
			} else {
				sendAction = null;
				status = null;
			}
		}

		submitEtravelClaim(status, sendAction, claim_id, isSaveAsDraft);
	}

	protected void submitEtravelClaim(final String status, String sendAction, String claim_id, final boolean isSaveAsDraft) {
		// Saves skip validation. The attachment JSON lists the current entries followed by the
		// deleted server entries.
		if (isSaveAsDraft || check_before_submit()) {
			List<_Attachment> attachmentList = new ArrayList<_Attachment>();
			attachmentList.addAll(layout_attachment.getList());
			attachmentList.addAll(list_attachment_deleted);

			List<String> localAttachments = new ArrayList<>();

			// Only locally picked entries contribute file paths; every entry that is not an
			// ApplicationAttachment is cast to Attachment here.
			for (int position = 0; position < layout_attachment.getList().size(); position++) {
                if (layout_attachment.getList().get(position) instanceof ApplicationAttachment) {
                    continue;
                }
				localAttachments.add(((Attachment) layout_attachment.getList().get(position)).path);
			}

			// Deleted server attachments add a path only when they carry a non-empty one.
			for (int i = 0; i < list_attachment_deleted.size(); i++) {
				if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty()) {
					localAttachments.add(list_attachment_deleted.get(i).path);
				}
			}

			APIService.submitEtravelClaim(this,
					new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
						
						@Override
						public void onResponse(Object object, String message) {
							SubmitEtravelClaimResponse response = (SubmitEtravelClaimResponse) object;
							// A draft save shows the success alert without reading error_code,
							// then closes the screen and notifies the caller.
							if (isSaveAsDraft) {
								alert(getString(R.string.travel_claim_claim_fragment_save_as_draft_success),
										new OnStatusChangedListener() {
											@Override
											public void OnSuccess(Object object) {
												FragmentHelper.closeTopFragment(getActivity());
												onItemUpdatedListener.OnUpdated();
											}
										});
							} else {
                                // "01" means submitted. The message shows ref_no(claim_no) when
                                // claim_no is set, and the server message otherwise.
                                if (response.error_code.equals("01")) {
									String sub_title = travelClaim.claim_no != null ?
											getString(R.string.travel_submitted_sub_title)+"\n"  + travelClaim.ref_no+"("+travelClaim.claim_no+")"
											:
										getString(R.string.travel_submitted_sub_title)+"\n" + response.error_msg;
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.myprofile_photo_submited)
                                            .setMessage(sub_title)
                                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FragmentHelper.closeTopFragment(getActivity());
                                                    onItemUpdatedListener.OnUpdated();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create()
                                            .show();
                                } else if (response.error_code.equals("89")) {
                                    alert(response.error_msg);
                                    excess_exp_list = response.excess_exp_list;
                                    explanation = "";
                                    tv_explain.setVisibility(View.VISIBLE);
									sv_main.setScrollY(0);
                                } else {
                                    alert(response.error_msg);
                                }
							}
						}
						
					}),
					getToken(),
					FORM_ID,
					status,
					sendAction,
					claim_id,
					travelClaim.ref_no,
					travelClaim.tvlApp_ID,
					company.code,
					switch_attachment.isChecked() ? "Y" : "N",
					calendar_start.get_date_json(),
					calendar_end.get_date_json(),
					explanation,
					layout_remarks.getRemarks(),
					TravelClaimDivision.getJson(list_division).toString(),
					TravelClaimDestination.getJson(list_destinations).toString(),
					TravelMainFragment.get_approval_json(layout_approval.getList()),
					_Attachment.getJson(attachmentList).toString(),
					localAttachments);
		}
	}

	/**
	 * Deletes the draft by its claim_id under the "eTravelClaim" key, then closes the screen and
	 * notifies the caller.
	 */
	private void deleteDraft() {
		APIService.deleteDraft(getContext(),
				new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
					@Override
					public void onResponse(Object object, String message) {
						FragmentHelper.closeTopFragment(getActivity());
						onItemUpdatedListener.OnUpdated();
					}
				}),
				getToken(),
				"eTravelClaim", travelClaim.claim_id);
	}

	private void getImportantDeclaration() {
		APIService.getImportantDeclaration(getContext(),
				new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
					@Override
					public void onResponse(Object object, String message) {
						list_important_declaration = (List<ImportantDeclaration>) object;

						// The form id request starts only after the declaration arrives, which
						// orders the load chain.
						getClaimFormId();
					}
				}),
				getToken(),
				"eTravelClaim");
	}

	/**
	 * Shows the company error alert and returns false when no company is set in the company
	 * layout.
	 */
	protected boolean checkCompany() {
		if (!layout_company.isCompanySet()) {
			alert(getString(R.string.claim_company_incorrect_error));
			return false;
		}

		return true;
	}

	/**
	 * Submit validation currently consists of the company check alone.
	 */
	protected boolean check_before_submit() {
		if (!checkCompany()) {
			return false;
		}
		return true;
	}

    /**
     * MainActivity.canLeave is a static flag, so clearing it affects the whole activity until a
     * discard or another screen sets it again.
     */
    private void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    public void showMediaDialog() {
		// The dialog opens only when the permission check passes. The gallery choice marks a
		// change before opening the picker, while the camera choice relies on OnAdded to do so.
		if (OneTouchHelper.checkPermission(getActivity())) {
			new AlertDialog.Builder(getActivity())
					.setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									popupMultiAttachmentAlert(new OnStatusChangedListener() {
										@Override
										public void OnSuccess(Object object) {
                                            onDataChanged();
											requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
										}
									});
								}
							})
					.setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
								}
							}).show();
		}
	}

	@Override
	protected int getSectionForUpdateUI() {
		// Tells the base fragment which app section this screen belongs to.
		return Constants.SECTION_TRAVEL_CLAIM;
	}

	@Override
	protected boolean isDetailPage() {
		// Reports this screen as a detail page to the base fragment.
		return true;
	}

}
