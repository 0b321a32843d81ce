/*
 * Shows a pull-to-refresh feed of posts in one of three modes, chosen from the arguments: the
 * whole feed, posts for one hashtag, or a single post by id. onCreateView reads the arguments and
 * wires the views, initListView builds the adapter over postList, and getPostList loads the first
 * page. When the adapter reports that its last row is shown, getPostListMore appends the next 20
 * posts after a marker post id. loadLevel counts loaded pages, so a reload after a like or on
 * showing again fetches loadLevel*20 posts and keeps the scroll depth. A people search bar fetches
 * name suggestions from the server, and picking one opens that member's posts.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.common.wrapper.DefaultAutoCompleteArrayAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFeedFragment extends _AbstractMainFragment {

    PullToRefreshListView listView;
    TextView emptyListTV;
    List<Post> postList;
    ActivityFeedPostAdapter adapter;
    /**
     * Number of 20-post pages currently loaded. It starts at 1, rises on each load-more, drops on
     * a failed load-more, and resets to 1 on pull-to-refresh or delete; after two load-mores it is
     * 3, and a reload asks for 60 posts.
     */
    int loadLevel = 1;
    LinearLayout linearlayout_search_bar;
    SearchView searchView;
    ArrayAdapter searchviewAdapter;
    /**
     * Keyword of the latest suggestion request; responses for any older keyword are dropped.
     */
    String string_keyword;

    /**
     * Set when a suggestion is picked so that the next delayed check in getAllUserNameList skips
     * reopening the dropdown once.
     */
    boolean isSearchItemClicked = false;

    ImageView addNewPost;

    /**
     * Hashtag from the arguments; a non-empty value means the hashtag feed, and it becomes "" when
     * no tag was given because onCreateView reads it with a default.
     */
    String mTag;

    /**
     * Marker of the load-more request in flight or last sent; "-1" means none, so the first marker
     * always differs and triggers a request.
     */
    String last_post_id = "-1";

    /**
     * Backing list shared with searchviewAdapter; it is refilled in place so the adapter sees new
     * suggestions.
     */
    List<Favourite> list_favourite = new ArrayList<Favourite>();

    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return ActivityFeedFragment.newInstance(null, null);
            }
        };
    }

    /**
     * Tag and post id are stored only when non-null, so "post_id" reads back as null for list
     * modes; that null selects list loading in getPostList and keeps the add button visible.
     */
    public static Fragment newInstance(String tag, String postID) {
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        Bundle bundle = new Bundle();

        if (tag != null)
            bundle.putString("tag", tag);

        if (postID != null)
            bundle.putString("post_id", postID);

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    @Override
    protected boolean isDetailPage() {
        if (mTag != null && mTag.length() > 0) {
            return true;
        }
        if (getArguments().getString("post_id") != null) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.feed_fragment, null);
        // getString with a default returns "" when the key is absent, so mTag is not null once
        // this has run.
        String tag = getArguments().getString("tag", "");
        mTag = tag;

        if (tag != null && !tag.isEmpty()) {
            GALogger.logScreenName(getActivity(), "LFFeed_HashTag");
        } else {
            GALogger.logScreenName(getActivity(), "LFFeed");
        }
        linearlayout_search_bar = (LinearLayout) root.findViewById(R.id.linearlayout_search_bar);

        searchView = (SearchView) root.findViewById(R.id.searchview);
        TextView title = (TextView) root.findViewById(R.id.activityfeed_title);
        addNewPost = (ImageView) root.findViewById(R.id.activityfeed_addnewpost);
        listView = (PullToRefreshListView) root.findViewById(R.id.activityfeed_listview);
        emptyListTV = (TextView) root.findViewById(R.id.activityfeed_listview_empty);

        title.setText(TitleHelper.getTitle("feed"));
        // initView dereferences searchView, so it must run after the lookup above.
        initView();

        linearlayout_search_bar.setVisibility(View.VISIBLE);

        if (mTag != null && mTag.length() > 0) {
            title.setText(mTag);
        }

        TextView eventName = (TextView) root.findViewById(R.id.activityfeed_title_eventName);
        eventName.setText(SPManager.loadEventName(getActivity()));

        addNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTag != null && mTag.length() > 0) {
                    Fragment fragment = ActivityFeedNewPostFragment.newInstance(mTag);
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                } else {
                    Fragment fragment = ActivityFeedNewPostFragment.newInstance(null);
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            }
        });
        // In single-post mode the add button is hidden; INVISIBLE keeps its layout space.
        if (getArguments().getString("post_id") != null) {
            addNewPost.setVisibility(View.INVISIBLE);
        } else {
            addNewPost.setVisibility(View.VISIBLE);
        }

        // initListView creates postList and adapter, which the response callbacks of getPostList
        // write to, so it must run first.
        initListView();

        getPostList();

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Reload as many pages as were loaded, so returning to this screen keeps the list
            // depth.
            getPostList(loadLevel);
        }
    }

    protected void initView() {
        searchView.setHint(getString(R.string.people_search));
        searchView.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String newText) {
                // Below two characters no request is sent and the previous suggestions stay.
                if (newText.length() >= 2) {
                    getAllUserNameList(newText);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String searchText) {
                hideKeyboard();
            }
        });

        // filter_results accepts every item, so the dropdown shows whatever the server returned
        // for the keyword.
        searchviewAdapter = new DefaultAutoCompleteArrayAdapter(getActivity(), R.layout.general_claim_fragment_list_item, list_favourite) {
            @Override
            public boolean filter_results(String data, CharSequence value) {
                return true;
            }
        };
        searchView.get_AutoCompleteTextView().setAdapter(searchviewAdapter);
        // A threshold of 256 keeps the text view from opening the dropdown by itself while typing;
        // getAllUserNameList opens it with showDropDown instead.
        searchView.get_AutoCompleteTextView().setThreshold(256);
        searchView.get_AutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isSearchItemClicked = true;
                Favourite favourite = (Favourite) searchviewAdapter.getItem(position);
                go_to_past_post(favourite);
            }
        });

    }

    private void initListView() {

        postList = new ArrayList<Post>();
        adapter = new ActivityFeedPostAdapter(getActivity(), getToken(), postList, new ActivityFeedPostAdapter.PostAdapterListener() {
            @Override
            public void onLikePressed(int position, Post post) {
                likePost(post);
            }

            @Override
            public void onMemberPressed(Post post) {

                // A post whose author has no staff id shows an alert instead of opening a profile.
                if (post.member_info.staff_id == null || post.member_info.staff_id.isEmpty()) {
                    alert(getString(R.string.nonLFmember));
                    return;
                }
                gotoUser(null, post.member_info.staff_id);
            }

            @Override
            public void onCommentPressed(int position, Post post) {

                Log.d("Tim", "onCommentPressed ");


                Fragment f = ActivityFeedCommentsFragment.newInstance(post.id);

                FragmentHelper.startChildFragment(getActivity(), f);
            }

            @Override
            public void onDownArrowPressed(Post post) {
                downArrowDialog(post);
            }

            // The adapter reports the marker post id when its last row is shown; a marker equal to
            // last_post_id was already requested, so scrolling to the bottom twice with the same
            // marker sends one request.
            @Override
            public void onLoadedLast(String post_id_mark_for_loadmore) {

                if (!post_id_mark_for_loadmore.equals(last_post_id)) {

                    last_post_id = post_id_mark_for_loadmore;

                    loadLevel++;
                    getPostListMore(post_id_mark_for_loadmore);
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-to-refresh resets paging, and getPostList replaces the list with the first
                // 20 posts.
                last_post_id = "-1";
                loadLevel = 1;
                getPostList();
            }
        });
        // Hidden until the first response decides between the list and the empty text.
        listView.setVisibility(View.INVISIBLE);

    }

    /**
     * Appends up to 20 posts that follow the marker to postList, using the hashtag filter in
     * hashtag mode.
     */
    private void getPostListMore(final String marker) {

        String tag = null;
        if (mTag != null && mTag.length() > 0) {
            tag = mTag;
        }

        APIService.getPostsList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resultObject, String url) {

                ArrayList<Post> newList = (ArrayList<Post>) resultObject;
                postList.addAll(newList);
                adapter.notifyDataSetChanged();
            }
        }) {

            @Override
            public void onError(String message, int errorCode) {
                super.onError(message, errorCode);
                // Rolls back only if no newer load-more has replaced the marker; resetting to "-1"
                // lets the same marker trigger a retry the next time the last row is shown.
                if (marker.equals(last_post_id)) {
                    last_post_id = "-1";
                    loadLevel--;
                }
                listView.onRefreshComplete();
                emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }, getToken(), getProfileResponse().userDetail.userId, null, tag, marker, 20);

    }

    private void getPostList() {
        getPostList(1);
    }

    /**
     * In list modes this replaces postList with the first pageLevel*20 posts, starting from no
     * marker and using the hashtag as filter; in single-post mode it fetches that post alone.
     * Either way the empty text shows exactly when postList ends up empty.
     */
    private void getPostList(int pageLevel) {
        Log("mTag: " + mTag);

        if (getArguments().getString("post_id") == null) {
            String searchText = null;
            if (mTag != null && mTag.length() > 0) {
                searchText = mTag;
            }

            APIService.getPostsList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                @Override
                public void onResponse(Object resultObject, String url) {

                    ArrayList<Post> newList = (ArrayList<Post>) resultObject;
                    // Clearing before adding makes a reload replace the list instead of
                    // duplicating rows.
                    postList.clear();
                    postList.addAll(newList);
                    adapter.notifyDataSetChanged();
                    Log("postList: " + postList.size());
                    listView.onRefreshComplete();
                    emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);


                }
            }) {
                @Override
                public void onError(String message, int errorCode) {
                    super.onError(message, errorCode);
                    listView.onRefreshComplete();
                    // On failure the posts already shown are kept, and only the visibility is
                    // recomputed.
                    emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }, getToken(), getProfileResponse().userDetail.userId, null, searchText, null, pageLevel * 20);
        } else
            APIService.getPostsDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                @Override
                public void onResponse(Object resultObject, String url) {

                    // The detail call returns one Post, so the list holds exactly that post.
                    Post newList = (Post) resultObject;
                    postList.clear();
                    postList.add(newList);
                    adapter.notifyDataSetChanged();
                    Log("postList: " + postList.size());
                    listView.onRefreshComplete();
                    emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);


                }
            }) {
                @Override
                public void onError(String message, int errorCode) {
                    super.onError(message, errorCode);
                    listView.onRefreshComplete();
                    emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }, getToken(), getArguments().getString("post_id"));
    }

    /**
     * Toggles the like by sending 0 when is_like is 1 and 1 otherwise, then reloads loadLevel
     * pages so counts update without losing loaded posts.
     */
    public void likePost(Post post) {
        APIService.addPostsLike(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resultObject, String url) {

                getPostList(loadLevel);
            }
        }), getToken(), post.id, post.is_like == 1 ? 0 : 1);
    }

    /**
     * Builds a menu from a string array; the first item opens the post editor with this post and
     * the current hashtag, the second deletes it, and any other item does nothing.
     */
    private void downArrowDialog(final Post post) {

        List<String> test_list = Arrays.asList(getResources().getStringArray(R.array.activityfeed_list_opition));

        final CharSequence[] items = (CharSequence[]) test_list.toArray(new String[test_list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {

                    if (mTag != null && mTag.length() > 0) {
                        Fragment fragment = ActivityFeedNewPostFragment.newInstance(mTag, post);
                        FragmentHelper.startChildFragment(getActivity(), fragment);
                    } else {
                        Fragment fragment = ActivityFeedNewPostFragment.newInstance(null, post);
                        FragmentHelper.startChildFragment(getActivity(), fragment);
                    }
                } else if (item == 1) {
                    // delete post
                    deletePosts(post);

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deletePosts(Post post) {
        APIService.DeletePosts(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resultObject, String url) {

                // After a delete, paging is reset and the first page reloaded, since offsets past
                // the deleted post have shifted.
                last_post_id = "-1";
                loadLevel = 1;
                getPostList();
            }
        }), getToken(), post.id);

    }

    /**
     * Records the keyword as the latest one, so a response that arrives after the user typed
     * further is ignored.
     */
    private void getAllUserNameList(final String keyword) {

        string_keyword = keyword;

        APIService.searchAllUserNameList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resultObject, String url) {

                if (!keyword.equals(string_keyword)) {
                    return;
                }
                list_favourite.clear();
                list_favourite.addAll((List<Favourite>) resultObject);

                searchviewAdapter.notifyDataSetChanged();
                // Running the filter refreshes the text view's shown list; filter_results lets
                // every item through.
                searchviewAdapter.getFilter().filter(keyword);

                // After 100 ms the dropdown opens only if no suggestion was picked meanwhile and
                // the keyword is still the latest; a pick consumes the flag instead.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearchItemClicked) {
                            isSearchItemClicked = false;
                        } else {
                            if (string_keyword.equals(keyword)) {
                                searchView.get_AutoCompleteTextView().showDropDown();
                            }
                        }
                    }
                }, 100);
            }
        }) {
            // Replaces the callback's request-start hook with an empty body for suggestion
            // requests.
            @Override
            public void onRequestStart() {
            }
        }, getToken(), keyword);
    }

    /**
     * Opens a separate user search screen; the user chosen there leads to the same posts screen as
     * picking a suggestion.
     */
    public void search_user_to_display(String keyword) {

        Fragment fragment = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {
            @Override
            public void onSelect(Favourite selectedItem) {
                go_to_past_post(selectedItem);
            }
        }, keyword);

        FragmentHelper.startChildFragment(getActivity(), fragment);

    }

    /**
     * Opens the posts of the given member by userId and name.
     */
    public void go_to_past_post(Favourite favourite) {
        Fragment fragment = ActivityFeedStaffPostFragment.newInstance(favourite.userId, favourite.name);
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }
}
