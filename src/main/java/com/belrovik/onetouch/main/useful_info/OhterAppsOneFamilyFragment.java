/*
 * Loads a web page in a WebView by POSTing the "code" argument as a form body to the "url"
 * argument, both of which newInstance stores in the fragment's arguments. The WebViewClient shows
 * a loading dialog when a page starts and closes it when the page finishes or fails. HTTP
 * authentication challenges open a username and password dialog that either proceeds with the
 * typed values or cancels and stops loading. File downloads from the page are handed to another
 * app through an ACTION_VIEW intent.
 */
package com.belrovik.onetouch.main.useful_info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class OhterAppsOneFamilyFragment extends _AbstractMainFragment {
    WebView webView;
    /**
     * Stores the URL and code in the arguments Bundle, which onCreateView reads back when it posts
     * the page.
     */
    public static Fragment newInstance(String onefamilyURL,String code) {
        OhterAppsOneFamilyFragment fragment = new OhterAppsOneFamilyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", onefamilyURL);
        bundle.putString("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.otherapps_webview_fragment, null);

        webView = (WebView) viewGroup.findViewById(R.id.otherapps_webview);
        // JavaScript is on for the loaded site. A default WebChromeClient is also set, so the
        // page's dialogs and progress go through the standard handlers.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Download links are not fetched by the WebView; their URL is passed to whichever
                // app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log("onPageStarted url: " + url);
                // Each page start, including redirects, shows the dialog; onPageFinished and
                // onReceivedError both close it.
                showLoadingDialog(true);
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log("onReceivedError url: " + failingUrl);
                closeLoadingDialog();
            }

            public void onPageFinished(WebView view, String url) {
                closeLoadingDialog();
                Log("onPageFinished url: " + url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log("shouldOverrideUrlLoading url: " + url);
                // Only logs the URL. Returning the default result lets the WebView itself load
                // every link.
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View alertView = inflater.inflate(R.layout.username_password_dialog, null);
                final EditText et_username = (EditText) alertView.findViewById(R.id.et_username);
                final EditText et_pw = (EditText) alertView.findViewById(R.id.et_pw);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(alertView)
                        .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Proceeds with exactly what was typed, which may be empty
                                // strings.
                                handler.proceed(et_username.getText().toString(), et_pw.getText().toString());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancels the auth challenge and then stops the load, so the page
                                // does not keep waiting for credentials.
                                handler.cancel();
                                view.stopLoading();
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }
        });
        StringBuffer sb = new StringBuffer();
        // The body is "code=" followed by the raw value with no URL encoding, so the value is sent
        // as it stands. A missing code is appended as the text "null".
        sb.append("code=" + getArguments().getString("code"));
        // postUrl sends the bytes as a POST body to the stored URL.
        webView.postUrl(getArguments().getString("url"),sb.toString().getBytes());
        return viewGroup;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_OTHER_APPS;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
