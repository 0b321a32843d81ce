/*
 * Shows one user's office card: the user's name, the office photo, a type icon and the address
 * lines, all filled once from the UserDetail given to newInstance. onCreateView binds the views,
 * fills them, and only then wires the click listener. Tapping the office detail opens
 * UserDetailsMapOfficeFragment for the same user, but only after the location permission check and
 * the Google Play check both pass. locationPermissionAccess opens the same map page without those
 * checks.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.UserDetail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class UserOfficeFragment extends _AbstractMainFragment {
	/**
	 * Set only by newInstance; nothing in the arguments bundle restores it.
	 */
	public UserDetail _UserDetail;
	ScrollView sv_office;
	ImageView img_office;
	ImageView img_type;
	TextView tv_name;
	TextView tv_floor;
	TextView tv_address;
	TextView tv_title;
	LinearLayout layout_office_detail;

	public static Fragment newInstance(UserDetail user) {
		UserOfficeFragment f = new UserOfficeFragment();
		f._UserDetail = user;

		f.setArguments(new Bundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.user_office_fragment, null);
		GALogger.logScreenName(getActivity(), "OfficeAddress");

		initView(v);
		initData();
		setListener();
		return v;

	}

	private void initView(ViewGroup v) {
		sv_office = (ScrollView) v.findViewById(R.id.sv_office);
		layout_office_detail = (LinearLayout) v.findViewById(R.id.layout_office_detail);

		img_office = (ImageView) v.findViewById(R.id.img_office);
		img_type = (ImageView) v.findViewById(R.id.img_type);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_floor = (TextView) v.findViewById(R.id.tv_floor);
		tv_address = (TextView) v.findViewById(R.id.tv_address);
		tv_title = (TextView) v.findViewById(R.id.userTitle);
	}

	private void initData() {
		if (_UserDetail != null && _UserDetail.name != null) {
			tv_title.setText(_UserDetail.name);
		}

		// With no user, only the title check above runs, and the rest of the views keep their
		// layout defaults.
		if (_UserDetail == null) {
			return;
		}

		// Precondition: the officeDetail of _UserDetail is non-null.
		final Office office = _UserDetail.officeDetail;

		// The image URL comes from APIService.getFileUrl with the session token, unlike the map
		// page's info window, which uses office.image as it is.
		UrlImageViewHelper.setUrlDrawable(img_office,
				APIService.getFileUrl(getToken(), office.image), new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
						
						// scroll to the bottom once the image is laid out
						sv_office.post(new Runnable() {
				            public void run() {
				            	sv_office.setScrollY(99999);
				            	
				            }
				        });
						
					}
				});

		// property_type must be a key of the map, since the Integer it returns is unboxed to an
		// int resource id.
		img_type.setImageResource(Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.get(office.property_type));

		// Uses the same building and local-address rules as the map page's info panel.
		String buildingStr = "";
		if (office.office_name != null && !office.office_name.equals("")) {
			buildingStr += office.office_name + "\n";
		}
		if (office.staff_floors != null && !office.staff_floors.equals("")) {
			buildingStr += office.staff_floors + ", ";
		}
		buildingStr += office.property_address;
		tv_name.setText(buildingStr);

		buildingStr = "";
		if (office.staff_floors != null && !office.staff_floors.equals("") &&
				office.local_language_address != null && !office.local_language_address.equals("")) {
			buildingStr += office.staff_floors + ", " + office.local_language_address;
		}
		tv_address.setText(buildingStr);

	}

	private void setListener() {
		layout_office_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_UserDetail == null) {
					return;
				}
				// Both checks must pass before the map page opens; 102 is the request code passed
				// with the permission check.
				if (OneTouchHelper.checkLocationPermission(getActivity(), 102)) {
					if (OneTouchHelper.checkForGooglePlayAvailable(getActivity())) {
						Fragment user_map_address = UserDetailsMapOfficeFragment.newInstance(_UserDetail);
						FragmentHelper.startChildFragment(getActivity(), user_map_address);
					}
				}

			}
		});
	}

	/**
	 * Opens the map page for the stored user without checking permission or Google Play.
	 */
	public void locationPermissionAccess() {
		Fragment user_map_address = UserDetailsMapOfficeFragment.newInstance(_UserDetail);
		FragmentHelper.startChildFragment(getActivity(), user_map_address);
	}

	@Override
	protected int getSectionForUpdateUI() {
		// Tells the base class that this page belongs to the search section.
		return Constants.SECTION_SEARCH;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
}
