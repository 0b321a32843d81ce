/*
 * Loads the address from its arguments into a JavaScript-enabled WebView built in onCreateView.
 * Links followed in the page stay inside it, downloads are sent out as a view intent, and the
 * loading dialog shows while a page loads.
 */
package com.belrovik.onetouch.main.useful_info;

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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main._AbstractMainFragment;

/**
 * A WebView page showing one html guide from the video conference list. Section and detail flags
 * match that list.
 */
public class VideoConferenceWebFragment extends _AbstractMainFragment {
    WebView webView;

    /**
     * The address is kept in the arguments under "url", which onCreateView reads when it loads the
     * page.
     */
    public static Fragment newInstance(String url) {
        VideoConferenceWebFragment fragment = new VideoConferenceWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.otherapps_webview_fragment, null);

        webView = (WebView) viewGroup.findViewById(R.id.otherapps_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download is not fetched by the WebView. Its address is passed to whatever
                // activity handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Setting any WebViewClient makes links tapped in the page load in this WebView instead of
        // being handed to a browser app.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log("onPageStarted url: " + url);
                // Each page start shows the dialog, including links and redirects followed inside
                // the WebView. The dialog is closed again by onPageFinished or onReceivedError.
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
        });
        // Loading starts here, so a fresh WebView reloads the page whenever the view is recreated,
        // such as on return from the back stack.
        webView.loadUrl(getArguments().getString("url"));
        return viewGroup;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
