/*
 * Lists strategic-project entries fetched from the API and lets the user filter them with a search
 * box. onCreateView binds the views, wires the search callback and adapter, then loads the
 * unfiltered list. Every request takes a new number from requestSeq, and only the response to the
 * latest request replaces list_detail, which DetailAdapter reads by position. Tapping a row opens
 * an image in the photo gallery, streams an mp4 in the player, or downloads and opens any other
 * file after the storage permission check passes.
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

public class StrategicProjectFragment extends _AbstractMainFragment {

    SearchView searchview;
    ListView lv_detail;
    /**
     * Created along with the fragment, so it exists before initView attaches it to lv_detail.
     */
    DetailAdapter adapter = new DetailAdapter();

    List<ItsTips> list_detail = new ArrayList<>();
    /**
     * Count of issued requests; a response is applied only if the number it captured still equals
     * this value.
     */
    private int requestSeq = 0;

    public static Fragment newInstance() {
        return new StrategicProjectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(),"StrategicInitiatives");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.strategic_project_fragment, null);
        // Order matters: findViewById must fill searchview and lv_detail before initView uses
        // them, and initView sets the adapter before any response notifies it.
        findViewById(view);
        initView();
        initData();
        return view;
    }

    @Override protected boolean isDetailPage() {
        return true;
    }
    @Override protected int getSectionForUpdateUI(){
        return Constants.SECTION_HELPDESK;
    }

    protected void findViewById(ViewGroup view){
        searchview = (SearchView) view.findViewById(R.id.searchview);
        lv_detail = (ListView) view.findViewById(R.id.lv_detail);
    }

    protected void initView(){

        searchview.setHint(getString(R.string.search_hint));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            // Left empty; filtering happens as the text changes, not on the editor action.
            @Override public void onSearchEditorActionPressed(String text) {

            }

            // queries shorter than two characters reload the full list
            @Override public void onTextChanged(String text) {
                // For example, typing "a" sends null and shows everything, while "ab" sends "ab"
                // as the query.
                if (text.length() < 2)
                    getItsList(null);
                else
                    getItsList(text);
            }
        });
        lv_detail.setAdapter(adapter);
    }

    protected void initData() {
        getItsList(null);
    }

    /**
     * s is the search text, or null for the unfiltered list.
     */
    private void getItsList(String s) {
        // Captured in the callback so each response can be matched to the request that made it.
        final int seq = ++requestSeq;
        APIService.getStrategicList(this
                , new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        // Example: after the initial load (seq 1), typing "ab" then "abc" issues
                        // seq 2 and 3; the seq 2 response finds requestSeq already at 3 and is
                        // dropped, whatever order the responses arrive in.
                        if (seq != requestSeq)
                            return;
                        List<ItsTips> list = (List<ItsTips>) response;
                        // Replaces rather than appends, since each response is the full result for
                        // its query.
                        list_detail.clear();
                        list_detail.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                })
                , getToken(), s);
    }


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
            // Each call inflates a fresh row and does not use convertView, so the click listener
            // and background are set anew for every position.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.its_tips_lv_item, null);
            TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
            TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);

            tv_type.setText(item.type);
            tv_date.setText(item.display_time);
            tv_name.setText(item.name);

            v.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // images open in the gallery, mp4 streams in the player, anything else is downloaded
                    if(item.ext.equalsIgnoreCase("jpeg") || item.ext.equalsIgnoreCase("png") || item.ext.equalsIgnoreCase("jpg")) {
                        Fragment photogallery = MediaPhotoGalleryWithShareFragment.newInstance(APIService.getFileUrl(getToken(), item.url), "","");
                        FragmentHelper.startChildFragment((FragmentActivity)getContext(), photogallery);
                    }else if (item.url != null && item.url.endsWith(".mp4")) {
                        OneTouchHelper.openVideoFromWeb(getActivity(), APIService.getFileUrl(getToken(), item.url));
                    }else if(OneTouchHelper.checkStoragePermission(getActivity())){
                        OneTouchHelper.downloadDocuments(APIService.getFileUrl(getToken(), item.url), item.filename, new APIService.DownloadFileCallback() {
                            @Override
                            public void onStart() {
                                // The loading dialog opened here is closed by either onError or
                                // onSuccess.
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
                                // item.ext is passed on so the downloaded file is opened according
                                // to its extension.
                                OneTouchHelper.openDocuments(getContext(), file, item.ext);
                            }
                        });
                    }
                }
            });


        // Alternates row colours by position: rows 0, 2 and 4 are light grey, and rows 1, 3 and 5
        // are white.
        if (position % 2 == 0)
            v.setBackgroundColor(getResources().getColor(R.color.light_grey));
        else
            v.setBackgroundColor(getResources().getColor(R.color.white));
            return v;
        }
    }

}
