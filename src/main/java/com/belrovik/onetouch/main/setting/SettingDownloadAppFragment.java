/*
 * Shows the app's download link together with a QR code for it. The link is not known when the
 * view is created. init_data asks OneTouchHelper for it, and when the listener reports success,
 * update_link writes it into tv_link and renders the same string as a QR bitmap. Tapping the link
 * opens whatever tv_link holds at that moment with an ACTION_VIEW intent.
 */
package com.belrovik.onetouch.main.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.QRCode;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class SettingDownloadAppFragment extends _AbstractMainFragment {
	ImageView iv_qr_code;
	TextView tv_link;
	
	public static Fragment newInstance()
	{
		return new SettingDownloadAppFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.setting_download_app_fragment, null);
		rootView = findViewById(rootView);
		init_view();
		init_data();
		return rootView;
	}
	
	@Override
	protected boolean isDetailPage() {
		return true;
	}

	/**
	 * Returns the same view it was given, so onCreateView can reassign rootView from the call.
	 */
	protected ViewGroup findViewById(ViewGroup view)
	{
		iv_qr_code = view.findViewById(R.id.iv_qr_code);
		tv_link = view.findViewById(R.id.tv_link);
		return view;
	}
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_SETTING;
	}
	
	protected void init_view()
	{
		tv_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tv_link_onclick();
			}
		});
	}
	
	protected void tv_link_onclick()
	{
		// Until the lookup succeeds, this uses whatever text the layout put in tv_link.
		Intent intent = new Intent(Intent.ACTION_VIEW ,  Uri.parse(tv_link.getText().toString()));
		startActivity(intent);
	}
	
	protected void init_data()
	{
		OneTouchHelper.check_ot_update_link(getContext(), new OnStatusChangedListener() {
			@Override
			public void OnSuccess(Object result) {
				// The result is cast to String, so the helper must report the link as a String.
				update_link((String)result);
			}
		});
	}
	
	private void update_link(String link)
	{
		tv_link.setText(link);
		// The QR image is built from the same string shown in tv_link, so scanning it and tapping
		// the text open the same address.
		Bitmap bmp = QRCode.generate(getActivity(), link, 512);
		iv_qr_code.setImageBitmap(bmp);
	}
}
