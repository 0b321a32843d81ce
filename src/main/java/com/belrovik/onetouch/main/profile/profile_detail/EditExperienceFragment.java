/*
 * Lets the user turn skill experience items on or off, one group at a time, and saves every group
 * in one request. onCreateView finds the views, wires the spinner, list and buttons, then fetches
 * the user's groups into list_for_spin. Choosing a group in the spinner copies that group's items
 * into list_for_lv for the adapter. These are the same objects, so taps on rows change the groups
 * that save sends. Edits touch only enabledEdit, a working copy seeded from the server's enabled
 * flag.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetSkillResponse;
import com.belrovik.onetouch.common.model.internal.SkillExperience;
import com.belrovik.onetouch.common.model.internal.SkillExperienceGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.APIService.VolleyCallback;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class EditExperienceFragment extends _AbstractMainFragment {

	public static Fragment newInstance(OnStatusChangedListener onSavedListener) {
		Fragment fragment = new EditExperienceFragment();
		((EditExperienceFragment)fragment)._onSavedListener = onSavedListener;
		return fragment;
	}

	/**
	 * Set by newInstance. On a successful save it is called with null before the screen closes.
	 */
	OnStatusChangedListener _onSavedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup vGroup = (ViewGroup) inflater.inflate(R.layout.edit_experience_fragment, null);
		findViewById(vGroup);
		// The order matters: the views must be found before listeners are attached, and the
		// adapter must be set before the fetch in initData can answer.
		initView();
		initData();
		return vGroup;
	}
	ChoiceSpinner spin_experience;
	ListView lv_experience;
	TextView tv_reset;
	TextView tv_save;
	private void findViewById(View root) {
		spin_experience = (ChoiceSpinner) root.findViewById(R.id.spin_experience);
		lv_experience = (ListView) root.findViewById(R.id.lv_experience);
		tv_reset = (TextView) root.findViewById(R.id.tv_reset);
		tv_save = (OpenSansTextView) root.findViewById(R.id.tv_save);
	}

	ExperienceAdapter adapter = new ExperienceAdapter();
	List<SkillExperienceGroup> list_for_spin = new ArrayList<SkillExperienceGroup>();
	/**
	 * Holds references to the chosen group's SkillExperience objects, not copies.
	 */
	List<SkillExperience> list_for_lv = new ArrayList<SkillExperience>();
	private void initView() {
		spin_experience.setContentList(list_for_spin);
		spin_experience.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

			@Override
			public String getChoiceString(Object obj) {
				SkillExperienceGroup group = (SkillExperienceGroup) obj;
				// Builds the spinner label; for example, category "Design" and region "Asia" give
				// "Design - Asia".
				return group.category + " - " + group.region;
			}

			@Override
			public void onChoiceSelected(int index, Object obj) {
				SkillExperienceGroup group = (SkillExperienceGroup) obj;
				// Refills the same list instead of replacing it, because the adapter reads
				// list_for_lv directly.
				list_for_lv.clear();
				list_for_lv.addAll(group.list);;
				adapter.notifyDataSetChanged();
			}
		});
		lv_experience.setAdapter(adapter);
		tv_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetExperience();
				adapter.notifyDataSetChanged();
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUserSkills();
			}
		});
	}
	/**
	 * Clears enabledEdit in every group, not only the one shown. It sets each item to false rather
	 * than restoring the server's enabled value. The click handler refreshes the visible list
	 * afterwards.
	 */
	private void resetExperience() {
		for (SkillExperienceGroup group: list_for_spin) {
			for (SkillExperience ex: group.list) {
				ex.enabledEdit = false;
			}
		}
	}
	private void initData() {
		getUserSkills();
	}
	private void getUserSkills() {
		VolleyCallback callback = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object responseData, String message) {
				
				GetSkillResponse response = (GetSkillResponse) responseData;
				list_for_spin.clear();
				list_for_spin.addAll(response.experience);
				for (SkillExperienceGroup group : list_for_spin) {
					for (SkillExperience exp:group.list) {
						// Seeds the working flag from the server value. Reset and taps change only
						// enabledEdit, never enabled.
						exp.enabledEdit = exp.enabled;
					}
				}
				// With no groups returned, no choice is made and the list stays empty.
				if (list_for_spin!=null && list_for_spin.size()>0)
					spin_experience.setChoice(0);
			}
		});
		// Loads the logged-in user's skills, using the user id from the cached profile.
		String memberID = getProfileResponse().userDetail.userId;
		APIService.getSkill(this, callback, getToken(), memberID, false);
	}

	private void updateUserSkills() {
		VolleyCallback callback = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object responseData, String message) {
				_onSavedListener.OnSuccess(null);
				FragmentHelper.closeTopFragment(getActivity());
			}
		});
		// Sends all of list_for_spin, so changes in groups other than the one shown are saved too.
		APIService.updateSkill(this, callback, getToken(), null, null, list_for_spin);
	}

	private class ExperienceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_for_lv.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused. Its click listener is replaced each time, so a tap always
			// toggles the item now bound to it, not an earlier one.
			if (convertView==null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.skills_edit_experience_item, null);
			TextView tv_experience_name = (TextView) convertView.findViewById(R.id.editskills_experience_name);
			ImageView iv_selected = (ImageView) convertView.findViewById(R.id.editskills_experience_tick);
			final SkillExperience obj = list_for_lv.get(position);
			tv_experience_name.setText(obj.name);
			// The tick's selected state mirrors enabledEdit, and the layout's drawable states
			// decide how it looks.
			iv_selected.setSelected(obj.enabledEdit);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the item and redraws the list so its tick updates.
					obj.enabledEdit = !obj.enabledEdit;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYPROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
}
