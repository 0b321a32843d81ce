/*
 * Runs a sign-in page in a WebView and watches for the redirect that carries an access token.
 * newInstance packs the start url, the redirect prefix, the page to return to and the approve flag
 * into arguments. onCreateView loads the start url with JavaScript on and caching off. When a
 * navigation starts with the redirect prefix and its fragment holds access_token, the token is
 * saved through SPManager. MainActivity is then asked to repeat approve or reject on the named
 * page, and this fragment pops itself. Pressing back instead asks MainActivity to reload that
 * page.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.Date;
import java.util.HashMap;

public class ApprovalWebFragment extends _AbstractMainFragment {
	WebView webView;
	/**
	 * Stays null when redirect_url is missing or empty, and then no navigation counts as the
	 * redirect.
	 */
	String redirectUrl;
	
	@Override protected int    getSectionForUpdateUI() { return Constants.SECTION_APPROVALWEB; }
	@Override protected boolean isDetailPage() { return true; }
	
	public static Fragment newInstance(String url, String redirectUrl, String redirectPage, boolean isApprove) {
		Fragment instance = new ApprovalWebFragment();
		
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putString("redirect_url", redirectUrl);
		data.putString("redirectPage", redirectPage);
		data.putBoolean("isApprove", isApprove);
		instance.setArguments(data);
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.otherapps_webview_fragment, null);
		
		GALogger.logScreenName(getActivity(), "ApprovalSSO");
		webView = (WebView) rootView.findViewById(R.id.otherapps_webview);
		
		// An empty redirect_url is treated like a missing one.
		if (getArguments().getString("redirect_url") != null && !getArguments().getString("redirect_url").isEmpty()) {
			redirectUrl = getArguments().getString("redirect_url");
		}
		
		// enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		
		// Cache, history and form data are cleared every time the view is built, so the sign-in
		// page loads fresh and not from an earlier session.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view, 
					HttpAuthHandler handler, String host, String realm) {
				// Passes the request on to the default handling unchanged.
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log("onPageStarted url: " + url);
				// Every page start shows the loading dialog; onPageFinished, onReceivedError and
				// shouldOverrideUrlLoading close it.
				showLoadingDialog(false);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log("onReceivedError url: " + failingUrl);
				closeLoadingDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeLoadingDialog();
				Log("onPageFinished url: " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				closeLoadingDialog();
				// Example: with redirectUrl R, the url R#access_token=T&expires_in=60 matches.
				// Splitting on '#' gives param[1] = access_token=T&expires_in=60, and filterMap
				// maps access_token to T.
				if (redirectUrl != null && url.startsWith(redirectUrl) && !url.isEmpty()) {
					Log("shouldOverrideUrlLoading url: " + url);
					// Only the piece between the first and second '#' is read.
					String[] param = url.split("#");
					// the token comes back in the URL fragment as key=value pairs
					if (param.length > 1 && filterMap(param[1]).get("access_token") != null) {
						HashMap<String, String> parameter = filterMap(param[1]);
						String accessToken = parameter.get("access_token").toString();
						Log("access_token received");
						Log("access_token_time: " + new Date(System.currentTimeMillis()).toString());
						// The token is saved before MainActivity is called back, so it is already
						// stored when the approve or reject action repeats.
						SPManager.setApprovalAccessToken(getActivity(), accessToken);
						// The page's approve button (reject button when isApprove is not set) is
						// pressed again when redirectPage names one of the three known pages.
						boolean isApprove = getArguments().getBoolean("isApprove");
						// An unknown page name triggers no action.
						if (!getArguments().getString("redirectPage", "").isEmpty()) {
							if ("ApprovalFragment".equalsIgnoreCase(getArguments().getString("redirectPage", ""))) {
								((MainActivity) getActivity()).approveTVClick("ApprovalFragment", isApprove);
							}
							if ("ApprovalDetailsFragment".equalsIgnoreCase(getArguments().getString("redirectPage", ""))) {
								((MainActivity) getActivity()).approveTVClick("ApprovalDetailsFragment", isApprove);
							}
							
							if ("ApprovalFragment_Yapproval".equalsIgnoreCase(getArguments().getString("redirectPage", ""))) {
								((MainActivity) getActivity()).approveTVClick("ApprovalFragment_Yapproval", isApprove);
							}
						}
						// Popped once the token is stored, whether or not a button was pressed again.
						getFragmentManager().popBackStack();
					}

				}
				// The default result is returned, so the WebView keeps loading the url, including
				// the redirect url.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		
		String url = getArguments().getString("url");
		// The loading dialog is shown right after the load call, and onPageStarted shows it again
		// when the page begins.
		webView.loadUrl(url);
		showLoadingDialog(false);

		return rootView;
	}
	
	
//	reload the originating page on back
	@Override
	protected void onBackButtonClick() {
		// Uses the same three names, matched ignoring case, as the redirect handling to pick which
		// page MainActivity reloads before the base back handling runs.
		if (!getArguments().getString("redirectPage", "").isEmpty()) {
			if ("ApprovalFragment".equalsIgnoreCase(getArguments().getString("redirectPage", ""))) {
				((MainActivity) getActivity()).reloadPage("ApprovalFragment");
			}
			if ("ApprovalDetailsFragment".equalsIgnoreCase(getArguments().getString("redirectPage", ""))) {
				((MainActivity) getActivity()).reloadPage("ApprovalDetailsFragment");
			}
			
			if ("ApprovalFragment_Yapproval".equalsIgnoreCase(getArguments().getString("redirectPage", ""))) {
				((MainActivity) getActivity()).reloadPage("ApprovalFragment_Yapproval");
			}
		}
		super.onBackButtonClick();
	}
	

	/**
	 * Turns "a=1&b=2" into {a=1, b=2}. If a key repeats, the last value wins. A pair with no '='
	 * gets an empty value. Text after the first '=' is kept whole as the value.
	 */
	private HashMap<String, String> filterMap(String url) {
		HashMap<String, String> result = new HashMap<String, String>();
		// An empty input splits into one empty piece, so the map ends up with a single entry whose
		// key and value are both empty.
		String[] params = url.split("&");
		for (int i = 0; i < params.length; i++) {
			String[] pair = params[i].split("=", 2);
			result.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return result;
	}
	
}
