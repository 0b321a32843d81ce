/*
 * Shows one news item in a WebView, with a toolbar for its comment, like, share and PDF download
 * actions. newInstance stores the OFNews on the fragment. onCreateView binds the toolbar views,
 * wires their click listeners, sets up the WebView and calls initView, which paints the toolbar
 * from that news object and loads its body. Like and share each call a server endpoint and then
 * re-fetch the counts through onRefreshNews, which repaints the toolbar via updateTool. When the
 * fragment is shown again after being hidden, getCommentList recounts the comments and rewrites
 * only the comment label.
 */
package com.belrovik.onetouch.main.onefamily;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.CommentShareLike;
import com.belrovik.onetouch.common.model.internal.OFNews;
import com.belrovik.onetouch.common.model.internal.OneFamilyComment;
import com.belrovik.onetouch.common.model.internal.Share;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;

public class OneFamilyDetailFragment extends _AbstractMainFragment {
    /**
     * The tv_, iv_ and ll_ views make up the toolbar: a label, an icon and a clickable container
     * for each action.
     */
    TextView emptyListTV, tv_comment, tv_share, tv_like;
    ImageView iv_comment, iv_share, iv_like;
    PullToRefreshListView listView;
    /**
     * Every request and the initial render read this object, so it must be set before onCreateView
     * runs.
     */
    OFNews news;
    SearchView searchView;
    WebView webview;
    LinearLayout linearlayout_search_bar, ll_comment, ll_share, ll_like, ll_download;

    /**
     * The arguments Bundle stays empty; the news object is kept only in the field.
     */
    public static Fragment newInstance(OFNews aNews) {
        Fragment fragment = new OneFamilyDetailFragment();
        OneFamilyDetailFragment activityFragment = (OneFamilyDetailFragment) fragment;
        activityFragment.news = aNews;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The comment label is recounted only when the fragment becomes visible again, not when it
        // is first created.
        if (!hidden) {
            getCommentList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters declared on the XML root are
        // not applied.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.one_family_detail_fragment, null);
        GALogger.logScreenName(getActivity(), "OneFamilyNews");
        linearlayout_search_bar = rootView.findViewById(R.id.linearlayout_search_bar);
        searchView = rootView.findViewById(R.id.searchview);
        listView = rootView.findViewById(R.id.activityfeed_listview);
        emptyListTV = rootView.findViewById(R.id.activityfeed_listview_empty);

        //tool bar
        tv_comment = rootView.findViewById(R.id.tv_comment);
        tv_share = rootView.findViewById(R.id.tv_share);
        tv_like = rootView.findViewById(R.id.tv_like);

        iv_comment = rootView.findViewById(R.id.iv_comment);
        iv_share = rootView.findViewById(R.id.iv_share);
        iv_like = rootView.findViewById(R.id.iv_like);

        ll_comment = rootView.findViewById(R.id.ll_comment);
        ll_share = rootView.findViewById(R.id.ll_share);
        ll_like = rootView.findViewById(R.id.ll_like);
        ll_download = rootView.findViewById(R.id.ll_download);
        // The download container is made visible here in code, whatever visibility the layout
        // gives it.
        ll_download.setVisibility(View.VISIBLE);

        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Comments are opened for this item's nid as a child fragment, not inside this
                // fragment.
                Fragment fragment = OneFamilyCommentsFragment.newInstance(news.nid);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likePosts();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePosts();
            }
        });

        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts only when the permission check returns true, and nothing
                // here retries it afterwards.
                if (OneTouchHelper.checkStoragePermission(getActivity()))
                    downloadPosts();
            }
        });

        // end tool bar
        webview = rootView.findViewById(R.id.webview);
        webview.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is enabled so that scripts embedded in the news body can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setDefaultFontSize(14);
        // Must come after the WebView and toolbar views are looked up, because initView writes to
        // all of them.
        initView();
        return rootView;
    }

    protected void initView() {
        // The toolbar starts from the counts carried in the news object, which are strings, until
        // onRefreshNews replaces them.
        updateTool(news.total_comment, news.commented, news.total_like, news.liked, news.shared);
        String postString = "<link rel=\"stylesheet\" type=\"text/css\" href=\"webview_style.css\" />" + news.merged_body.replace("<a href=\"#", "<a href=\"file:///android_asset/#");
        webview.loadDataWithBaseURL("file:///android_asset/", postString, "text/html; charset=UTF-8", null, null);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // In-page anchors stay in the WebView so it can scroll to them.
                if (url.startsWith("file:///android_asset/#")) {
                    return false;
                }
                // The staff code is the text after the last '=', so ".../myprofile?staffcode=A12"
                // passes "A12" to gotoUser. The cast assumes the host activity is a MainActivity.
                if (url.contains("myprofile?staffcode=")) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.gotoUser(null, url.substring(url.lastIndexOf('=') + 1));
                } else {
                    // Any other link is handed to whichever app handles ACTION_VIEW for that URI.
                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openURL);
                }

                // Returning true for every other URL means the WebView itself never navigates. Each
                // such tapped link either opens a profile or is handed to another app.
                return true;
            }
        });
    }

    /**
     * Counts are shown exactly as received. The flags are parsed as integers, and Integer.parseInt
     * throws NumberFormatException on null or non-numeric text. A flag above zero turns its label
     * red (200,0,0), and grey (128,128,128) otherwise. For example, liked "1" shows the filled
     * like icon with a red label, while "0" shows the empty icon with a grey one.
     */
    private void updateTool(String total_comment, String commented, String total_like, String liked, String shared) {
        tv_comment.setText(total_comment + " " + getString(R.string.one_family_comments));
        tv_like.setText(total_like + " " + getString(R.string.one_family_like));
        if (Integer.parseInt(commented) > 0) tv_comment.setTextColor(Color.rgb(200, 0, 0));
        else tv_comment.setTextColor(Color.rgb(128, 128, 128));
        if (Integer.parseInt(liked) > 0) {
            Glide.with(getContext()).load(R.drawable.feed_btn_like_on).into(iv_like);
            tv_like.setTextColor(Color.rgb(200, 0, 0));
        } else {
            Glide.with(getContext()).load(R.drawable.feed_btn_like_off).into(iv_like);
            tv_like.setTextColor(Color.rgb(128, 128, 128));
        }

        if (Integer.parseInt(shared) > 0) tv_share.setTextColor(Color.rgb(200, 0, 0));
        else tv_share.setTextColor(Color.rgb(128, 128, 128));
    }

    //====== share/liked/comment =================================//
    private void onRefreshNews(String nid) {
        // Fetches the current totals and the user's own flags for the item, so the toolbar shows
        // the server's state rather than a locally guessed one.
        APIService.getOneFamilyNewsShareLike(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object results, String cookies) {
                        CommentShareLike item = (CommentShareLike) results;
                        updateTool(item.total_comment, item.commented, item.total_like, item.liked, item.shared);

                    }
                }), getToken(), nid);
    }

    private void likePosts() {
        APIService.getOneFamilyNewsLike(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object results, String cookies) {
                        // The like state is not toggled locally; the toolbar changes only once the
                        // refreshed counts arrive.
                        onRefreshNews(news.nid);
                    }
                }), getToken(), news.nid);
    }

    private void sharePosts() {
        APIService.getOneFamilyNewsShare(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object results, String cookies) {
                        // The server supplies the subject and HTML body of the share email; the
                        // body is converted with Html.fromHtml before being attached.
                        Share share = (Share) results;

                        Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
                        sendEmail.setType("text/html");
                        sendEmail.putExtra(Intent.EXTRA_SUBJECT, share.email.subject);
                        sendEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share.email.body));
                        sendEmail.setData(Uri.parse("mailto:")); // only email apps should handle this
                        // Verify that the intent will resolve to an activity
                        if (sendEmail.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(sendEmail);
                        }
                        // The refresh runs after every successful share response, so the share
                        // colour updates whether or not an email app was started.
                        onRefreshNews(news.nid);
                    }
                }), getToken(), news.nid);
    }

    private void downloadPosts() {
        APIService.getOneFamilyNewsPDF(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object results, String cookies) {
                        // The second callback value is used as the file path here: it feeds both
                        // the download URL and the saved file name.
                        String fileUrl = APIService.getFileUrl(getToken(), cookies);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
                        // The PDF keeps its own name, the text after its last '/', so "files/news.pdf"
                        // saves as "news.pdf" in the public Downloads folder.
                        String fileName = cookies.substring(cookies.lastIndexOf('/') + 1);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        // The system download manager shows progress and keeps a notification
                        // after completion, so the user can open the file.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

// get download service and enqueue file
                        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        // enqueue returns at once; the download continues in the system service
                        // even after this fragment is gone.
                        manager.enqueue(request);
                    }
                }), getToken(), news.nid);
    }

    //load comment
    private void getCommentList() {
        // A plain VolleyCallback is used here, so errors are shown through alert and the
        // request-start hook does nothing.
        APIService.getOneFamilyNewsActivity(this, new APIService.VolleyCallback(){
                    @Override
                    public void onResponse(Object results, String cookies) {
                        int commentCount = 0;

                        // The result is treated as the item's activity list, which can mix
                        // comments with other entry types.
                        ArrayList<OneFamilyComment> commits = (ArrayList<OneFamilyComment>) results;
                        for (OneFamilyComment comment : commits) {
                            // Only entries typed "comment" count. For example, the types comment,
                            // like, comment give 2.
                            if (comment.type.equals("comment")) commentCount++;
                        }
                        // Only the label text is replaced; its colour keeps whatever updateTool
                        // last set.
                        tv_comment.setText(commentCount + " " + getString(R.string.one_family_comments));
                    }

                    @Override
                    public void onError(String message, int code) {
                        alert(message);
                    }

                    @Override
                    public void onRequestStart() {

                    }
                }, getToken(), news.nid);
    }
    //=========================================== end comment ======================================//

    @Override
    protected int getSectionForUpdateUI() {
        // The section value this fragment reports to _AbstractMainFragment through this override
        // is Constants.SECTION_FAMILY.
        return Constants.SECTION_FAMILY;
    }


}
