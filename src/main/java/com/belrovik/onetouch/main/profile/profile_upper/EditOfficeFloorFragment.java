/*
 * Lets the user pick one floor of a single office and save it to the server. newInstance sets the
 * office and listener. onCreateView then finds the views, loads the data and attaches the button
 * listeners, in that order. The chosen row is held in the static selectedIdx, which
 * EditOfficeFloorListAdapter reads to draw the tick and writes when a row is tapped. On Next,
 * updateStaffOffice sends the floor; on success the profile is reloaded, the fragment closes and
 * onSave runs. Cancel closes the fragment and calls onBack.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.ProfileFragment;

public class EditOfficeFloorFragment extends _AbstractMainFragment {

	/*
	 * Params
	 */
	public Office office;

	/*
	 * View
	 */
	TextView spin_office;
	ListView office_floor_list;
	TextView btn_cancel;
	TextView btn_next;

	/**
	 * Both fields are static, so every instance and the floor adapter share one value. initData
	 * resets both each time the view is created.
	 */
	public static int DEFAULT_INDEX = -1;
	public static int selectedIdx = DEFAULT_INDEX;

	EditOfficeFloorListAdapter _adapter;

	OnStatusChangeListener _onStatusChangeListener;

	private boolean hasData = false;
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYPROFILE;
	}
	
	@Override
	protected boolean isDetailPage() {
		return true;
	}

	public static Fragment newInstance(Office _office, OnStatusChangeListener onStatusChangeListener) {

		EditOfficeFloorFragment fragment = new EditOfficeFloorFragment();
		fragment.setOnStatusChangeListener(onStatusChangeListener);
		fragment.office = _office;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		return fragment;
	}

	public interface OnStatusChangeListener {
		public void onSave();
		public void onBack();
	}

	public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
		_onStatusChangeListener = onStatusChangeListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.edit_office_floor_fragment, null);
		GALogger.logScreenName(getActivity(), "EditFloor");
		
		// initData uses the views found by initView and builds the adapter, so these three calls
		// must stay in this order.
		initView(rootView);
		initData();
		setListener();
		
		return rootView;
	}

	private void initView(ViewGroup root) {
		spin_office = (TextView) root.findViewById(R.id.spin_office);
		office_floor_list = (ListView) root.findViewById(R.id.office_floor_list);
		btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
		btn_next = (TextView) root.findViewById(R.id.btn_next);
	}

	private void initData() {
		// The starting row is the first floor flagged as selected, or 0 if no floor is flagged.
		// For example, flags [0,1,0] give 1.
		selectedIdx = getSelectedFloorCount();
		DEFAULT_INDEX = selectedIdx;
		_adapter = new EditOfficeFloorListAdapter(getActivity(), office.office_floors);
		office_floor_list.setAdapter(_adapter);
		if (selectedIdx >= 0) {
			hasData = true;
		}
		spin_office.setText(office.local_language_address);
	}

	private void setListener() {
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This bounds check protects the get(selectedIdx) call in submitData. With an
				// empty floor list, tapping Next sends nothing.
				if (selectedIdx >= 0 && selectedIdx < office.office_floors.size()) {
					submitData();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fragment closes before onBack runs. EditOfficeFragment's onBack then redraws
				// its own list.
				FragmentHelper.closeTopFragment(getActivity());
				_onStatusChangeListener.onBack();
			}
		});
	}

	

	private void submitData() {
		// The request carries the token, the office id and the floor string of the chosen row.
		APIService.updateStaffOffice(this, new DefaultVolleyCallback(((MainActivity)getActivity()), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String message) {
				// The profile is read again, so that my profile shows the new office, then the
				// fragment closes itself before calling onSave. EditOfficeFragment's onSave then
				// closes the office list too, so both screens disappear.
				if (result.equals("success")) {
					// The flag set here is the one EditOfficeFragment's Cancel checks to decide
					// how to leave.
					DEFAULT_INDEX = selectedIdx;
					ProfileFragment.isOfficeFloorSet = true;
					APIService.getProfile(EditOfficeFloorFragment.this, new DefaultVolleyCallback(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
						@Override
						public void onResponse(Object response, String message) {
							setMyUserDetail((ProfileResponse) response);
							FragmentHelper.closeTopFragment(getActivity());
							_onStatusChangeListener.onSave();
						}
					}), getToken(), getProfileResponse().userDetail.userId, null, null);
				} else {
					// Any result other than "success" shows a network error and leaves the screen
					// open, so the user can try again.
					alert(getString(R.string.network_error));
				}

			}
		}), getToken(), office.id, office.office_floors.get(selectedIdx).floor);
	}

	/**
	 * The method returns an index, not a count. It stops at the first match.
	 */
	private Integer getSelectedFloorCount() {
		for (int i = 0; i < office.office_floors.size(); i++) {
			if (office.office_floors.get(i).selected == 1) {
				return i;
			}
		}
		return 0;
	}
}
