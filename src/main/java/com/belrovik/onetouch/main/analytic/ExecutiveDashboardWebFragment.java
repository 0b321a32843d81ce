/*
 * Shows the executive dashboard as a web page. When the view is created, it sets up a
 * JavaScript-enabled WebView with caching off and its cache, history and form data cleared. It
 * then asks the server for the dashboard URL using the user's token and loads that URL. A loading
 * dialog appears once the URL arrives and whenever a page starts. It closes when a page finishes,
 * fails, or a navigation is intercepted. Error code 103 starts the login-expired flow, and other
 * errors are shown in an alert.
 */
package com.belrovik.onetouch.main.analytic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetExecutiveDashboardUrlResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class ExecutiveDashboardWebFragment extends _AbstractMainFragment {

    WebView webView;
    String redirectUrl;

    /**
     * Lets callers create this screen on demand, with each call giving a new instance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return ExecutiveDashboardWebFragment.newInstance();
            }
        };
    }

    /**
     * Fragment with webview which bind Dashboard Url.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ExecutiveDashboardWebFragment();
        fragment.setArguments(new Bundle()); // empty arguments
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.executive_dashboard_fragment, null);

        // The screen view is logged each time the view is created.
        GALogger.logScreenName(getActivity(), "ExecutiveDashboard");

        webView = (WebView)viewGroup.findViewById(R.id.webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // LOAD_NO_CACHE plus clearing the cache sends every load to the network, so stored copies
        // of the dashboard are not reused.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log("onPageStarted url: " + url);
                // Each page start, including later navigations inside the dashboard, shows the
                // loading dialog again.
                showLoadingDialog(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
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
                // The default returns false, so the WebView keeps loading links itself instead of
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The request is made while the view is built. onRequestStart does nothing, so no dialog
        // appears until the URL arrives.
        APIService.getExecutiveDashboardUrl(ExecutiveDashboardWebFragment.this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object response, String message) {
                final GetExecutiveDashboardUrlResponse http = (GetExecutiveDashboardUrlResponse)response;
                webView.loadUrl(http.url);
                // The dialog is shown right after loadUrl, covering the gap before onPageStarted
                // fires.
                showLoadingDialog(false);
            }

            @Override
            public void onError(String message, int errorCode) {

                // 103: login session expired
                if(errorCode == 103) {
                    showLoginExpired();
                } else {
                    alert(message);
                }
            }
        }, getToken());

        return viewGroup;
    }

    @Override
    protected int getSectionForUpdateUI() {
        // Returns the executive dashboard section constant to the base fragment.
        return Constants.SECTION_EXECUTIVE_DASHBOARD;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }
}
