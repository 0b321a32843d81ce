/*
 * Runs the travel application form: it loads trip purposes, travel modes, cities, countries and
 * the user's travel settings from the API, lets the user build lists of destinations, approvers
 * and charge-to divisions through child fragments, checks the form, and submits it as JSON
 * strings. Cities, countries and settings load as a chain, each callback starting the next. This
 * means the city list exists before a country choice filters it, and both exist before the
 * settings pick defaults. The destination list is shared with the list adapter, while the approver
 * and division lists go to child fragments as copies and are replaced on save. A successful submit
 * swaps in a fresh instance of this fragment.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.TravelAppSetting;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.model.internal.TravelMode;
import com.belrovik.onetouch.common.model.internal.TripPurpose;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback.OnCallBackListener;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalFragment.OnApprovalChangeListener;
import com.belrovik.onetouch.main.eapplication.etravel.TravelDestinationFragment.OnDestinationSubmitListener;
import com.belrovik.onetouch.main.eapplication.etravel.TravelDivisionFragment.OnDivisionChangeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TravelMainFragment extends _AbstractMainFragment {

	LinearLayout linearlayout_destination_more_than_one;
	TextView btn_submit, tv_history, btn_destination_no_item, btn_attachments;
	ChoiceSpinner spin_purpose_type, spin_country, spin_city, spin_mode;
	EditText et_purpose_detail, et_remarks, et_city;
	TextView btn_destinations_add, btn_approval, btn_change_to;
	ListView lv_destinations;
	TravelMainDestinationAdapter adapter;
	/**
	 * Shared by reference with the destination adapter, so changes here followed by
	 * notifyDataSetChanged update the list view; each entry keeps 1-based months.
	 */
	List<Destination> list_destination = new ArrayList<>();
	/**
	 * Approvers sent on submit; filled from the settings approval path and replaced as a whole
	 * when the approval child fragment saves.
	 */
	List<Favourite> list_approval = new ArrayList<>();
	/**
	 * Charge-to splits sent on submit; the settings response adds one default entry at 100
	 * percent, and the division child fragment's save replaces the whole list.
	 */
	List<TravelDivision> list_division = new ArrayList<>();
	/**
	 * Full city master across all countries; the city spinner only shows the subset whose
	 * country_master_id matches the chosen country.
	 */
	List<City> LIST_CITY;
	List<Country> LIST_COUNTRY;
	/**
	 * Departure city key from settings, matched against city_id when the first country selection
	 * after settings filters the city list.
	 */
	String DEFAULT_CITY_ID;
	/**
	 * False only between a settings response that supplies a default city and the next country
	 * selection. selectCityForFirstLoad consumes it and sets it back to true, so later country
	 * changes leave the city unchosen.
	 */
	private boolean isCityFirstLoaded = true;

	/**
	 * Each call of the returned factory builds a new fragment through newInstance, so no instance
	 * is shared between uses.
	 */
	public static FragmentFactory getFragmentFactory() {
		return new FragmentFactory() {

			@Override
			public Fragment getFragment() {
				return TravelMainFragment.newInstance();
			}
		};
	}

	/**
	 * The arguments bundle is empty, so the form takes no input and starts blank.
	 */
	public static Fragment newInstance() {
		Fragment hf = new TravelMainFragment();
		Bundle bundle = new Bundle();
		hf.setArguments(bundle);
		return hf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. Views are bound before initData because the API callbacks
		// write into the spinners, and the adapter is built before the listeners so that
		// destination submits can notify it.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.travel_main_fragment, null);
		checkOfficeUpdate();
		initView(view);
		initData();
		setListviewAdapter();
		setListener();
		return view;
	}

	private void initView(ViewGroup view) {
		linearlayout_destination_more_than_one = (LinearLayout) view
				.findViewById(R.id.linearlayout_destination_more_than_one);
		btn_submit = (TextView) view.findViewById(R.id.btn_submit);
		tv_history = (TextView) view.findViewById(R.id.tv_history);
		btn_destination_no_item = (TextView) view.findViewById(R.id.btn_destination_no_item);
		spin_purpose_type = (ChoiceSpinner) view.findViewById(R.id.spin_purpose_type);
		et_purpose_detail = (EditText) view.findViewById(R.id.et_purpose_detail);
		spin_country = (ChoiceSpinner) view.findViewById(R.id.spin_country);
		spin_city = (ChoiceSpinner) view.findViewById(R.id.spin_city);
		et_city = (EditText) view.findViewById(R.id.et_city);
		spin_mode = (ChoiceSpinner) view.findViewById(R.id.spin_mode);
		et_remarks = (EditText) view.findViewById(R.id.et_remarks);
		btn_destinations_add = (TextView) view.findViewById(R.id.btn_destinations_add);
		lv_destinations = (ListView) view.findViewById(R.id.lv_destinations);
		btn_approval = (TextView) view.findViewById(R.id.btn_approval);
		btn_change_to = (TextView) view.findViewById(R.id.btn_change_to);
		btn_attachments = (TextView) view.findViewById(R.id.btn_attachments);
	}

	private void initData() {
		// The purpose and mode masters load independently of the city chain, so their responses
		// may arrive in any order relative to it.
		getTripPurposeMaster();
		// the country master and the app setting are loaded in turn after the city master
		getCityMaster();
		getTravelModeMaster();
	}

	private void getTripPurposeMaster() {
		APIService.getTripPurposeMaster(TravelMainFragment.this,
				new DefaultVolleyCallback((MainActivity) getActivity(), new OnCallBackListener() {

					@Override
					public void onResponse(Object response, String message) {
						// A null response leaves the purpose spinner without choices, which
						// checkData later reports as an empty purpose.
						ArrayList<TripPurpose> triproposeList = (ArrayList<TripPurpose>) response;
						if (null != triproposeList) {
							spin_purpose_type.setContentList(triproposeList);
							spin_purpose_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
								@Override
								public String getChoiceString(Object object) {
									TripPurpose info = (TripPurpose) object;
									return info.trip_purpose_name;
								}
							});
						}
					}
				}), getToken());
	}

	private void getCityMaster() {
		APIService.getCityMaster(getContext(),
				new DefaultVolleyCallback((MainActivity) getActivity(), new OnCallBackListener() {

					@Override
					public void onResponse(Object response, String message) {
						// Kept for the whole fragment because the country handler filters it on
						// every country choice; the city spinner gets no content list here.
						LIST_CITY = (ArrayList<City>) response;
						if (null != LIST_CITY) {
							spin_city.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
								@Override
								public String getChoiceString(Object object) {
									City info = (City) object;
									return info.city_name;
								}

								@Override
								public void onChoiceSelected(int selectPosition, Object object) {
									// Picking the city marked as other reveals the free-text city
									// field; any other city hides it.
									if (((City) object).city_id.equals(Constants.CITY_OTHER_CODE)) {
										et_city.setVisibility(View.VISIBLE);
									} else {
										et_city.setVisibility(View.GONE);
									}
								}
							});
						}

						// Called outside the null check, so the country load, and then the
						// settings load, still go ahead when the city response is null.
						getCountryMaster();
					}
				}), getToken());
	}

	private void getCountryMaster() {
		APIService.getCountryMaster(getContext(),
				new DefaultVolleyCallback((MainActivity) getActivity(), new OnCallBackListener() {

					@Override
					public void onResponse(Object response, String message) {
						LIST_COUNTRY = (ArrayList<Country>) response;
						if (null != LIST_COUNTRY) {
							spin_country.setContentList(LIST_COUNTRY);
							spin_country.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
								@Override
								public String getChoiceString(Object object) {
									Country info = (Country) object;
									return info.country_name;
								}

								@Override
								public void onChoiceSelected(int selectPosition, Object object) {
									String country_code = ((Country) object).country_id;
									// For the country marked as other, no city list applies: the
									// spinner is hidden and the typed city name is used instead.
									if (country_code.equals(Constants.COUNTRY_OTHER_CODE)) {
										spin_city.setVisibility(View.GONE);
										et_city.setVisibility(View.VISIBLE);
									} else {
										spin_city.setVisibility(View.VISIBLE);
										et_city.setVisibility(View.GONE);
										// Clearing the choice before swapping the list keeps a
										// city from the previous country from staying selected.
										spin_city.setChoice(-1);
										List<City> list = new ArrayList<>();
										for (City city : LIST_CITY) {
											if (country_code.equals(city.country_master_id)) {
												list.add(city);
											}
										}
										spin_city.setContentList(list);

										// Has effect only once, right after the settings supplied
										// a default city; see isCityFirstLoaded.
										selectCityForFirstLoad(list);
									}
								}
							});
						}

						// Settings are fetched last so that LIST_COUNTRY is available for the
						// default country lookup.
						getLeaveAppSetting();
					}
				}), getToken());
	}

	private void getTravelModeMaster() {
		APIService.getTravelModeMaster(TravelMainFragment.this,
				new DefaultVolleyCallback((MainActivity) getActivity(), new OnCallBackListener() {

					@Override
					public void onResponse(Object response, String message) {
						ArrayList<TravelMode> travelmodeList = (ArrayList<TravelMode>) response;
						if (null != travelmodeList) {
							spin_mode.setContentList(travelmodeList);
							spin_mode.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
								@Override
								public String getChoiceString(Object object) {
									TravelMode info = (TravelMode) object;
									return info.travel_mode_name;
								}
							});
						}
					}
				}), getToken());
	}

	private void getLeaveAppSetting() {
		APIService.getTravelAppSetting(TravelMainFragment.this,
				new DefaultVolleyCallback((MainActivity) getActivity(), new OnCallBackListener() {
					@Override
					public void onResponse(Object response, String message) {
						GetTravelAppSettingResponse r = (GetTravelAppSettingResponse) response;
						TravelAppSetting setting = r.app_setting;

						// When a project is required, the default project's key and value become
						// the chosen project code and name.
						if (setting != null && "Y".equalsIgnoreCase(setting.need_fg_project)) {
							if (setting.def_fg_project != null) {
								setting.fg_project_code = setting.def_fg_project.key;
								setting.fg_project_name = setting.def_fg_project.value;
							}
						}

						// Any failure reading the default city, such as a missing def_depart_city,
						// leaves the flag true, so no automatic city selection happens.
						try {
							DEFAULT_CITY_ID = setting.def_depart_city.key;
							isCityFirstLoaded = false;
						} catch (Exception e) {
							isCityFirstLoaded = true;
						}

						try {
							String country = setting.def_depart_country.key;
							if (country != null) {
								// Finds the index of the default country in the same list the
								// spinner shows; with no match, the spinner keeps no choice.
								for (int i = 0; i < LIST_COUNTRY.size(); i++) {
									if (country.equals(LIST_COUNTRY.get(i).country_id)) {
										spin_country.setChoice(i);
										break;
									}
								}
							}
						} catch (Exception e) {
						}

						try {
							// Builds one charge-to entry from the default division and home base,
							// taking the full 100 percent; if any default is missing, the
							// exception skips adding it.
							TravelDivision div = new TravelDivision();
							div.ou_code = new ChargeToDivision();
							div.ou_code.division_id = setting.def_charge_to_ou.key;
							div.ou_code.division_name = setting.def_charge_to_ou.value;
							div.hb_code = new ChargeToCountry();
							div.hb_code.homebase_code = setting.def_charge_to_hb.key;
							div.hb_code.homebase_name = setting.def_charge_to_hb.value;
							div.percentage = 100.0;
							list_division.add(div);
						} catch (Exception e) {
						}

						try {
							// Null approvers are skipped; each remaining one becomes a Favourite
							// with its code and name, appended after any existing entries.
							for (ApplicationHistoryApprover approve : setting.approval_path.approver) {
								if (approve != null) {
									Favourite fav = new Favourite();
									fav.staffId = approve.approver_code;
									fav.name = approve.approver_name;
									list_approval.add(fav);
								}
							}
						} catch (Exception e) {
						}
					}
				}), getToken());
	}

	/**
	 * Selects DEFAULT_CITY_ID by its index within the already filtered list, so the index matches
	 * what spin_city shows. For example, with three filtered cities and the default at position 2,
	 * setChoice(2) is called. The flag is set to true afterwards whether or not a match is found.
	 */
	private void selectCityForFirstLoad(List<City> cityList) {
		if (!isCityFirstLoaded) {
			if (DEFAULT_CITY_ID != null) {
				for (int i = 0; i < cityList.size(); i++) {
					if (DEFAULT_CITY_ID.equals(cityList.get(i).city_id)) {
						spin_city.setChoice(i);
						break;
					}
				}
			}

			isCityFirstLoaded = true;
		}
	}

	private void setListviewAdapter() {
		adapter = new TravelMainDestinationAdapter(getActivity(), list_destination,
				new TravelMainDestinationAdapter.OnDestinationChangeListener() {

					@Override
					public void onDelete() {
						// Checked after the adapter reports a delete; once the shared list is
						// empty, the add-first placeholder returns and the list section hides.
						if (list_destination.size() == 0) {
							btn_destination_no_item.setVisibility(View.VISIBLE);
							linearlayout_destination_more_than_one.setVisibility(View.GONE);
						}
					}
				});
		lv_destinations.setAdapter(adapter);
	}

	private void setListener() {
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkData();
			}
		});
		tv_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment childFragment = TravelHistoryFragment.newInstance();
				FragmentHelper.startChildFragment(getActivity(), childFragment);
			}
		});
		btn_destination_no_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No preset destination is passed for the first entry.
				openDestinationFragment(null);
			}
		});
		btn_destinations_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Destination destination = null;
				// For later entries, the new destination is preset to the single day after the
				// previous destination's end. Destination months are 1-based and Calendar months
				// 0-based, hence the -1 and +1. Adding one day lets Calendar roll over, so an end
				// on day 31 of month 12 in year Y gives day 1 of month 1 in year Y+1 for both
				// start and end.
				if (list_destination.size() > 0) {
					destination = new Destination();
					Destination last_destination = list_destination.get(list_destination.size() - 1);
					Calendar calendar = Calendar.getInstance();
					calendar.set(last_destination.end_y, last_destination.end_m - 1, last_destination.end_d);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					destination.start_y = calendar.get(Calendar.YEAR);
					destination.start_m = calendar.get(Calendar.MONTH) + 1;
					destination.start_d = calendar.get(Calendar.DAY_OF_MONTH);
					destination.end_y = calendar.get(Calendar.YEAR);
					destination.end_m = calendar.get(Calendar.MONTH) + 1;
					destination.end_d = calendar.get(Calendar.DAY_OF_MONTH);
				}
				openDestinationFragment(destination);
			}
		});

		btn_approval.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A shallow copy of the approver list is passed, so edits in the child leave
				// list_approval alone unless the child calls onSave, which replaces the reference.
				Fragment f = TravelApprovalFragment.newInstance((List) ((ArrayList) list_approval).clone(),
						new OnApprovalChangeListener() {

					@Override
					public void onSave(List<Favourite> list_favourite) {
						list_approval = list_favourite;
					}
				});
				FragmentHelper.startChildFragment(getActivity(), f);
			}
		});

		btn_change_to.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each division is copied with its clone() so the child can edit entries and
				// percentages; the originals stay in use until onSave replaces the list.
				List<TravelDivision> list_div = new ArrayList<>();
				for (TravelDivision d : list_division) {
					list_div.add(d.clone());
				}
				Fragment f = TravelDivisionFragment.newInstance(list_div, new OnDivisionChangeListener() {

					@Override
					public void onSave(List<TravelDivision> list_division) {
						TravelMainFragment.this.list_division = list_division;
					}
				});
				FragmentHelper.startChildFragment(getActivity(), f);
			}
		});
	}

	private void openDestinationFragment(Destination destination) {
		Fragment f = TravelDestinationFragment.newInstance(destination, new OnDestinationSubmitListener() {

			@Override
			public void onSubmit(Destination destination) {
				// Appends in submit order, and that order becomes the seq numbering in
				// list_destination_toString.
				list_destination.add(destination);
				adapter.notifyDataSetChanged();
				btn_destination_no_item.setVisibility(View.GONE);
				linearlayout_destination_more_than_one.setVisibility(View.VISIBLE);
			}
		});
		FragmentHelper.startChildFragment(getActivity(), f);
	}

	private void checkData() {
		// Every check runs, so the message lists all problems at once. Each failing field is
		// marked with setSelected(true), and the mark is cleared when the field passes.
		String error = "";
		TripPurpose purpose = (TripPurpose) spin_purpose_type.getChoiceObject();
		if (purpose == null) {
			spin_purpose_type.setSelected(true);
			error += getString(R.string.travel_purpose_empty_error);
		} else {
			spin_purpose_type.setSelected(false);
		}
		if (et_purpose_detail.length() == 0) {
			et_purpose_detail.setSelected(true);
			error += getString(R.string.travel_purpose_detail_empty_error);
		} else {
			et_purpose_detail.setSelected(false);
		}
		Country country = (Country) spin_country.getChoiceObject();
		if (country == null) {
			spin_country.setSelected(true);
			error += getString(R.string.travel_country_empty_error);
		} else {
			spin_country.setSelected(false);
			// The city check depends on the country: the other country needs typed text, while a
			// listed country needs a chosen city, plus typed text if that city is the other city.
			if (country.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
				if (et_city.length() == 0) {
					et_city.setSelected(true);
					error += getString(R.string.travel_city_empty_error2);
				} else {
					et_city.setSelected(false);
				}
			} else {
				City city = (City) spin_city.getChoiceObject();
				if (city == null) {
					spin_city.setSelected(true);
					error += getString(R.string.travel_city_empty_error);
				} else if (city.city_id.equals(Constants.CITY_OTHER_CODE)) {
					if (et_city.length() == 0) {
						et_city.setSelected(true);
						error += getString(R.string.travel_city_empty_error2);
					} else {
						et_city.setSelected(false);
					}
				} else {
					spin_city.setSelected(false);
				}
			}
		}
		TravelMode mode = (TravelMode) spin_mode.getChoiceObject();
		if (mode == null) {
			spin_mode.setSelected(true);
			error += getString(R.string.travel_mode_empty_error);
		} else {
			spin_mode.setSelected(false);
		}

		if (list_destination.size() == 0) {
			error += getString(R.string.travel_destination_empty_error);
		}

		// Any error shows one dialog and submits nothing; otherwise the user must confirm before
		// submitData runs.
		if (error.length() > 0) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.travel_empty_error_title).setMessage(error)
					.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
		} else {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.travel_confirm_submit)
					.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							submitData();
							dialog.dismiss();
						}
					}).setNegativeButton(getActivity().getString(R.string.forceupdate_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
					.create().show();
		}
	}

	/**
	 * Reads the choices again, relying on checkData having confirmed that purpose, country and
	 * mode are chosen before the confirm dialog appears. The purpose is sent as a one-element JSON
	 * array holding its code, and the chosen city object goes along with the typed city text.
	 */
	private void submitData() {
		TripPurpose purpose = (TripPurpose) spin_purpose_type.getChoiceObject();
		Country country = (Country) spin_country.getChoiceObject();
		City city = (City) spin_city.getChoiceObject();
		TravelMode mode = (TravelMode) spin_mode.getChoiceObject();
		APIService.submitTravelAppData(TravelMainFragment.this, new DefaultVolleyCallback((MainActivity) getActivity(),
				new OnCallBackListener() {
					@Override
					public void onResponse(Object response, String message) {
						SubmitLeaveAppDataResponse response_obj = (SubmitLeaveAppDataResponse) response;
						// Error code 01 is handled as success: after the user confirms, the
						// section is replaced with a new, empty instance of this fragment. Any
						// other code shows the server's message and keeps the form as filled.
						if (response_obj.error_code.equals("01")) {
							new AlertDialog.Builder(getActivity()).setTitle(R.string.myprofile_photo_submited)
									.setMessage(getString(R.string.travel_submitted_sub_title) + "\n"
											+ response_obj.error_msg)
									.setPositiveButton(getActivity().getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													Fragment fragment = TravelMainFragment.newInstance();
													FragmentHelper.changeSection(getActivity(), fragment);
													dialog.dismiss();
												}
											})
									.create().show();
						} else {
							alert(response_obj.error_msg);
						}
					}
				}), getToken(), "[{\"code\":\"" + purpose.trip_purpose_code + "\"}]", et_purpose_detail.getText().toString(),
				mode.travel_mode_code, country.country_id, city, et_city.getText().toString(),
				list_destination_toString(), list_division_toString(), get_approval_json(list_approval),
				et_remarks.getText().toString());
	}

	/**
	 * Builds the destinations JSON array by string concatenation, and an empty list gives []. The
	 * seq value counts from 1. The other country sends city_code -1 with the city name as
	 * city_name_other, while the other city sends its code plus city_name_other. Months go back to
	 * 0-based for TravelClaimCalendar, whose get_date_json supplies the date text.
	 */
	private String list_destination_toString() {
		String json = "[";
		for (int i = 0; i < list_destination.size(); i++) {
			if (i > 0) {
				json += ",";
			}
			Destination destination = list_destination.get(i);
			TravelClaimCalendar start_date = new TravelClaimCalendar();
			start_date.set(destination.start_y, destination.start_m - 1, destination.start_d);
			TravelClaimCalendar end_date = new TravelClaimCalendar();
			end_date.set(destination.end_y, destination.end_m - 1, destination.end_d);
			json += "{\"seq\":\"" + (i + 1) + "\"";
			json += ",\"country_code\":\"" + destination.country.country_id + "\"";
			if (destination.country.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
				json += ",\"city_name_other\":\"" + destination.city.city_name + "\"";
				json += ",\"city_code\":\"-1\"";
			} else {
				json += ",\"city_code\":\"" + destination.city.city_id + "\"";
				if (destination.city.city_id.equals(Constants.CITY_OTHER_CODE)) {
					json += ",\"city_name_other\":\"" + destination.city.city_name + "\"";
				}
			}
			json += ",\"start_date\":\"" + start_date.get_date_json() + "\",\"end_date\":\""
					+ end_date.get_date_json() + "\"}";
		}
		json += "]";
		return json;
	}

	/**
	 * Static, so its output depends only on its argument. Each approver gets a 1-based seq,
	 * staffId as approver_code, and the Favourite's toString() as approver_name; an empty list
	 * gives [].
	 */
	public static String get_approval_json(List<Favourite> list_favourite) {
		String json = "[";
		for (int i = 0; i < list_favourite.size(); i++) {
			if (i > 0) {
				json += ",";
			}
			Favourite favourite = list_favourite.get(i);
			json += "{\"seq\":\"" + (i + 1) + "\"";
			json += ",\"approver_code\":\"" + favourite.staffId + "\"";
			json += ",\"approver_name\":\"" + favourite.toString() + "\"}";
		}
		json += "]";
		return json;
	}

	/**
	 * Every entry is sent with charge_type division and its percentage as Java prints a double, so
	 * the default share appears as 100.0; an empty list gives [].
	 */
	private String list_division_toString() {
		String json = "[";
		for (int i = 0; i < list_division.size(); i++) {
			if (i > 0) {
				json += ",";
			}
			TravelDivision division = list_division.get(i);
			json += "{\"seq\":\"" + (i + 1) + "\",\"charge_type\":\"division\"" + ",\"ou_code\":\""
					+ division.ou_code.division_id + "\",\"hb_code\":\"" + division.hb_code.homebase_code
					+ "\",\"percent\":\"" + division.percentage + "\"}";
		}
		json += "]";
		return json;
	}

	/**
	 * Clears every input, empties the shared destination list and refreshes the adapter, restores
	 * the placeholder, and empties approvers and divisions. The settings defaults are not loaded
	 * again.
	 */
	private void resetForm() {
		spin_purpose_type.setChoice(-1);
		et_purpose_detail.setText("");
		spin_country.setChoice(-1);
		spin_city.setChoice(-1);
		et_city.setText("");
		spin_mode.setChoice(-1);
		et_remarks.setText("");
		list_destination.clear();
		adapter.notifyDataSetChanged();
		btn_destination_no_item.setVisibility(View.VISIBLE);
		linearlayout_destination_more_than_one.setVisibility(View.GONE);
		list_approval.clear();
		list_division.clear();
	}

	@Override
	protected int getSectionForUpdateUI() {
		// The section constant reported to the base class for this page.
		return Constants.SECTION_TRAVEL_APPLICATION;
	}

	@Override
	protected boolean isDetailPage() {
		// Marks this as a top-level page rather than a detail page.
		return false;
	}

}
