/*
 * Shows a profile card (name, job title, company, avatar) from a ProfileResponse passed in the
 * fragment arguments, and a QR code built once a contact-list request returns. The QR content is a
 * vCard built from the profile plus the default mobile and email found in that response, followed
 * by a MYCARD_= marker and the profile's mycard value. A tap on the reader label opens the scan
 * fragment under the same section.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.ProfileContact;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.QRCode;
import com.belrovik.onetouch.common.utils.VCardHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class QRCodeShowFragment extends _AbstractMainFragment{
	/**
	 * These view fields are bound in onCreateView, and the network callback later writes the QR
	 * bitmap into qrcode.
	 */
	TextView titleTV ;
	ImageView profilePic;
	TextView nameTV;
	TextView positionTV;
	TextView companyTV;
	TextView openReader;
	ImageView qrcode;
	ProfileResponse _profileResponse ;

	@Override
    protected int getSectionForUpdateUI(){
		// The section comes from the arguments set in newInstance; a fragment built any other way
		// has null arguments, so this call throws.
		return getArguments().getInt("section");
	}
	
	@Override
    protected boolean isDetailPage(){
		return true ;
	}
	
	public static Fragment newInstance(int section , ProfileResponse profileResponse) {
		Fragment fragment = new QRCodeShowFragment();
		Bundle args = new Bundle();
		args.putInt("section", section);
		// The profile is stored as a Serializable argument, so it is kept with the fragment's
		// arguments when the fragment is recreated.
		args.putSerializable("UserDetail" , profileResponse);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.qrcode_show_fragment, null);
		GALogger.logScreenName(getActivity(), "QRCodeShow");

		// The profile is read back from the arguments on every view creation, so it must have been
		// put there by newInstance.
		_profileResponse = (ProfileResponse) getArguments().getSerializable("UserDetail");
		titleTV = (TextView) rootView.findViewById(R.id.qrcode_show_title);
		profilePic = (ImageView) rootView.findViewById(R.id.qrcode_show_profile_image);
		nameTV = (TextView) rootView.findViewById(R.id.qrcode_show_profile_name);
		positionTV = (TextView) rootView.findViewById(R.id.qrcode_show_profile_position);
		companyTV = (TextView) rootView.findViewById(R.id.qrcode_show_profile_company);
		openReader = (TextView) rootView.findViewById(R.id.qrcode_show_openreader);
		qrcode = (ImageView) rootView.findViewById(R.id.qrcode_show_qrcode);
		
		titleTV.setText(_profileResponse.userDetail.name);
		// The avatar URL is built from the token and avatarId, and Constants.PROFILE_ICON_DEFAULT
		// is what the helper shows until the image loads or if it cannot.
		UrlImageViewHelper.setUrlDrawable(profilePic, APIService.getAvatarUrl(getToken(), _profileResponse.userDetail.avatarId), Constants.PROFILE_ICON_DEFAULT);
		nameTV.setText(_profileResponse.userDetail.name);
		positionTV.setText(_profileResponse.userDetail.jobTitle);
		companyTV.setText(_profileResponse.userDetail.companyName);
		
		openReader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner gets the same section value this fragment was given.
				Fragment fragment = QRCodeScanFragment.newInstance(getArguments().getInt("section"));
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
		});
		
		// The request runs only after the views are bound, because its callback writes to qrcode;
		// until it answers, the QR image stays as the layout left it.
		getContactList();
		return rootView;
	}

	private void getContactList(){
		// The activity is cast to MainActivity, so hosting this fragment in any other activity
		// fails here.
		APIService.GetContactList(this, new DefaultVolleyCallback(((MainActivity)getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
			@Override
			public void onResponse(Object _response, String response) {
				ProfileContact contact =(ProfileContact) _response ;
				// Without a mycard value no QR code is generated at all.
				if(_profileResponse.userDetail.mycard != null){
					VCardHelper vCardHelper = new VCardHelper();
					vCardHelper.putVersion("4.0");
					vCardHelper.putName(_profileResponse.userDetail.name);
					vCardHelper.putTitle(_profileResponse.userDetail.jobTitle);
					// The org unit uses vcard_company, a different field from the companyName
					// shown on screen.
					vCardHelper.putOrgUnit(_profileResponse.userDetail.vcard_company);
					Contact defaultMobile = contact.getDefaultMobile();
					// The phone and email lines are added only when the contact list holds such
					// entries.
					if(defaultMobile != null){
						vCardHelper.putPhone(defaultMobile.value);
					}
					Contact email = contact.getEmail();
					if(email != null){
						vCardHelper.putEmail(email.value);
					}
					vCardHelper.putAddress(_profileResponse.userDetail.vcard_address);
					// The marker is appended directly after the vCard text, so a mycard of abc
					// makes the content end in MYCARD_=abc.
					String content = vCardHelper.getVCardString()+"MYCARD_="+_profileResponse.userDetail.mycard;
					Bitmap myBitmap = QRCode.generate(getActivity(),content,512);
					qrcode.setImageBitmap(myBitmap);
				}
			}
		}), getToken());				
	}

}
