/*
 * Shows one staff member's past posts in a pull-to-refresh list, with their name as title and the
 * total count in the past-post bar. onCreateView reads the id and name from the arguments, builds
 * the views, issues the first full load, then attaches the adapter and the refresh listener. Full
 * loads (no cursor) replace the list and ask for enough posts to cover every page already shown.
 * Load-more requests append 20 posts after the last id until one comes back empty. Like and delete
 * both finish by reloading at the current loadLevel, so the number of posts on screen is kept.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffPostsListResponse;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFeedStaffPostFragment extends _AbstractMainFragment {
    PullToRefreshListView activityfeed_listview;
	ActivityFeedStaffPostAdapter _ActivityFeedPostAdapter;

    TextView activityfeed_title, tv_empty_list,tv_pastpost_count;
    /**
     * Set directly by newInstance and also stored in the arguments bundle. A fragment re-created
     * from its arguments reads both values back from it.
     */
    public String  _STAFF_ID;
    String  STAFF_NAME ="";
    /**
     * Pages of 20 shown so far. A reload for a level asks for level * 20 posts, e.g. level 3 asks
     * for 60.
     */
    int loadLevel = 1;
    ImageView activityfeed_addnewpost;
    /**
     * Becomes false once a load-more returns zero posts, which stops further load-more requests.
     * A full reload sets it back to true.
     */
    boolean hasMore = true;
    LinearLayout linearlayout_pastpost_bar;
    List<Post> list_post;

    public static Fragment newInstance(String STAFF_ID,String STAFF_NAME)
    {
        ActivityFeedStaffPostFragment activityFeedStaffPostFragment = new ActivityFeedStaffPostFragment();
        activityFeedStaffPostFragment._STAFF_ID = STAFF_ID;
        activityFeedStaffPostFragment.STAFF_NAME = STAFF_NAME;
        Bundle bundle = new Bundle();
        bundle.putString("STAFF_ID", STAFF_ID);
        bundle.putString("STAFF_NAME", STAFF_NAME);
        activityFeedStaffPostFragment.setArguments(bundle);
        return activityFeedStaffPostFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.feed_fragment, null);

        GALogger.logScreenName(getActivity(),"LFFeed");

        // Argument values win when present, and each getString falls back to the field's current
        // value, so a missing key keeps what newInstance set.
        if (getArguments() != null) {
            _STAFF_ID = getArguments().getString("STAFF_ID", _STAFF_ID);
            STAFF_NAME = getArguments().getString("STAFF_NAME", STAFF_NAME);
        }

        // initView must follow the argument read because it sets the title from STAFF_NAME.
        initView(v);

        initData();

        setListviewAdapter();

        setListener();

        return v;
    }//onCreateView

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

    /**
     * Always a detail page, unlike the main feed, where this depends on its arguments.
     */
    protected boolean isDetailPage(){
        return true;
    }

    protected void initView(ViewGroup v) {
        linearlayout_pastpost_bar = (LinearLayout) v.findViewById(R.id.linearlayout_pastpost_bar);
        activityfeed_title = (TextView) v.findViewById(R.id.activityfeed_title);
        tv_pastpost_count = (TextView) v.findViewById(R.id.tv_pastpost_count);
        activityfeed_addnewpost = (ImageView) v.findViewById(R.id.activityfeed_addnewpost);

        activityfeed_listview = (PullToRefreshListView) v.findViewById(R.id.activityfeed_listview);
        tv_empty_list = (TextView) v.findViewById(R.id.activityfeed_listview_empty);

        activityfeed_title.setText(STAFF_NAME);
        linearlayout_pastpost_bar.setVisibility(View.VISIBLE);
        // The add-post button is hidden here; INVISIBLE keeps its space in the header.
        activityfeed_addnewpost.setVisibility(View.INVISIBLE);

    }//initView

    /**
     * The first call only queues a network request. list_post is created right after it and must
     * exist before setListviewAdapter hands it to the adapter and before the response callback
     * clears and fills it.
     */
    protected void initData(){
        getPostList(null,1);
        list_post = new ArrayList<>();
    }//initData

    protected void setListviewAdapter(){
        _ActivityFeedPostAdapter = new ActivityFeedStaffPostAdapter(getActivity(), getToken(), list_post,
                new ActivityFeedPostAdapter.PostAdapterListener() {
                    @Override
                    public void onLikePressed(int position, Post post) {
                        likePost(post);
                    }

                    @Override
                    public void onMemberPressed(Post post) {
                        // Only a post whose author has a non-empty staff id opens a profile; other
                        // authors get the non-member alert.
                        if (post.member_info.staff_id != null && !post.member_info.staff_id.isEmpty()) {
                            gotoUser(null,post.member_info.staff_id);
                        } else {
                            alert(getString(R.string.nonLFmember));
                        }
                    }

                    @Override
                    public void onCommentPressed(int position,Post post) {
                        Fragment fragment  = ActivityFeedCommentsFragment.newInstance(post.id);
                        FragmentHelper.startChildFragment(getActivity(),fragment);
                    }

                    @Override
                    public void onDownArrowPressed(Post post) {
                        editPostDialog(post);
                    }

                    @Override
                    public void onLoadedLast(String lastPostID) {
                        // lastPostID is the cursor. loadLevel changes only when the response
                        // arrives; each load asks for 20 posts after that id.
                        if(hasMore){
                            getPostList(lastPostID,loadLevel + 1,true);
                        }
                    }
                });

        activityfeed_listview.setAdapter(_ActivityFeedPostAdapter);

    }//setListviewAdapter

    protected void setListener(){
        activityfeed_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts at level 1, so only the first 20 posts remain
                // and loadLevel drops back to 1 when the reply arrives.
                getPostList(null,1);
            }
        });
    }//setListener

    /**
     * Used for full reloads, where an empty result does not clear hasMore.
     */
    private void getPostList(String post_id,int level) {
        getPostList(post_id,level,false);
    }

    /**
     * A null post_id means a full reload from the start; otherwise post_id is the cursor and
     * results are appended. For example, with loadLevel 2 a like reloads with level 2 and asks for
     * 40 posts, while a load-more after post X asks for 20 after X with level 3.
     */
    private void getPostList(final String post_id,final int level, final boolean isCheckHasMore) {
        APIService.getStaffPostsList(this, new APIService.VolleyCallback(){
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object obj, String flag) {
                GetStaffPostsListResponse res = (GetStaffPostsListResponse) obj;
                ArrayList<Post> results = (ArrayList<Post>) res.posts;
                // Only a full reload clears the list, updates the count text and re-enables
                // load-more.
                if(post_id == null){
                    list_post.clear();
                    tv_pastpost_count.setText(res.count);
                    hasMore = true;
                }

                list_post.addAll(results);
                _ActivityFeedPostAdapter.notifyDataSetChanged();
                activityfeed_listview.onRefreshComplete();

                // An empty load-more leaves loadLevel where it was, so later reloads do not count
                // a page that never came; any other reply records its level. For example, at
                // loadLevel 3 a load-more for level 4 returns nothing, so hasMore becomes false
                // and a later like still reloads 60.
                if(isCheckHasMore && results.size() == 0){
                    hasMore = false;
                }else{
                    loadLevel = level;
                }

                // Based on the size of list_post, exactly one of the empty-text view and the list
                // is visible.
                tv_empty_list.setVisibility(list_post.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                activityfeed_listview.setVisibility(list_post.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            // The list, loadLevel and hasMore stay as they were; only the spinner stops and the
            // message is shown.
            @Override
            public void onError(String errorMessage,int errorCode) {
                alert(errorMessage);
                activityfeed_listview.onRefreshComplete();
            }
        }, getToken(),getProfileResponse().userDetail.userId,null,null, post_id, post_id == null ? level * 20 : 20, _STAFF_ID);

    }

    /**
     * Toggles the like state as in the main feed, then reloads at loadLevel so the same number of
     * posts stays shown.
     */
    public void likePost(Post post){
        APIService.addPostsLike(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object obj, String flag) {
                getPostList(null,loadLevel);
            }

            @Override
            public void onError(String errorMessage,int errorCode) {
                alert(errorMessage);
            }
        }, getToken(), post.id, post.is_like == 1 ? 0 : 1);
    }

    /**
     * Shows a loading dialog for the request and closes it on both success and error. Success
     * reloads at loadLevel, so the deleted post drops out while the page count stays the same.
     */
    private void deletePosts(Post post) {
        APIService.DeletePosts(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(Object obj, String flag) {
                closeLoadingDialog();
                getPostList(null,loadLevel);
            }

            @Override
            public void onError(String errorMessage,int errorCode) {
                closeLoadingDialog();
                alert(errorMessage);
            }
        }, getToken(), post.id);
    }

    /**
     * Uses the same options as the main feed's menu: 0 opens the editor with this post and no tag,
     * 1 deletes it, and any other index does nothing.
     */
    private void editPostDialog(final Post post) {
        List<String> list_option = (List<String>) Arrays.asList(getResources().getStringArray(R.array.activityfeed_list_opition));
        CharSequence[] items = list_option.toArray(new String[list_option.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {

                    Fragment fragment  = ActivityFeedNewPostFragment.newInstance(null,post);
                    FragmentHelper.startChildFragment(getActivity(),fragment);

                } else if (which == 1) {
                    deletePosts(post);
                }
            }
        });
        builder.create().show();
    }
}//class
