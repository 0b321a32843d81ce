/*
 * Shows one image for a group's weekly movement. newInstance stores the group under the "group"
 * argument. onCreateView logs the screen, then asks UrlImageViewHelper to load the image from a
 * URL that APIService builds from the session token and that group.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class WeeklyMovementFragment extends _AbstractMainFragment {
	ImageView imageView;
	
	public static Fragment newInstance(String group) {
		WeeklyMovementFragment fragment = new WeeklyMovementFragment();
		Bundle args = new Bundle();
		args.putString("group", group);
		fragment.setArguments(args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup fragmentView = (ViewGroup)inflater.inflate(R.layout.userdetails_weeklymovement_fragment, null);

		GALogger.logScreenName(getActivity(), "WeeklyMovement");

		imageView = (ImageView) fragmentView.findViewById(R.id.userdetails_weeklymovement_image);
		// The helper fetches the image in the background and sets it on imageView when it arrives.
		// No loading dialog or callback is used here.
		UrlImageViewHelper.setUrlDrawable(imageView, APIService.getWeeklyMovementUrl(getToken(), getArguments().getString("group")));

		return fragmentView;
	}
	
	@Override
	protected int getSectionForUpdateUI() {
		return 0;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

}
