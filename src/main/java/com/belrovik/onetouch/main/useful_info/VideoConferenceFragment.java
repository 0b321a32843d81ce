/*
 * Lists video conference rooms from the server and sends a new query on each search edit instead
 * of filtering locally. The search box calls getVideoConferenceList, which records the keyword as
 * the latest one and issues a request. Only a response for that latest keyword replaces list and
 * refreshes the adapter. Rows with a url can be tapped and open an image viewer, a web page or a
 * downloaded document, depending on the file extension.
 */
package com.belrovik.onetouch.main.useful_info;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.VideoConference;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoConferenceFragment extends _AbstractMainFragment {
    /**
     * Reads the list field at call time, so replacing that field and notifying is enough to show
     * new data.
     */
    Adapter adapter = new Adapter();

    SearchView searchview;
    ListView lv_conference;

    /**
     * Replaced wholesale by each accepted response instead of being edited in place.
     */
    List<VideoConference> list = new ArrayList<>();

    /**
     * Keyword of the most recent request; every pending callback compares against it to detect
     * stale responses.
     */
    String string_final_keyword;

    public static Fragment newInstance() {
        return new VideoConferenceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "VideoConference");

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.video_conference_fragment, null);

        findViewById(view);

        init_view();

        init_data();

        return view;
    }

    protected void findViewById(ViewGroup view) {
        searchview = (SearchView) view.findViewById(R.id.searchview);
        lv_conference = (ListView) view.findViewById(R.id.lv_conference);
    }

    protected void init_view() {
        searchview.setHint(getString(R.string.search_hint));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String searchText) {
                // One-character input is sent as an empty keyword, so "a" requests the same
                // unfiltered list as clearing the box, while "ab" is sent as typed.
                if (searchText.length() < 2) {
                    getVideoConferenceList("");
                } else {
                    getVideoConferenceList(searchText);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String input) {

            }
        });

        lv_conference.setAdapter(adapter);
    }

    protected void init_data(){
        // An empty keyword fetches the full list for the first display.
        getVideoConferenceList("");
    }

    private void getVideoConferenceList(String keyword){
        // Must be set before the request goes out, so that any earlier reply arriving later fails
        // the keyword check in onResponse.
        string_final_keyword = keyword;

        APIService.GetVideoConferenceList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object responseObject, String message) {
                // ignore responses for keywords that are no longer current
                if(keyword.equals(string_final_keyword)) {
                    // Example: typing "ab" then "abc" sends two requests; if the "ab" reply
                    // arrives last, "ab" differs from "abc" and that reply is dropped.
                    list = (ArrayList<VideoConference>) responseObject;
                    adapter.notifyDataSetChanged();
                }
            }
        }) {
            // Overridden with an empty body, so starting a request runs none of the callback's own
            // start-up step.
            @Override
            public void onRequestStart() {

            }
        }, getToken(), keyword);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Maps list to rows; each call inflates a fresh row showing the code, location and external
     * IP.
     */
    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VideoConference videoConference = list.get(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.video_conference_list_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_title_2 = (TextView) view.findViewById(R.id.tv_title_2);
            TextView tv_ip = (TextView) view.findViewById(R.id.tv_ip);
            ImageView img_content = (ImageView) view.findViewById(R.id.img_content);

            tv_title.setText(videoConference.vc_code);
            tv_title_2.setText(videoConference.location);
            tv_ip.setText(videoConference.external_ip);

            // Even positions are light grey and odd ones white, alternating row colours.
            if (position % 2 == 0) view.setBackgroundColor(getResources().getColor(R.color.light_grey));
            else view.setBackgroundColor(Color.WHITE);

            // Only rows with a url get the indicator image and a click handler; other rows keep
            // the image's space but hide it and ignore taps.
            if (!TextUtils.isEmpty(videoConference.url)){
                img_content.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extension picks the viewer case-insensitively: "JPG", "png" or
                        // "jpeg" open the photo gallery, "html" opens the web fragment, and
                        // anything else is downloaded and opened as a document.
                        if(videoConference.ext.equalsIgnoreCase("jpeg") ||
                                videoConference.ext.equalsIgnoreCase("png") ||
                                videoConference.ext.equalsIgnoreCase("jpg")){
                            //is Photo
                            Fragment fragment = MediaPhotoGalleryWithShareFragment.newInstance(videoConference.url, "", "");
                            FragmentHelper.startChildFragment((FragmentActivity) getContext(), fragment);
                        }else if(videoConference.ext.equalsIgnoreCase("html")) {
                            Fragment fragment = VideoConferenceWebFragment.newInstance(videoConference.url);
                            FragmentHelper.startChildFragment((FragmentActivity) getContext(), fragment);
                        }else {
                            // When this check fails, the handler starts no download.
                            if (OneTouchHelper.checkStoragePermission(getActivity())) {
                                OneTouchHelper.downloadDocuments(videoConference.url, videoConference.filename, new APIService.DownloadFileCallback() {
                                    @Override
                                    public void onStart() {
                                        // The dialog opened here is closed on both outcomes, in
                                        // onError and in onSuccess.
                                        LoadingDialog.show(getContext());
                                    }

                                    @Override
                                    public void onError() {
                                        AppHelper.alert(getContext(), getContext().getString(R.string.network_error));
                                        LoadingDialog.close();
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        LoadingDialog.close();
                                        // Opens the downloaded file and passes the row's extension
                                        // along with it.
                                        OneTouchHelper.openDocuments(getContext(), file, videoConference.ext);
                                    }
                                });
                            }
                        }
                    }
                });

            }else {
                img_content.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
