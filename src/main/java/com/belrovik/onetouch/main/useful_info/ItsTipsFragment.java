/*
 * Shows a searchable list of tips loaded from the server and opens the file behind a tapped row.
 * onCreateView finds the views, wires the search box and adapter, then loads the unfiltered list.
 * Each search change calls getItsList, which numbers its request through latestRequest so that
 * only the newest response replaces list_detail. DetailAdapter reads list_detail by position. A
 * tap sends image extensions to a gallery fragment, URLs ending in mp4 to the web video player,
 * and any other file through a download that opens the result.
 */
package com.belrovik.onetouch.main.useful_info;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class ItsTipsFragment extends _AbstractMainFragment {

    ListView lv_detail;
    SearchView searchview;
    DetailAdapter adapter = new DetailAdapter();
    /**
     * Shared by the response callback and DetailAdapter. The adapter keeps no copy of its own, so
     * every change here must be followed by notifyDataSetChanged.
     */
    List<ItsTips> list_detail = new ArrayList<>();
    /**
     * Counts requests sent by this fragment. Each response carries the number it was sent with and
     * is dropped unless that number is still the latest. For example, typing "ab" and then "abc"
     * sends requests 2 and 3. If 2 answers last, latestRequest is already 3, so its result is
     * ignored.
     */
    private int latestRequest;

    public static Fragment newInstance() {
        ItsTipsFragment fragment = new ItsTipsFragment();
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "TechnologyTips");
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.its_tips_fragment, null);
        // Must run before initView, which dereferences searchview and lv_detail.
        findViewById(parentView);
        initView();
        initData();
        return parentView;
    }

    protected void findViewById(ViewGroup parentView) {
        searchview = (SearchView) parentView.findViewById(R.id.searchview);
        lv_detail = (ListView) parentView.findViewById(R.id.lv_detail);
    }

    protected void initView(){
        searchview.setHint(getString(R.string.search_hint));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String value) {
                // Under two characters sends a null keyword, so clearing the box or typing one
                // letter reloads the full list. Every change fires its own request, and only the
                // response to the latest request fills the list.
                if (value.length() < 2) {
                    getItsList(null);
                }
                else {
                    getItsList(value);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String value) {

            }
        });
        // The adapter is attached once. Later loads change only list_detail and then notify.
        lv_detail.setAdapter(adapter);
    }

    protected void initData(){
        // A null keyword asks for the full list, the same request the search box sends when it
        // holds under two characters.
        getItsList(null);
    }

    private void getItsList(final String keyword) {
        // Pre-increment, so the first call is request 1 and each call both claims and publishes a
        // new number before the request goes out.
        final int request = ++latestRequest;
        APIService.getItsList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String serialNo) {
                if (request != latestRequest) {
                    return;
                }
                // Clear-then-add keeps the same list instance the adapter reads, rather than
                // swapping in the response list.
                list_detail.clear();
                List<ItsTips> data = (List<ItsTips>) resp;
                list_detail.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }), getToken(),keyword);

    }

    /**
     * Rows are read straight from list_detail by position. getItem and getItemId return
     * placeholders (null and 0) instead of real items.
     */
    class DetailAdapter extends BaseAdapter{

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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItsTips item = list_detail.get(position);
            // A fresh row is inflated on every call instead of reusing convertView, so the click
            // listener and fields are always built for the current item.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.its_tips_lv_item, null);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_type.setText(item.type);
            tv_date.setText(item.display_time);
            tv_name.setText(item.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares item.ext case-insensitively, so "PNG" or "Jpg" go to the gallery
                    // branch and everything else falls through to video or download. item.ext must
                    // be non-null here.
                    if (!item.ext.equalsIgnoreCase("jpeg") && !item.ext.equalsIgnoreCase("png") && !item.ext.equalsIgnoreCase("jpg")) {
                        // The URL is null-checked before endsWith. The suffix test is
                        // case-sensitive, so a URL ending in "MP4" takes the download path.
                        if (item.url != null && item.url.endsWith("mp4")) {
                            OneTouchHelper.openVideoFromWeb(getActivity(), APIService.getFileUrl(getToken(), item.url));
                        } else if (OneTouchHelper.checkStoragePermission(getActivity())) {
                            OneTouchHelper.downloadDocuments(APIService.getFileUrl(getToken(), item.url), item.filename, new APIService.DownloadFileCallback() {
                                @Override
                                public void onStart() {
                                    LoadingDialog.show(getContext());
                                }

                                @Override
                                public void onError() {
                                    // The alert is shown before the loading dialog is closed. Both
                                    // error and success paths close the dialog opened in onStart.
                                    AppHelper.alert(getContext(), getContext().getString(R.string.network_error));
                                    LoadingDialog.close();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    LoadingDialog.close();
                                    OneTouchHelper.openDocuments(getContext(), file, item.ext);
                                }
                            });
                        }
                    } else  {
                        // The image is shown from its file URL, with empty strings for the two
                        // other arguments.
                        Fragment fragment = MediaPhotoGalleryWithShareFragment.newInstance(APIService.getFileUrl(getToken(), item.url), "", "");
                        FragmentHelper.startChildFragment((FragmentActivity)getContext(), fragment);
                    }
                }
            });

            Resources resources = getResources();
            // Alternates row backgrounds by position parity: position 0 is light grey, 1 white, 2
            // light grey, and so on.
            if (position % 2 == 0) {
                view.setBackgroundColor(resources.getColor(R.color.light_grey));
            } else {
                view.setBackgroundColor(resources.getColor(R.color.white));
            }
            return view;
        }
    }
}
