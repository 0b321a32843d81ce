/*
 * Edits the user's personal contact channels and a variable number of mobile rows. onCreateView
 * binds the views and buttons, creates mobileETList, then starts two independent requests. One
 * fills the fields and mobile rows from the server. The other loads the calling codes that each
 * row's country field is checked against when it loses focus. Saving always builds all five
 * contacts plus the mobile rows that have a number, and sends the update. It then fetches the
 * profile again, stores it with setMyUserDetail and goes to the my-profile section. The save path
 * manages its own loading dialog and errors instead of using DefaultVolleyCallback.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.Mobile;
import com.belrovik.onetouch.common.model.internal.ProfileContact;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.APIService.VolleyCallback;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class EditPersonalContactFragment extends _AbstractMainFragment {
		/**
		 * The arguments bundle is attached but left empty.
		 */
		public static Fragment newInstance() {
			Fragment fragment = new EditPersonalContactFragment();
			Bundle bundle = new Bundle();
			
			fragment.setArguments(bundle);
			
			return fragment;
		}
		EditText emailET;
		EditText whatsappET;
		EditText wechatET;
		EditText qqET;
		EditText facetimeET;
		LinearLayout mobileWrapper;
		LinearLayout addMobile;
		TextView cancelTV;
		TextView saveTV;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup v = (ViewGroup) inflater.inflate(R.layout.editpersonalcontact_fragment, null);
			GALogger.logScreenName(getActivity(), "EditPersonalContact");
			emailET = (EditText)v.findViewById(R.id.editpersonalcontact_email);
			whatsappET = (EditText)v.findViewById(R.id.editpersonalcontact_whatsapp);
			wechatET = (EditText)v.findViewById(R.id.editpersonalcontact_wechat);
			qqET = (EditText)v.findViewById(R.id.editpersonalcontact_qq);
			facetimeET = (EditText)v.findViewById(R.id.editpersonalcontact_facetime);
			addMobile = (LinearLayout)v.findViewById(R.id.editpersonalcontact_mobile_addmore);
			mobileWrapper = (LinearLayout)v.findViewById(R.id.editpersonalcontact_mobile_wrapper);
			cancelTV = (TextView)v.findViewById(R.id.editpersonalcontact_cancel);
			saveTV = (TextView)v.findViewById(R.id.editpersonalcontact_save);
			addMobile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addMobileView(null);
				}
			});
			saveTV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateProfileContact();
				}
			});
			cancelTV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentHelper.closeTopFragment(getActivity());
				}
			});
			// Recreated with each view, so a rebuilt screen starts with no holders. It must exist
			// before the contact list response adds rows.
			mobileETList = new ArrayList<EditPersonalContactFragment.MobileViewHolder>();
			getContactList();
            // Until this response arrives, LIST_COUNTRY_CODE is empty and every country code fails
            // the focus check.
            GetCallingCountryCode();
			return v;
		}
		
		/**
		 * Holds the three inputs of one mobile row so the save step can read them back.
		 */
		public class MobileViewHolder{
			public EditText et_country;
			public EditText et_area;
			public EditText et_number;
		}
		
		
		List<MobileViewHolder> mobileETList;
		
		/**
		 * A null model gives a blank row. This happens for the add button, or when the server
		 * returns no mobiles.
		 */
		private void addMobileView(Mobile model){
			
			MobileViewHolder holder = new MobileViewHolder();
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.editpersonalcontact_mobile, null);
			holder.et_country = (EditText) v.findViewById(R.id.editpersonalcontact_mobile_country);
			holder.et_area = (EditText) v.findViewById(R.id.editpersonalcontact_mobile_area);
			holder.et_number = (EditText)v.findViewById(R.id.editpersonalcontact_mobile);

            holder.et_country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    // Skips validation while the fragment is being removed, so closing the screen
                    // does not raise an alert.
                    if (!EditPersonalContactFragment.this.isRemoving()) {
                        // Needs an exact string match. For example, "44" passes only if the
                        // fetched list holds "44", while an empty field or " 44" fails.
                        if (!hasFocus && !check_country_code(((EditText) v).getText().toString())) {
                            alert(getString(R.string.editpersonalcontact_mobile_country_code_error));
                            // Posted so the focus request runs after the current focus change
                            // finishes, sending the user back to the invalid field.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    v.requestFocus();
                                }
                            });
                        }
                    }
                }
            });
			
			if(model!=null){
				holder.et_country.setText(model.country_code);
				holder.et_area.setText(model.area_code);
				holder.et_number.setText(model.mobile);
			}
			// Holders are added in the same order the rows are appended, so list order matches
			// screen order.
			mobileETList.add(holder);
			mobileWrapper.addView(v);
		}

        List<String> LIST_COUNTRY_CODE = new ArrayList<String>();
        private boolean check_country_code(String countryCode) {
            return LIST_COUNTRY_CODE.indexOf(countryCode) >= 0;
        }

		private void getContactList(){
			VolleyCallback callback = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
				@Override
				public void onResponse(Object responseData, String message) {
					ProfileContact response = (ProfileContact) responseData;
					Contact personalEmail = response.getPersonalEmail();
					// The contact's name becomes the hint and its value the text. A contact that
					// is absent leaves its field as inflated.
					if (personalEmail!=null) { emailET.setHint(personalEmail.name); emailET.setText(personalEmail.value); }
					Contact whatsapp = response.getWhatsapp();
					if (whatsapp!=null) { whatsappET.setHint(whatsapp.name); whatsappET.setText(whatsapp.value); }
					Contact wechat = response.getWechat();
					if (wechat!=null) { wechatET.setHint(wechat.name); wechatET.setText(wechat.value); }
					Contact qq = response.getQQ();
					if (qq!=null) { qqET.setHint(qq.name); qqET.setText(qq.value); }
					Contact faceTime = response.getFaceTime();
					if (faceTime!=null) { facetimeET.setHint(faceTime.name); facetimeET.setText(faceTime.value); }
					// An empty list still shows one blank row to type into.
					if (response.mobileList.isEmpty()) {
						addMobileView(null);
					} else for (Mobile mobile : response.mobileList) {
						addMobileView(mobile);
					}
				}
			});
			APIService.GetContactList(this, callback, getToken());
		}

		/**
		 * All five contacts are sent even when a field is empty. A mobile row is kept only if its
		 * number is non-empty; its country and area codes are not checked here.
		 */
		private void updateProfileContact(){
			List<Contact> contact = new ArrayList<Contact>();
			Contact email = new Contact();
			email.type = "personalEmail";
			email.value = emailET.getText().toString();
			contact.add(email);
			
			Contact whatsapp = new Contact();
			whatsapp.type = "whatsapp";
			whatsapp.value = whatsappET.getText().toString();
			contact.add(whatsapp);
			
			Contact wechat = new Contact();
			wechat.type = "wechat";
			wechat.value = wechatET.getText().toString();
			contact.add(wechat);
			
			Contact qq = new Contact();
			qq.type = "qq";
			qq.value = qqET.getText().toString();
			contact.add(qq);
			
			Contact facetime = new Contact();
			facetime.type = "facetime";
			facetime.value = facetimeET.getText().toString();
			contact.add(facetime);
			
			List<Mobile> contactMobileList = new ArrayList<Mobile>();
			for(MobileViewHolder holder:mobileETList)
				if (!holder.et_number.getText().toString().isEmpty()){
					Mobile m = new Mobile();
					m.country_code = holder.et_country.getText().toString();
					m.area_code = holder.et_area.getText().toString();
					m.mobile = holder.et_number.getText().toString();
					contactMobileList.add(m);
				}
				
			// The loading dialog opens when the update starts and stays open through the follow-up
			// getProfile call. That call's empty onRequestStart does not open it again, and it is
			// closed on either request's error or after the refreshed profile arrives.
			APIService.updateProfile_contact(this, new VolleyCallback() {
				
				@Override
				public void onResponse(Object responseData, String message) {
					APIService.getProfile(EditPersonalContactFragment.this, new VolleyCallback() {
						
						@Override
						public void onResponse(Object responseData, String message) {
							
							closeLoadingDialog();
							ProfileResponse response = (ProfileResponse)responseData;
							// Stores the refreshed profile, then navigates to the my-profile
							// section rather than just closing this screen.
							setMyUserDetail(response);
							gotofragment(Constants.SECTION_MYPROFILE);
						}
						
						@Override
						public void onRequestStart() {
						}
						
						@Override
						public void onError(String errorstr, int code) {
							closeLoadingDialog();
							// Code 103 leads to showLoginExpired instead of an error alert.
							if (code == 103){
								showLoginExpired();
								return;
							}
							alert(errorstr);
						}
					}, getToken(), getProfileResponse().userDetail.userId,null, null);
				}
				
				@Override
				public void onRequestStart() {
					showLoadingDialog();
				}
				
				@Override
				public void onError(String errorstr, int code) {
					closeLoadingDialog();
					// Same handling as the profile refresh: code 103 shows login expired, and
					// anything else shows the server's message.
					if (code == 103){
						showLoginExpired();
						return;
					}
					alert(errorstr);
				}
			}, getToken(), contact, contactMobileList);

		}
        private void GetCallingCountryCode() {
            VolleyCallback callback = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                @Override
                public void onResponse(Object responseData, String message) {
                    LIST_COUNTRY_CODE.clear();
                    // responseData is cast to a list of strings, and replaces any codes loaded
                    // earlier.
                    LIST_COUNTRY_CODE.addAll((ArrayList<String>)responseData);
                }
            });
            APIService.GetCallingCountryCode(this, callback, getToken());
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
