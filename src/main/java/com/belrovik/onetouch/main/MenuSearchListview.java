/*
 * A list view that shows paged user-search results and fetches the next page when its last row is
 * drawn. search() sends a request through APIService; onRequestStart records the keyword, and
 * onResponse only applies pages whose keyword is still the latest one, replacing the list for
 * offset 0 and appending otherwise. The inner adapter renders each Favourite from the shared
 * mSearchList. When the last row is shown and haveMoreToSearch is set, it calls search again with
 * the list size as the offset. Row clicks are passed to the listener set with
 * setOnUserSelectedListener.
 */
package com.belrovik.onetouch.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.SearchUserResponse;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

import java.util.ArrayList;
import java.util.List;

public class MenuSearchListview extends ListView {

    SearchAdapter mAdapter = new SearchAdapter();
    /**
     * The most recently requested keyword, starting empty; responses for any other keyword are
     * ignored, so a slow reply to an older search cannot overwrite newer results.
     */
    private String string_last_search_keyword = "";
    List<Favourite> mSearchList = new ArrayList<Favourite>();
    /**
     * True while the last page came back full (30 items), which lets the adapter request the next
     * page; it starts true.
     */
    boolean haveMoreToSearch = true;
    OnStatusChangedListener onUserSelectedListener;

    public MenuSearchListview(Context context) {
        super(context);
        init();
    }

    public MenuSearchListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public MenuSearchListview(Context context,AttributeSet attrs,    int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    public void setOnUserSelectedListener(OnStatusChangedListener onUserSelectedListener) {
        this.onUserSelectedListener = onUserSelectedListener;
    }

    /**
     * Every constructor ends here, so the adapter is attached however the view is created.
     */
    private void init() {
        setAdapter(mAdapter);
    }

    /**
     * Here start is the result offset: 0 begins a fresh search, and a non-zero value asks for the
     * page that follows the rows already loaded.
     */
    public void search(String keyword, final int start) {
        APIService.searchUser(getContext(), new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String responseString) {

                SearchUserResponse searchUserResponse = (SearchUserResponse) response;
                // Drops replies whose keyword has since been replaced by a newer search.
                if (string_last_search_keyword.equals(keyword)) {
                    // A page is appended only if its offset matches the current size. For example,
                    // with 30 rows loaded, a reply for start 30 is appended, but a second reply
                    // for start 30 arriving after the list grew to 60 is dropped.
                    if (start > 0 && start != mSearchList.size()) {
                        return;
                    }
                    if (start == 0) {
                        mSearchList.clear();
                    }
                    mSearchList.addAll(searchUserResponse.list);
                    mAdapter.notifyDataSetChanged();

                    // A full page of 30 means more may follow; a short page, say 12, marks the
                    // end, so the adapter stops requesting.
                    if (searchUserResponse.list.size() == 30) {
                        haveMoreToSearch = true;
                    } else {
                        haveMoreToSearch = false;
                    }

                }


            }

            @Override
            public void onRequestStart() {
                // store what is the last searching keyword
                string_last_search_keyword = keyword;

            }

            @Override
            public void onError(String message, int errorCode) {

                // Error code 103 is handled as an expired login; other errors leave the list
                // unchanged.
                if (errorCode == 103) {
                    ((MainActivity) getContext()).showLoginExpired();
                }
            }
        }, ((MainActivity) getContext()).getToken(), keyword, start);

    }


    public class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchList.size();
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
            if (convertView == null) {
                // create a new view of my layout and inflate it in the row
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Rows are inflated only when no recycled view is offered; otherwise the given
                // view is rebound below.
                convertView = inflater.inflate(R.layout.contact_item, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.contact_item_profile);
            TextView name = (TextView) convertView.findViewById(R.id.contact_item_name);
            TextView title = (TextView) convertView.findViewById(R.id.contact_item_title);
            TextView company = (TextView) convertView.findViewById(R.id.contact_item_company);

            // Captured as final so the click listener reports the item bound at this position.
            final Favourite favourite = mSearchList.get(position);

            // The avatar URL is built from the session token and the item's avatarId, and the
            // default profile icon is shown until it loads.
            UrlImageViewHelper.setUrlDrawable(img, APIService.getAvatarUrl(((MainActivity) getContext()).getToken(), favourite.avatarId),Constants.PROFILE_ICON_DEFAULT);
            name.setText(favourite.name);
            title.setText(favourite.jobTitle);
            company.setText(favourite.companyName);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserSelectedListener.OnSuccess(favourite);

                }
            });

            // load the next page when the last row is shown
            if (position == mSearchList.size() - 1 && haveMoreToSearch) {
                // The current size is the next offset: with 30 rows, this requests start 30. If
                // the last row is drawn again before the reply arrives, the repeated request is
                // discarded by the offset check in onResponse.
                search(string_last_search_keyword, mSearchList.size());
            }


            return convertView;
        }


    }
}
