/*
 * Lists the members who liked one post and shows their count. The post id comes from the
 * arguments; onCreateView builds the list and adapter, then fetches the post detail, copies its
 * like_list into the adapter's list and writes the size into the count view. Tapping a row opens
 * that member's profile.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.MemberAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedLikePeopleFragment extends _AbstractMainFragment {

    ListView listView;
    TextView countTV;
    List<MemberInfo> likePeopleList;
    MemberAdapter adapter;

    public static Fragment newInstance(String postID) {
        ActivityFeedLikePeopleFragment fragment = new ActivityFeedLikePeopleFragment();
        Bundle args = new Bundle();
        args.putString("postID", postID);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.feed_like_people_fragment, null);

        GALogger.logScreenName(getActivity(), "LF Feed - Like People");

        countTV = (TextView) root.findViewById(R.id.activityfeed_like_people_count);
        listView = (ListView) root.findViewById(R.id.activityfeed_like_people_listview);

        initListView();

        // A missing id becomes "", and the request is still sent with it.
        getLikePeopleList(getArguments().getString("postID", ""));

        return root;
    }

    private void initListView() {

        // The adapter keeps this list, so responses refill it in place instead of replacing it.
        likePeopleList = new ArrayList<MemberInfo>();

        adapter = new MemberAdapter(getActivity(), getToken(), likePeopleList, false,false,getProfileResponse().userDetail.userId);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row positions index likePeopleList directly, because it is the list backing the
                // adapter.
                gotoUser(likePeopleList.get(position).id);
            }
        });

    }

    private void getLikePeopleList(String postID) {

        APIService.getPostsDetail(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object resultObject, String url) {

                Post post = (Post) resultObject;

                likePeopleList.clear();
                likePeopleList.addAll(post.like_list);
                adapter.notifyDataSetChanged();
                // The count is the list size after the copy; three likers show "3".
                countTV.setText("" + likePeopleList.size());
            }

            @Override
            public void onError(String message, int errorCode) {
                // On failure an alert is shown and the list keeps its previous contents.
                alert(message);
            }

            @Override
            public void onRequestStart() {

            }
        }, getToken(), postID);
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

}
