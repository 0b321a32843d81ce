/*
 * Shows a detail page that renders one HTML string in a WebView. The string is read from the
 * static info field, which callers set before creating the fragment. onCreateView binds the
 * WebView and then loads the text in init_data.
 */
package com.belrovik.onetouch.main.analytic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class AnalyticInfoFragment extends _AbstractMainFragment {

    WebView webview_info;

    /**
     * Static, so it is shared by every instance; whatever was last written before init_data runs
     * is what gets shown.
     */
    public static String info;

    public AnalyticInfoFragment() {
    }

    public static Fragment newInstance() {
        Fragment frag = new AnalyticInfoFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.analytic_info_fragment, null);

        findViewById(view);
        init_view();
        init_data();

        return view;
    }

    protected void findViewById(ViewGroup view) {
        webview_info = (WebView) view.findViewById(R.id.webview_info);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ANALYRIC;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }


    /**
     * There is nothing to set up besides binding the WebView.
     */
    protected void init_view() {

    }

    protected void init_data() {
        // The string is loaded as UTF-8 HTML with no base URL and no history URL.
        webview_info.loadDataWithBaseURL(null, info, "text/html",  "utf-8", null);
    }





}
