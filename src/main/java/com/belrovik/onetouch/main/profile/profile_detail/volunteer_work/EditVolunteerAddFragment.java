/*
 * Form for adding, editing or viewing one volunteer work entry: a type chosen from a spinner of
 * settings, a date, hours and remarks. onCreateView binds the views, wires the listeners and sets
 * the labels, then requests the settings. The settings response fills the type list and, for an
 * existing entry, preloads its type, date, hours and remark. Submit validates the form, then sends
 * add or update depending on whether an entry was given. Delete sends the update request with only
 * the id and a true final flag. Each successful request sets EditVolunteerFragment.isDataUpdated
 * and closes this fragment, and in read-only mode the whole form is disabled until submit switches
 * it to editing.
 */
package com.belrovik.onetouch.main.profile.profile_detail.volunteer_work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.VolunteerWork;
import com.belrovik.onetouch.common.model.internal.VolunteerWorkSetting;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DateSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditVolunteerAddFragment extends _AbstractMainFragment{

	//View
	TextView tv_title;
	TextView tv_submit;
	LinearLayout layout_parent;
	ChoiceSpinner spin_type;
	TextView tv_type_content;
	DateSpinner spin_date;
	TextView tv_time;
	EditText et_remarks;
	TextView tv_delete;
	
	//Data
	boolean _allowEdit;
	/**
	 * _volunteerWork and _allowEdit are set directly on the instance by newInstance, not through
	 * arguments. Whether _volunteerWork is null selects add or update throughout.
	 */
	VolunteerWork _volunteerWork;
	/**
	 * LIST_TYPE is handed to spin_type in init_view while still empty and is filled in place later
	 * by the settings response, so the spinner holds the same list object.
	 */
	List<VolunteerWorkSetting> LIST_TYPE = new ArrayList<VolunteerWorkSetting>();
	List<String> LIST_HOUR = new ArrayList<String>();
	/**
	 * The hour chosen in the picker, as one of the LIST_HOUR strings. It stays null until the user
	 * picks an hour or an existing entry is loaded, and submit refuses to send while it is null.
	 */
	String selected_hour = null;
	
	/**
	 * @param volunteerWork - null for add, not null for update
	 * @param allowEdit - allow edit
	 */
	public static Fragment newInstance(VolunteerWork volunteerWork, boolean allowEdit){
		EditVolunteerAddFragment fragment = new EditVolunteerAddFragment();
		fragment._volunteerWork = volunteerWork;
		fragment._allowEdit = allowEdit;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.edit_volunteer_add_fragment, null);
		
		findViewById(fragmentView);
		// init_view runs before init_data, so the spinner, hour list and labels exist before the
		// settings response writes into them.
		init_view();
		init_data();
		
		return fragmentView;
	}
	
	protected void findViewById(ViewGroup parent){
		tv_title = (TextView)parent.findViewById(R.id.tv_title);
		tv_submit = (TextView)parent.findViewById(R.id.tv_submit);
		layout_parent = (LinearLayout)parent.findViewById(R.id.layout_parent);
		spin_type = (ChoiceSpinner)parent.findViewById(R.id.spin_type);
		tv_type_content = (TextView)parent.findViewById(R.id.tv_type_content);
		spin_date = (DateSpinner)parent.findViewById(R.id.spin_date);
		tv_time = (TextView)parent.findViewById(R.id.tv_time);
		et_remarks = (EditText)parent.findViewById(R.id.et_remarks);
		tv_delete = (TextView)parent.findViewById(R.id.tv_delete);
	}
	
	protected void init_view(){
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_submit_onclick();
			}
		});
		spin_type.setContentList(LIST_TYPE);
		spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
			@Override
			public void onChoiceSelected(int pos, Object choice) {
				VolunteerWorkSetting setting = (VolunteerWorkSetting)choice;
				// Selecting a type shows its content text, decoded with OneTouchHelper, in
				// tv_type_content.
				String content = OneTouchHelper.decodeUTF8String(setting.content);
				tv_type_content.setText(content);
			}
			@Override
			public String getChoiceString(Object choice) {
				return ((VolunteerWorkSetting)choice).name;
			}
		});
		init_LIST_HOUR();
		spin_date.setGravity(Gravity.RIGHT);
		spin_date.initialize(true, true, true, VolunteerWork.sdf_for_display,
				new DateSpinner.OnDateSelectedListener() {
					@Override
					public boolean onDateSelected(DateSpinner spinner,
							Calendar date) {
						// The listener does nothing on selection; submit reads the date from
						// spin_date itself.
						return false;
					}
				});
		// Starting with empty text lets submit tell, through getText().length(), that no date has
		// been picked.
		spin_date.setText("");
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_time_onclick();
			}
		});
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_delete_onclick();
			}
		});
		update_view();
	}
	protected void update_view(){
		// There are three states. Editable with no entry is add mode without delete, and editable
		// with an entry shows delete. Read-only reuses the submit button as a switch into editing.
		if(_allowEdit){
			if(_volunteerWork==null){
				tv_title.setText(getString(R.string.edit_volenteer_add_fragment_title));
				tv_submit.setText(getString(R.string.travel_btn_submit));
				tv_delete.setVisibility(View.GONE);
			}else{
				tv_title.setText(getString(R.string.edit_volenteer_fragment_title));
				tv_submit.setText(getString(R.string.travel_detail_btn_save));
				tv_delete.setVisibility(View.VISIBLE);
			}
		}else{
			tv_title.setText(getString(R.string.edit_volenteer_add_fragment_title_2));
			tv_submit.setText(getString(R.string.myprofile_edit));
			tv_delete.setVisibility(View.GONE);
		}
		
		//update enable/disable
		enableDisableView(layout_parent, _allowEdit);
	}
	protected void tv_submit_onclick(){
		if(_allowEdit){
			// The sponsor and date are read before validation. The choice object is cast to
			// VolunteerWorkSetting, the type LIST_TYPE holds.
			String sponsor = ((VolunteerWorkSetting)spin_type.getChoiceObject()).lf_sponsor;
			String date = VolunteerWork.sdf_for_submit.format(spin_date.getCalendar().getTime());
			String hour = selected_hour;
			String remark = et_remarks.getText().toString();
			
			// Hours and date are both required and share one message; remarks are checked next
			// with their own message.
			if(hour==null || spin_date.getText().length()==0){
				alert(getString(R.string.edit_volenteer_add_fragment_error_msg));
				return;
			}
			if(et_remarks.getText().length()==0){
				alert(getString(R.string.edit_volenteer_add_fragment_remark_error_msg));
				return;
			}
			if(_volunteerWork==null){
				addVolunteerWork(sponsor, date, hour, remark);
			}else{
				updateVolunteerWork(_volunteerWork.id, sponsor, date, hour, remark);
			}
		}else{
			// In read-only mode the button turns editing on and redraws the labels and enabled
			// state without sending anything.
			_allowEdit=true;
			update_view();
		}
	}
	protected void update_tv_time_view(){
		// For example, a selected_hour of "1.5" is shown as "1.5" followed by the hour label.
		tv_time.setText(selected_hour + " " +  getString(R.string.edit_volenteer_add_fragment_spin_time_label));
	}
	protected void tv_time_onclick(){
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_volunteer_add_hour_picker, null);
		final NumberPicker numberPicker = (NumberPicker)dialogView.findViewById(R.id.numberPicker);
		numberPicker.setMinValue(0);
		// The picker's values are indexes 0 to 47 into LIST_HOUR, and it displays the matching
		// strings instead of numbers.
		numberPicker.setMaxValue(LIST_HOUR.size()-1);
		numberPicker.setDisplayedValues(LIST_HOUR.toArray(new String[0]));
		
		//update selected
		int index = LIST_HOUR.indexOf(selected_hour);
		// With no hour picked yet, indexOf returns -1, so the picker starts on the first entry,
		// "0.5".
		if(index < 0) index = 0;
		numberPicker.setValue(index);
		
		new AlertDialog.Builder(getActivity())
		.setView(dialogView)
		.setTitle(R.string.edit_volenteer_add_fragment_spin_time_label)
		.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK stores the choice; cancel leaves selected_hour as it was.
				selected_hour = LIST_HOUR.get(numberPicker.getValue());
				update_tv_time_view();
				
				dialog.dismiss();
			}
		})
		.setNegativeButton(getActivity().getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
		
	}
	protected void tv_delete_onclick(){
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.edit_volenteer_add_fragment_tv_delete)
		.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Delete is visible only in editable mode with an existing entry, so
				// _volunteerWork is non-null here.
				deleteVolunteerWork(_volunteerWork.id);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getActivity().getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}
	protected void init_data(){
		getVolunteerWorkSetting();
	}
	
	/**API CALL*/
	private void getVolunteerWorkSetting(){
		DefaultVolleyCallback volleyCallback = new DefaultVolleyCallback((MainActivity) getActivity(),
				new DefaultVolleyCallback.OnCallBackListener() {
					@Override
					public void onResponse(Object object, String description) {
						List<VolunteerWorkSetting> list = (List<VolunteerWorkSetting>) object;
						LIST_TYPE.clear();
						LIST_TYPE.addAll(list);
						// A new entry defaults to the first type. An existing entry selects the
						// setting whose lf_sponsor matches, ignoring case, and because the loop
						// does not stop, the last match wins.
						if(_volunteerWork==null){
							spin_type.setChoice(0);
						}else{
							//find index
							for (int i = 0; i < LIST_TYPE.size(); i++) {
								VolunteerWorkSetting setting = LIST_TYPE.get(i);
								if(_volunteerWork.lf_sponsor.equalsIgnoreCase(setting.lf_sponsor)){
									spin_type.setChoice(i);
								}
							}
							// DateTime months run from 1 to 12 while Calendar months start at 0,
							// so 1 is subtracted: a March date becomes month 2.
							DateTime dateTime = new DateTime(_volunteerWork.date);
							spin_date.setCalendar(dateTime.getYear(), dateTime.getMonth()-1, dateTime.getDay());
							selected_hour = _volunteerWork.hour;
							update_tv_time_view();
							// Remarks are decoded the same way as type content before they are
							// placed in the editor.
							et_remarks.setText(OneTouchHelper.decodeUTF8String(_volunteerWork.remark));
						}
					}
				});
		APIService.getVolunteerWorkSetting(this, volleyCallback, getToken());
	}
	private void init_LIST_HOUR(){
		// Builds 48 half-hour steps from 0.5 to 24. Replacing ".0" turns "1.0" into "1" and "24.0"
		// into "24", while "1.5" stays as it is. Steps of 0.5 are exact in binary, so the loop
		// reaches 24 without drift.
		for (double i = 0.5; i <= 24; i+=0.5) {
			LIST_HOUR.add(("" + i).replace(".0", ""));
		}
	}
	
	private void addVolunteerWork(String sponsor, String date, String hour, String remark){
		DefaultVolleyCallback volleyCallback = new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object object, String description) {
				// On success the shared static flag on EditVolunteerFragment is set, and then this
				// fragment is popped.
				EditVolunteerFragment.isDataUpdated = true;
				FragmentHelper.closeTopFragment(getActivity());
			}
		});
		APIService.addVolunteerWork(this, volleyCallback, getToken(), sponsor, date, hour, remark);
	}
	
	private void updateVolunteerWork(String uid, String sponsor, String date, String hour, String remark){
		DefaultVolleyCallback volleyCallback = new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object object, String description) {
				EditVolunteerFragment.isDataUpdated = true;
				FragmentHelper.closeTopFragment(getActivity());
			}
		});
		// Update passes false as the final flag, while deleteVolunteerWork sends the same request
		// with true.
		APIService.updateVolunteerWork(this, volleyCallback, getToken(), uid, sponsor, date, hour, remark, false);
	}
	
	private void deleteVolunteerWork(String uid){
		DefaultVolleyCallback volleyCallback = new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object object, String description) {

				EditVolunteerFragment.isDataUpdated = true;
				FragmentHelper.closeTopFragment(getActivity());
			}
		});
		// Deletion reuses the update request with every field except the id set to null and the
		// final flag true.
		APIService.updateVolunteerWork(this, volleyCallback, getToken(), uid, null, null, null, null, true);
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYPROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
	
	/**
	 * Recursively sets enabled on the view and every descendant, so read-only mode disables each
	 * input under layout_parent, not just the container.
	 */
	private void enableDisableView(View view, boolean enabled) {
		  view.setEnabled(enabled);
		  if ( view instanceof ViewGroup ) {
		    ViewGroup group = (ViewGroup)view;

		    for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
		      enableDisableView(group.getChildAt(idx), enabled);
		    }
		  }
		}
}
