/*
 * Shows a chat bot page inside a WebView. onCreateView inflates the layout, binds the WebView and
 * the fallback TextView, then init_view sets up the WebView and asks APIService for the page
 * address, passing the session token. The callback loads the returned URL, or on error runs the
 * login-expired flow or shows an alert. Links the page tries to follow are handed to an outside
 * app, and a failed main-page load swaps the WebView for the message text.
 */
package com.belrovik.onetouch.main.chatbot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetChatBotUrlResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class ChatBotFragment extends _AbstractMainFragment {

  WebView webview;
  TextView textView;


  /**
   * Returns an anonymous factory so callers can create a fresh instance through newInstance each
   * time.
   */
  public static FragmentFactory getFragmentFactory() {
    return new FragmentFactory() {

      @Override
      public Fragment getFragment() {
        return ChatBotFragment.newInstance();
      }

    };
  }

  /**
   * Attaches an empty argument bundle; this class never reads any arguments back.
   */
  public static Fragment newInstance() {
    Fragment fragment = new ChatBotFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so the XML root's layout params are not applied against the
    // container.
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.chat_bot_fragment, null);
    // The views must be bound before init_view, which uses both fields.
    findViewById(view);
    init_view();
    return view;
  }

  protected void findViewById(ViewGroup view) {
    webview = (WebView) view.findViewById(R.id.webview);
    textView = (TextView) view.findViewById(R.id.tvNotValid);
  }


  protected void init_view() {
    // The message stays hidden until a main-frame load error occurs.
    textView.setVisibility(View.GONE);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().supportZoom();

    webview.setWebViewClient(new WebViewClient() {

      // This overload is reported for sub-resources as well as the main page, so only a failed
      // main-page request replaces the whole page with the message.
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
          webview.setVisibility(View.GONE);
          textView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself, so navigations from the
        // page open in whatever app handles ACTION_VIEW.
        openExternalBrowser(url);
        return true;
      }
    });

    // Runs last so the settings and client are in place before any URL is loaded.
    loadChatBotUrl();
  }


  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void loadChatBotUrl() {
    APIService.VolleyCallback callback = new APIService.VolleyCallback() {

      @Override
      public void onRequestStart() {
      }

      @Override
      public void onResponse(Object response, String message) {
        // The response is cast without a check, so the getChatBotUrl callback must deliver a
        // GetChatBotUrlResponse.
        GetChatBotUrlResponse resp = (GetChatBotUrlResponse) response;
        webview.loadUrl(resp.url);
      }

      @Override
      public void onError(String message, int response_code) {
        // 103: login session expired
        if (response_code == 103) {
          showLoginExpired();
        } else {
          alert(message);
        }
      }
    };
    // Both outcomes come back through the callback above; nothing is loaded until it answers.
    APIService.getChatBotUrl(this, callback, getToken());
  }

  private void openExternalBrowser(String url){

    // If no app can handle the URL, the exception is only printed and the tap does nothing.
    try{
    startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(url)));}
    catch (ActivityNotFoundException e){
      e.printStackTrace();
    }

  }

  @Override
  protected int getSectionForUpdateUI() {
    // Tells the base class which section this page belongs to.
    return Constants.SECTION_CT_CHAT_BOT;
  }

  @Override
  protected boolean isDetailPage() {
    return false;
  }

}
