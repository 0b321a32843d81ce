/*
 * Lists ItsTips entries loaded from the API and asks the server again with the search text
 * whenever it changes. A tapped entry opens by type: images in an in-app gallery, .mp4 URLs as web
 * video, and anything else downloaded and passed to a document viewer. latestListRequest numbers
 * each request so only the newest response fills list_detail, which DetailAdapter draws with
 * alternating row colours.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ItsTips;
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

public class DigitalPlatformIntroductionFragment extends _AbstractMainFragment {

    SearchView searchview;
    ListView lv_detail;
    DetailAdapter adapter = new DetailAdapter();
    List<ItsTips> list_detail = new ArrayList<>();
    /**
     * The number of the most recent list request. Each response compares its own number against
     * it.
     */
    int latestListRequest = 0;

    public static Fragment newInstance() {
        Fragment f = new DigitalPlatformIntroductionFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "DigitalPlatform");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dpi_fragment, null);
        findViewById(rootView);
        initView();
        initData();
        return rootView;
    }

    protected void findViewById(ViewGroup rootView) {
        searchview = rootView.findViewById(R.id.searchview);
        lv_detail = rootView.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        searchview.setHint(getString(R.string.search_hint));

        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String text) {
                // Text shorter than two characters sends a null keyword, the same request as the
                // first load.
                if (text.length() < 2)
                    getItsList(null);
                else
                    getItsList(text);
            }

            // Nothing extra happens on the editor action, since each text change already sent a
            // request.
            @Override
            public void onSearchEditorActionPressed(String searchText) {

            }
        });

        lv_detail.setAdapter(adapter);
    }

    protected void initData() {
        // The first load sends a null keyword and bumps latestListRequest to 1.
        getItsList(null);
    }

    private void getItsList(String keyword) {
        // The pre-increment gives each call its own number. For example, typing "ab" then "abc"
        // sends requests 2 and 3; if 2 answers after 3, its 2 no longer equals 3 and it is
        // dropped.
        final int requestId = ++latestListRequest;
        // Searching is done by the server through the keyword, not by filtering rows on the
        // device.
        APIService.getDPIList(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        // Only the response to the latest request replaces the whole list, so
                        // the rows match the current search text.
                        if (requestId != latestListRequest)
                            return;
                        // The response is cast to a list of ItsTips and copied into list_detail,
                        // which the adapter reads.
                        List<ItsTips> item = (List<ItsTips>) response;
                        list_detail.clear();
                        list_detail.addAll(item);
                        adapter.notifyDataSetChanged();
                    }
                }), getToken(), keyword);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    class DetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list_detail.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The item is captured by the click listener below, which uses its ext, url and
            // filename.
            ItsTips item = list_detail.get(position);
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.its_tips_lv_item, null);
            TextView tv_type, tv_date, tv_name;
            tv_type = rootView.findViewById(R.id.tv_type);
            tv_date = rootView.findViewById(R.id.tv_date);
            tv_name = rootView.findViewById(R.id.tv_name);

            tv_type.setText(item.type);
            tv_date.setText(item.display_time);
            tv_name.setText(item.name);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extension test ignores case, so "JPG" or "Png" also open in the gallery.
                    // The URL is built with the session token.
                    if (item.ext.equalsIgnoreCase("jpeg") || item.ext.equalsIgnoreCase("png") || item.ext.equalsIgnoreCase("jpg")) {
                        Fragment f = MediaPhotoGalleryWithShareFragment.newInstance(
                                APIService.getFileUrl(getToken(), item.url), "", "");
                        FragmentHelper.startChildFragment((FragmentActivity) getContext(), f);
                    } else {
                        // url is checked for null before endsWith. The ".mp4" suffix test is
                        // case-sensitive, so ".MP4" falls through to the download path.
                        if (item.url != null && item.url.endsWith(".mp4")) {
                            OneTouchHelper.openVideoFromWeb(getActivity(), APIService.getFileUrl(getToken(), item.url));
                        } else {
                            // When the check returns false, this tap does nothing further.
                            if (OneTouchHelper.checkStoragePermission(getActivity())) {
                                OneTouchHelper.downloadDocuments(APIService.getFileUrl(getToken(), item.url), item.filename,
                                        new APIService.DownloadFileCallback() {
                                            @Override
                                            public void onStart() {
                                                // The loading dialog opens at start and is closed in
                                                // both onError and onSuccess.
                                                LoadingDialog.show(getContext());
                                            }

                                            @Override
                                            public void onError() {
                                                // The alert is shown before the dialog closes.
                                                AppHelper.alert(getContext(), getContext().getString(R.string.network_error));
                                                LoadingDialog.close();
                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                LoadingDialog.close();
                                                // Passes the entry's ext along with the downloaded
                                                // file.
                                                OneTouchHelper.openDocuments(getContext(), file, item.ext);
                                            }
                                        });
                            }
                        }
                    }
                }
            });

            // Even positions are light grey and odd ones white, so rows 0, 1, 2 are grey, white,
            // grey.
            rootView.setBackgroundColor(position % 2 == 0 ? getResources().getColor(R.color.light_grey) : getResources().getColor(R.color.white));
            return rootView;
        }
    }
}
