/*
 * Opens the URL given in the arguments in a WebView with JavaScript turned on. It shows a loading
 * dialog while each page loads and closes it on finish or error. Downloads are not handled inside
 * the view; they are handed to another app through an ACTION_VIEW intent.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class QRCodeWebViewFragment extends _AbstractMainFragment{
	WebView webView;

	@Override
    protected int getSectionForUpdateUI(){
		return getArguments().getInt("section");
	}
	
	@Override
    protected boolean isDetailPage(){
		return true ;
	}
	
	public static Fragment newInstance(int section , String url) {
		Fragment fragment = new QRCodeWebViewFragment();
		Bundle args = new Bundle();
		args.putInt("section", section);
		// The URL is kept in the arguments and only loaded at the end of onCreateView.
		args.putString("url" , url);
		fragment.setArguments(args);
		return fragment;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.qrcode_webview_fragment, null);

		webView = (WebView) rootView.findViewById(R.id.qrcode_webview_webview); 
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setJavaScriptEnabled(true);            
		webView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent,
		                                    String contentDisposition, String mimetype,
		                                    long contentLength) {
		        // The download URL goes to whichever activity handles ACTION_VIEW for it, and
		        // startActivity throws ActivityNotFoundException if there is none.
		        Intent i = new Intent(Intent.ACTION_VIEW);  
		        i.setData(Uri.parse(url));  
		        startActivity(i);  
		    }
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {     
				Log.d("webView","onPageStarted url: "+url);
				// This runs for every page start, redirects included, so the dialog can be shown
				// several times per navigation.
				showLoadingDialog(true);
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("webView","onReceivedError url: "+failingUrl);
				// Closing the dialog here keeps a failed load from leaving the dialog on screen.
				closeLoadingDialog();
			}
			public void onPageFinished(WebView view, String url) {
				closeLoadingDialog();
				Log.d("webView","onPageFinished url: "+url);
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("webView","shouldOverrideUrlLoading url: "+url);
				// The default result lets the WebView load the link itself rather than passing it
				// to another app, so this override only adds logging.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		// The page is loaded only after the listeners are set, so the first page's start and
		// finish reach the dialog handling.
		webView.loadUrl(getArguments().getString("url"));
		return rootView;
	}
}
