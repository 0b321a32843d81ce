/*
 * Shows a user's profile as an expandable list whose sections depend on the selected tab, with the
 * list's height capped by maxHeight. Each section is an ExpandableListViewGroup subclass built by
 * initTypeItem and stored in MAP_TYPE_ITEM under a type key. list_type holds the ordered keys for
 * the current tab, and the inner adapter uses it to map group positions to sections for counts,
 * headers and child rows. setProfileResponse must run before updateTabIndex, because both
 * initTypeItem and the tab logic read _profileResponse. Edit headers open child fragments whose
 * callbacks either redraw the list or re-fetch the profile and rebuild every section.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.ExpandableListViewGroup;
import com.belrovik.onetouch.common.model.internal.RelatedUser;
import com.belrovik.onetouch.common.model.internal.SkillExperienceGroup;
import com.belrovik.onetouch.common.model.internal.SkillExpertiseGroup;
import com.belrovik.onetouch.common.model.internal.SkillLanguage;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.StarRatingView;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.ContactView;
import com.belrovik.onetouch.main.profile.QuickContactDialog;
import com.belrovik.onetouch.main.profile.profile_detail.volunteer_work.EditVolunteerFragment;
import com.belrovik.onetouch.main.profile.profile_detail.volunteer_work.VolunteerView;

import java.util.ArrayList;
import java.util.List;

public class ProfileDetailListview extends
		FloatingGroupExpandableListView {

	
	/**
	 * Tab indices accepted by updateTabIndex; any other value leaves list_type empty, so no groups
	 * are shown.
	 */
	public static final int TAB_PROFILE = 0;
	public static final int TAB_ORGANIZATION = 1;
	
    LayoutInflater inflater;
    ProfileResponse _profileResponse;
    /**
     * Copied into skillsView and volunteerView in initView while it is still null;
     * setonDataUpdatedListener later replaces all three references together.
     */
    OnStatusChangedListener _onDataUpdatedListener;
    OnStatusChangedListener _onItemClickListener;
    boolean _isMyself;
    
    /**
     * Section keys; they only need to be distinct, since they are used both in MAP_TYPE_ITEM and
     * in list_type.
     */
    final String TYPE_ABOUT = "type_about";
    final String TYPE_INTEREST = "type_interest";
    final String TYPE_EXPERIENCE = "type_experience";
    
    final String TYPE_CONTACT = "type_contact";
    
    final String TYPE_DIRECT_TOTAL = "type_direct_total";
    final String TYPE_MANAGER = "type_manager";
    final String TYPE_SUBORDINATE = "type_subordinate";
    
    final String TYPE_EXPERTISE = "type_experise";
    final String TYPE_LANGUAGE = "type_language";
    final String TYPE_VOLUNTEER_WORK = "type_volunteer";
    
    SkillsView skillsView ;
    VolunteerView volunteerView;
    
    /**
     * Rebuilt from scratch by initTypeItem and holds the sections for both tabs; list_type decides
     * which of them are shown.
     */
    IndexedLinkedHashMap<String,ExpandableListViewGroup> MAP_TYPE_ITEM = new IndexedLinkedHashMap<String,ExpandableListViewGroup>() ;
    
    /**
     * Group position i in the list is the section whose key is list_type.get(i).
     */
    List<String> list_type = new ArrayList<String>();
    
    /**
     * Stays 0 until setMaxHeight is called, and onMeasure then limits the view to a height of 0,
     * so the host must set it before layout.
     */
    int maxHeight ;
    
	public ProfileDetailListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProfileDetailListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProfileDetailListview(Context context) {
		super(context);
		init();
	}

	private void init(){
		initView();
		initData();
	}
	
	/**
	 * Ignores the parent's height spec and measures with AT_MOST maxHeight, so the list grows with
	 * its content up to that cap.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 super.onMeasure(widthMeasureSpec,
		            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}
	

	/**
	 * One adapter instance for the view's whole life; updateTabIndex wraps it again on each tab
	 * change, and every refresh goes through notifyDataSetChanged on it.
	 */
	ProfileDetailListviewAdapter adapter = new ProfileDetailListviewAdapter();
	
	private void initView(){
		
		volunteerView = new VolunteerView(getActivity());
		skillsView = new SkillsView(getActivity());
		skillsView.onSkillSaveListener = _onDataUpdatedListener;
		volunteerView.onVolunteerSaveListener = _onDataUpdatedListener;
		
		// Converts a flat row index (headers plus visible children) into a section and child.
		// Example: group 0 is expanded with 3 children and group 1 is collapsed. Index 2 gives
		// touchPos 4 for group 0, and since 2 < 4 it calls OnItemClick(1). Index 4 becomes 0 in
		// group 1, which is a header, so nothing happens. An index past every group ends the loop
		// with no click.
		_onItemClickListener = new OnStatusChangedListener() {
			
			@Override
			public void OnSuccess(Object object) {
				// The caller must pass an Integer; any other object throws ClassCastException.
				int touchIndex = (Integer)object;
				for(int i = 0 ; i < list_type.size() ; i++){
					int touchPos = 0;
					if(isGroupExpanded(i)){
						touchPos = MAP_TYPE_ITEM.get(list_type.get(i)).getCount();
					}
					// the group header plus its visible children
					touchPos ++;
					if(touchIndex >= touchPos){
						touchIndex -= touchPos ;
					}else{
						// Position 0 inside a group is its header, so children are shifted down by
						// one and header taps are ignored.
						if(touchIndex > 0)
							MAP_TYPE_ITEM.get(list_type.get(i)).OnItemClick(touchIndex-1);
						break;
					}
				}
			}
		};
	}
	

	
	/**
	 * Re-fetches the profile through the activity and rebuilds every section with isMyself true,
	 * because an edit can change section sizes that were fixed when initTypeItem ran.
	 */
	private void updateMyProfile(){
		getActivity().updateProfile(new OnStatusChangedListener() {
			
			@Override
			public void OnSuccess(Object object) {
				
				setProfileResponse((ProfileResponse)object, true);
				adapter.notifyDataSetChanged();
			}
		});
	}
	private void initData(){
		inflater = LayoutInflater.from(getContext());
	}
	
	/**
	 * Requires _profileResponse and its profile, organization, skill lists and organization data
	 * to be non-null. Child counts are read from list sizes here, so later changes to those lists
	 * need another call (through setProfileResponse) before the counts match.
	 */
	private void initTypeItem(){
		MAP_TYPE_ITEM.clear();
		// One child row per contact entry; the edit fragment gets no callback, so returning from
		// it does not refresh this list.
		MAP_TYPE_ITEM.put(TYPE_CONTACT,new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_contact), _profileResponse.profile.contactList.size(), _isMyself) {
			
			@Override
			void onEditClick() {
				Fragment fragment = EditPersonalContactFragment.newInstance();
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			
			@Override
			public View getChild(int position) {
				return new ContactView(getContext(), _profileResponse.profile.contactList.get(position));
			}
		});
		// A single child shows the decoded aboutMe text; the edit callback only redraws and does
		// not re-fetch, unlike the experience section.
		MAP_TYPE_ITEM.put(TYPE_ABOUT, new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_about),1, _isMyself) {
			
			@Override
			void onEditClick() {
				Fragment fragment = EditAboutMeFragment.newInstance(new OnStatusChangedListener() {
					
					@Override
					public void OnSuccess(Object object) {
						adapter.notifyDataSetChanged();
					}
				});
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			
			@Override
			public View getChild(int position) {
				View contactView = inflater.inflate(R.layout.contact_list_item_interest, null);
				EditText tv_value = (EditText)contactView.findViewById(R.id.myprofile_child_key);
				tv_value.setText(OneTouchHelper.decodeUTF8String(_profileResponse.profile.aboutMe));
				return contactView;
			}
		});
		MAP_TYPE_ITEM.put(TYPE_INTEREST, new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_interest),1, _isMyself) {
			@Override
			void onEditClick() {
				Fragment fragment = EditInterestFragment.newInstance(new OnStatusChangedListener() {
					
					@Override
					public void OnSuccess(Object object) {
						adapter.notifyDataSetChanged();
					}
				});
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			
			@Override
			public View getChild(int position) {
				View contactView = inflater.inflate(R.layout.contact_list_item_interest, null);
				EditText tv_value = (EditText)contactView.findViewById(R.id.myprofile_child_key);
				tv_value.setText(OneTouchHelper.decodeUTF8String(_profileResponse.profile.myInterest));
				return contactView;
			}
		});
		// Editing experience can change the number of groups, so its callback calls
		// updateMyProfile to rebuild the counts instead of just redrawing.
		MAP_TYPE_ITEM.put(TYPE_EXPERIENCE, new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_experience),_profileResponse.profile.experience.size(), _isMyself) {
			@Override
			void onEditClick() {
				Fragment fragment = EditExperienceFragment.newInstance(new OnStatusChangedListener() {
					
					@Override
					public void OnSuccess(Object object) {
						updateMyProfile();
					}
				});
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			
			@Override
			public View getChild(int position) {
				SkillExperienceGroup skillExperienceGroup = _profileResponse.profile.experience.get(position);
				View contactView = inflater.inflate(R.layout.profile_detail_key_value_vertical_layout, null);
				TextView tv_key = (TextView)contactView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView)contactView.findViewById(R.id.tv_value);
				
				tv_key.setText(skillExperienceGroup.category+" - "+skillExperienceGroup.region);
				tv_key.setTextColor(Color.parseColor(Constants.APP_SETTING.appearance.headingColor));
				// Joins the skill names with newlines and no trailing newline, so ["A","B"] gives
				// "A\nB" and an empty list gives "".
				String skills ="";
				for(int i = 0 ; i < skillExperienceGroup.list.size() ; i++){
					skills +=  skillExperienceGroup.list.get(i).name ;
					if(i<skillExperienceGroup.list.size()-1){
						skills += "\n";
					}
				}
				tv_value.setText(skills);
				
				return contactView;
			}
		});
		// Section with a blank header (ProfileDetailNoneType) and exactly one child row that shows
		// the report counts.
		MAP_TYPE_ITEM.put(TYPE_DIRECT_TOTAL, new ProfileDetailNoneType(1) {
			
			@Override
			public View getChild(int position) {
				View directTotalView = inflater.inflate(R.layout.profile_detail_layout_direct_total,null);
				TextView tv_direct_total = ((TextView) directTotalView.findViewById(R.id.tv_direct_total));

				
				StringBuilder str  = new StringBuilder(getContext().getString(R.string.contactlist_organization_direct)+" "+_profileResponse.organization.drNumber);
				
				// The secondary count is added, wrapped in a colored font tag, only when
				// Utils.toInt returns nonzero. Example: direct 3, secondary 0, total 5 gives
				// "<direct> 3 / <total> 5".
				if (Utils.toInt(_profileResponse.organization.secondDrNumber) != 0) {
					str.append(" / " + "<font color='#2FAFE4'>"
							+ getContext().getString(R.string.contactlist_organization_secondary) + " " + _profileResponse.organization.secondDrNumber+"</font>");
				}
				str.append(" / "+getContext().getString(R.string.contactlist_organization_total)+" "
						+ _profileResponse.organization.totalDrNumber);
				
				// Html.fromHtml is needed so that the font tag from the secondary part is rendered
				// and not shown as literal text.
				tv_direct_total.setText(Html.fromHtml(str.toString()));
				
				return directTotalView;
			}
		});
		// The header shows the manager count. Each row loads the avatar with the activity's token
		// and falls back to a default icon. The contact icon opens a quick-contact dialog, and a
		// row tap goes to that user's profile.
		MAP_TYPE_ITEM.put(TYPE_MANAGER, new ProfileDetailPeopleType(getContext().getString(R.string.profile_detail_type_manager),_profileResponse.organization.manager.size()) {
			
			@Override
			public View getChild(final int position) {
				View contactListView = inflater.inflate(R.layout.contact_item, null);
				contactListView.setBackgroundColor(getResources().getColor(R.color.white));
				ImageView profileImageView =(ImageView) contactListView.findViewById(R.id.contact_item_profile) ;
				TextView nameView = (TextView) contactListView.findViewById(R.id.contact_item_name) ;
				TextView titleView = (TextView) contactListView.findViewById(R.id.contact_item_title) ;
				TextView companyView = (TextView) contactListView.findViewById(R.id.contact_item_company) ;
				ImageView contactTextView = (ImageView) contactListView.findViewById(R.id.iv_contact) ;
				// Declared final so that the click listener below can capture it.
				final RelatedUser user = _profileResponse.organization.manager.get(position);
				
				UrlImageViewHelper.setUrlDrawable(profileImageView, APIService.getAvatarUrl(getActivity().getToken(),user.avatarId),Constants.PROFILE_ICON_DEFAULT);
				nameView.setText(user.name);
				titleView.setText(user.jobTitle);
				companyView.setText(user.companyName);
				contactTextView.setVisibility(View.VISIBLE);
				contactTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new QuickContactDialog(getActivity(),user);
					}
				});
				
				return contactListView;
			}
			
			@Override
			public void OnItemClick(int position) {
				gotoProfile(_profileResponse.organization.manager.get(position).userId);
			}
		});
		
		
		MAP_TYPE_ITEM.put(TYPE_SUBORDINATE, new ProfileDetailPeopleType(getContext().getString(R.string.profile_detail_type_subordinate),_profileResponse.organization.subordinate.size()) {
			
			@Override
			public View getChild(int position) {
				View contactListView = inflater.inflate(R.layout.contact_item, null);
				contactListView.setBackgroundColor(getResources().getColor(R.color.white));
				ImageView profileImageView =(ImageView) contactListView.findViewById(R.id.contact_item_profile) ;
				TextView nameView = (TextView) contactListView.findViewById(R.id.contact_item_name) ;
				TextView titleView = (TextView) contactListView.findViewById(R.id.contact_item_title) ;
				TextView companyView = (TextView) contactListView.findViewById(R.id.contact_item_company) ;
				ImageView levelView = (ImageView) contactListView.findViewById(R.id.contact_item_profile_level) ;
				TextView teamnumberView = (TextView) contactListView.findViewById(R.id.contact_item_teamnumber) ;
				ImageView contactTextView = (ImageView) contactListView.findViewById(R.id.iv_contact) ;
				final RelatedUser user = _profileResponse.organization.subordinate.get(position);
				
				UrlImageViewHelper.setUrlDrawable(profileImageView, APIService.getAvatarUrl(getActivity().getToken(),user.avatarId),Constants.PROFILE_ICON_DEFAULT);
				nameView.setText(user.name);
				titleView.setText(user.jobTitle);
				companyView.setText(user.companyName);
				// Requires sortOrder to be non-null. INVISIBLE keeps the icon's space in the row
				// so that rows stay aligned.
				if(user.sortOrder.equals("1")){
					levelView.setVisibility(View.VISIBLE);
				}else{
					levelView.setVisibility(View.INVISIBLE);
				}
				
				// A team size of "0" or "1" hides the badge, so only values such as "4" are
				// displayed.
				if(user.totalDrNumber.equals("0") || user.totalDrNumber.equals("1")){
					teamnumberView.setVisibility(View.GONE);
				}else{
					teamnumberView.setVisibility(View.VISIBLE);
					teamnumberView.setText(user.totalDrNumber);
				}
				
				
				contactTextView.setVisibility(View.VISIBLE);
				contactTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new QuickContactDialog(getActivity(),user);
					}
				});
				
				
				return contactListView;
			}
			@Override
			public void OnItemClick(int position) {
				gotoProfile(_profileResponse.organization.subordinate.get(position).userId);
			}
		});
		
		// Expertise and language both open EditSkillsFragment, with different integer arguments.
		// The save listener is read from skillsView when the button is tapped, so it follows the
		// latest setonDataUpdatedListener call.
		MAP_TYPE_ITEM.put(TYPE_EXPERTISE, new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_expertise),_profileResponse.skill.expertise.size(), _isMyself) {
			@Override
			void onEditClick() {
				Fragment fragment = EditSkillsFragment.newInstance(12, skillsView.onSkillSaveListener);
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			
			@Override
			public View getChild(int position) {
				SkillExpertiseGroup skillExpertiseGroup = _profileResponse.skill.expertise.get(position);
				View contactView = inflater.inflate(R.layout.profile_detail_key_value_vertical_layout, null);
				TextView tv_key = (TextView)contactView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView)contactView.findViewById(R.id.tv_value);
				
				tv_key.setText(skillExpertiseGroup.category+" - "+skillExpertiseGroup.difficulty);
				tv_key.setTextColor(Color.parseColor(Constants.APP_SETTING.appearance.headingColor));
				String skills ="";
				for(int i = 0 ; i < skillExpertiseGroup.list.size() ; i++){
					skills +=  skillExpertiseGroup.list.get(i).name ;
					if(i<skillExpertiseGroup.list.size()-1){
						skills += "\n";
					}
				}
				tv_value.setText(skills);
				
				return contactView;
			}
		});
		MAP_TYPE_ITEM.put(TYPE_LANGUAGE, new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_language), _profileResponse.skill.language.size(),_isMyself) {
			
			@Override
			void onEditClick() {
				Fragment fragment = EditSkillsFragment.newInstance(11, skillsView.onSkillSaveListener);
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			
			@Override
			public View getChild(int position) {
				SkillLanguage skillLanguage = _profileResponse.skill.language.get(position);
				View contactView = inflater.inflate(R.layout.skills_language_item, null);
				TextView language_item_name = (TextView) contactView.findViewById(R.id.skill_language_name);
				StarRatingView skill_language_spoken =(StarRatingView) contactView.findViewById(R.id.skill_language_spoken_star);
				StarRatingView skill_language_written =(StarRatingView) contactView.findViewById(R.id.skill_language_written_star);
				
				language_item_name.setText(skillLanguage.name);
				skill_language_spoken.setStar(true, skillLanguage.spoken,0);
				skill_language_written.setStar(true, skillLanguage.written,0);
				
				return contactView;
			}
		});
		
		// One child that always returns the same volunteerView instance, which setProfileResponse
		// fills before the map is built.
		MAP_TYPE_ITEM.put(TYPE_VOLUNTEER_WORK, new ProfileDetailEditType(getContext().getString(R.string.profile_detail_type_volunteer),1, _isMyself) {
			@Override
			void onEditClick() {
				Fragment fragment = EditVolunteerFragment.newInstance(volunteerView.onVolunteerSaveListener);
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
			@Override
			public View getChild(int position) {
				return volunteerView;
			}
		});
	}
	
	/**
	 * The context must be a MainActivity, or this throws ClassCastException.
	 */
	private MainActivity getActivity(){
		return ((MainActivity)getContext());
	}
	
	public void setMaxHeight(int height){
		maxHeight= height;
	}
	
	/**
	 * Fills the reused skill and volunteer views first, then rebuilds the sections and redraws.
	 * list_type is not rebuilt here, so a change to isMyself only affects the contact section
	 * after the next updateTabIndex.
	 */
	public void setProfileResponse(ProfileResponse profileResponse , boolean isMyself){
		this._profileResponse = profileResponse;
		this._isMyself = isMyself;
		volunteerView.setData(profileResponse.volunteerWork.lf_sponsor, profileResponse.volunteerWork.non_lf_sponsor);
		skillsView.setSkills(profileResponse.skill.language, profileResponse.skill.expertise, profileResponse.skill.experience);
		initTypeItem();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Updates all three references so that edit buttons tapped later pass this listener to their
	 * fragments.
	 */
	public void setonDataUpdatedListener(OnStatusChangedListener listener){
		_onDataUpdatedListener = listener ;
		volunteerView.onVolunteerSaveListener = listener;
		skillsView.onSkillSaveListener = listener;
	}
	
	
	public OnStatusChangedListener getonItemClickListener(){
		return _onItemClickListener;
	}
	
	/**
	 * Requires setProfileResponse to have run first. The keys are added in display order, and a
	 * new wrapper adapter is installed on every call.
	 */
	public void updateTabIndex(final int index){
		list_type.clear();
		
		if(index == TAB_PROFILE){
			// The contact section appears only on the user's own profile tab.
			if(_isMyself){
				list_type.add(TYPE_CONTACT);
			}
			list_type.add(TYPE_ABOUT);
			list_type.add(TYPE_INTEREST);
			list_type.add(TYPE_EXPERIENCE);
			list_type.add(TYPE_EXPERTISE);
			list_type.add(TYPE_LANGUAGE);

			// The volunteer section is listed only when both sponsor lists are non-null.
			if(_profileResponse.volunteerWork.lf_sponsor != null && _profileResponse.volunteerWork.non_lf_sponsor != null)
			list_type.add(TYPE_VOLUNTEER_WORK);
		}else if (index == TAB_ORGANIZATION){
			list_type.add(TYPE_DIRECT_TOTAL);
			list_type.add(TYPE_MANAGER);
			list_type.add(TYPE_SUBORDINATE);
		}
		adapter.notifyDataSetChanged();
		setAdapter(new WrapperExpandableListAdapter(adapter));
		// Expansion is posted to the current thread's looper so that it runs after this call
		// returns and the new adapter is in place. Every group is expanded; for other users the
		// profile-tab groups are then collapsed, while organization groups stay open.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				for(int i = 0 ; i < list_type.size() ; i++){
					expandGroup(i);
					if(_isMyself){
						
					}else{
						if(index == TAB_PROFILE){
							collapseGroup(i);
						}
					}
				} 
			}
		});
	}
	

	
	/**
	 * Header with a title, an arrow whose selected state mirrors expansion, and an edit button
	 * that is shown only when isEditable is true. When the button is GONE it cannot be tapped, so
	 * onEditClick only fires for editable sections.
	 */
	abstract class ProfileDetailEditType extends ExpandableListViewGroup {

		public ProfileDetailEditType(String type,int cnt,boolean isEditable) {
			super(cnt);
			this.title = type;
			this.isEditable = isEditable;
		}
		
		String title;
		boolean isEditable;

		@Override
		public View getParent(boolean isExpanded) {
			View v = inflater.inflate(R.layout.profile_detail_edit_type, null);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			TextView tv_edit = (TextView) v.findViewById(R.id.tv_edit);
			ImageView iv_arrow = (ImageView)v.findViewById(R.id.iv_arrow);
			
			tv_title.setText(title);
			tv_title.setTextColor(Color.parseColor(Constants.APP_SETTING.appearance.labelColor));
			
			if (isEditable) {
				tv_edit.setVisibility(View.VISIBLE);
			} else {
				tv_edit.setVisibility(View.GONE);
			}
			tv_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onEditClick();
				}
			});
			iv_arrow.setSelected(isExpanded);
			return v;
		}

		
		abstract void onEditClick();
		

	}
	
	/**
	 * Section without a visible header: getParent returns an empty View, which the adapter still
	 * colors.
	 */
	abstract class ProfileDetailNoneType extends ExpandableListViewGroup{
		
		public ProfileDetailNoneType(int cnt) {
			super(cnt);
		}
		@Override
		public View getParent(boolean isExpanded) {
			View v = new View(getContext());
			return v;
		}
	}

	/**
	 * Header showing the title, the child count from getCount and the expansion arrow. Subclasses
	 * use gotoProfile in their OnItemClick.
	 */
	abstract class ProfileDetailPeopleType extends ExpandableListViewGroup{
		
		String title;
		
		public ProfileDetailPeopleType(final String type,int cnt) {
			super(cnt);
			this.title = type;
		}
		
		@Override
		public View getParent(boolean isExpanded) {
			View v = inflater.inflate(R.layout.profile_detail_people_type, null);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			TextView tv_people = (TextView) v.findViewById(R.id.tv_people);
			ImageView iv_arrow = (ImageView)v.findViewById(R.id.iv_arrow);
			
			tv_title.setText(title);
			tv_title.setTextColor(Color.parseColor(Constants.APP_SETTING.appearance.labelColor));
			tv_people.setText(this.getCount()+"");
			
			iv_arrow.setSelected(isExpanded);
			return v;
		}
	
		
        public void gotoProfile(String userId) {
			getActivity().gotoUser(userId);
		}
	}

	/**
	 * Builds a new header or row view on each call from the section found through list_type,
	 * ignoring convertView. getGroup and getChild return null and every id is 0, so callers must
	 * use positions, not ids.
	 */
	public class ProfileDetailListviewAdapter extends BaseExpandableListAdapter{

		
		@Override
		public int getGroupCount() {
			return list_type.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws NullPointerException if the key is missing from MAP_TYPE_ITEM, so
			// initTypeItem must have run before any group is listed.
			String type = list_type.get(groupPosition);
			int size =MAP_TYPE_ITEM.get(type).getCount();
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String type = list_type.get(groupPosition);
			View tv=MAP_TYPE_ITEM.get(type).getParent(isExpanded);
			// Overrides the layout's background with the configured heading color for every
			// header, including the blank one.
			tv.setBackgroundColor(Color.parseColor(Constants.APP_SETTING.appearance.headingColor));
			return tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String type = list_type.get(groupPosition);
			View tv= MAP_TYPE_ITEM.get(type).getChild(childPosition);
			return tv;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable, so row taps reach sections only through the listener
			// returned by getonItemClickListener.
			return false;
		}

	}
}
