/*
 * Shows the activity feed as a pull-to-refresh list of posts, with a people search bar above it.
 * It shows either the whole feed or a single post, when a post id is passed in the arguments.
 * onCreateView wires the views, the search callbacks and the list adapter, then getPostList
 * fetches up to 20 posts and replaces the list contents. Pull-to-refresh, returning to the hidden
 * fragment, liking and deleting all go through that same full reload. Typing two or more
 * characters fetches matching user names for the drop-down, and picking a name or submitting the
 * search opens that person's past posts. An empty or failed load shows a dialog that goes back
 * when dismissed.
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
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.common.wrapper.DefaultAutoCompleteArrayAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFeedPostFragment extends _AbstractMainFragment {
    /**
     * Built in initListView around postList, which getPostList clears and refills in place before
     * calling notifyDataSetChanged.
     */
    ActivityFeedPostAdapter adapter;
    int loadLevel = 1;
    List<Post> postList;
    public static String post_id = null;

    PullToRefreshListView listView;
    TextView emptyListTV;
    SearchView searchView;
	LinearLayout linearlayout_search_bar;

	/**
	 * Latest keyword sent to the name search; replies for any other keyword are ignored.
	 */
	String string_keyword;
    ArrayAdapter searchviewAdapter;
    ImageView addNewPost;
	String mTag;
	/**
	 * Set when a drop-down name is tapped, so the delayed showDropDown in getAllUserNameList skips
	 * reopening the list once; that runnable clears it again.
	 */
	boolean isSearchItemClicked = false;
    /**
     * Backing list of the search drop-down, cleared and refilled by each accepted name-search
     * reply.
     */
    List<Favourite> list_favourite = new ArrayList<Favourite>();

    /**
     * The factory always builds the plain feed, with no tag and no post id.
     */
    public static FragmentFactory getFragmentFactory()
    {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance(null,null);
            }
        };
    }

    /**
     * Only non-null values go into the bundle, so a missing tag reads back as the "" default in
     * onCreateView and a missing post id reads back as null. A bundle is always set, which is why
     * later getArguments() calls are not null-checked.
     */
    public static Fragment newInstance(String tag,String post_id)
    {
        ActivityFeedPostFragment activityFeedFragment = new ActivityFeedPostFragment();
        Bundle bundle = new Bundle();
		if(tag != null) {
			bundle.putString("tag", tag);
		}
        if(post_id != null){
            bundle.putString("post_id",post_id);
        }
        activityFeedFragment.setArguments(bundle);
        return activityFeedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.feed_fragment, null);

        GALogger.logScreenName(getActivity(),"LFFeed");

        checkOfficeUpdate();
		// mTag defaults to "" when absent. A non-empty tag titles the screen, is passed to new and
		// edited posts, and makes isDetailPage true.
		mTag = getArguments().getString("tag", "");

		linearlayout_search_bar = (LinearLayout) v.findViewById(R.id.linearlayout_search_bar);
        searchView = (SearchView) v.findViewById(R.id.searchview);

        TextView nameTV = (TextView) v.findViewById(R.id.activityfeed_title);
        addNewPost = (ImageView) v.findViewById(R.id.activityfeed_addnewpost);

        listView = (PullToRefreshListView) v.findViewById(R.id.activityfeed_listview);
        emptyListTV = (TextView) v.findViewById(R.id.activityfeed_listview_empty);

        // initView uses searchView, so the lookups above must run first.
        initView();
		linearlayout_search_bar.setVisibility(View.VISIBLE);

        if(mTag != null && mTag.length() > 0){
			nameTV.setText(mTag);
		}
        TextView eventName = (TextView) v.findViewById(R.id.activityfeed_title_eventName);
        eventName.setText(SPManager.loadEventName(getActivity()));
        addNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	// A tagged feed passes its tag to the new-post screen; the plain feed passes null.
            	if(mTag != null && mTag.length() > 0){
					Fragment fragment  = ActivityFeedNewPostFragment.newInstance(mTag);
					FragmentHelper.startChildFragment(getActivity(),fragment);
				}else {
					Fragment frag = ActivityFeedNewPostFragment.newInstance(null);
					FragmentHelper.startChildFragment(getActivity(), frag);
				}
            }
        });

		// A single-post view (post id argument present) hides the add button; INVISIBLE keeps its
		// space in the header.
		if(getArguments().getString("post_id")!= null){
			addNewPost.setVisibility(View.INVISIBLE);
		}else {
			addNewPost.setVisibility(View.VISIBLE);
		}
        post_id = null;
        // initListView must run before getPostList, because the response callback fills postList
        // and notifies adapter, and both are created there.
        initListView();
        getPostList();

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //Once we get the UI back we refresh
        if(!hidden){
            getPostList();
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

    @Override
    protected boolean isDetailPage() {
		// True for a tagged feed or a single-post view; false only for the plain feed with neither
		// argument.
		if(mTag != null && mTag.length() > 0 ) {
			return true;
		}else{
            return getArguments().getString("post_id") != null;
        }
    }

    protected void initView() {
        searchView.setHint(getString(R.string.people_search));
        searchView.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(final String text) {
                // Searches start at two characters; shorter text sends no request and leaves the
                // last results in place.
                if(text.length() >= 2){
                    getAllUserNameList(text);
                }

            }//onTextChanged

            @Override
            public void onSearchEditorActionPressed(final String text) {
                search_user_to_display(text);
            }//onSearchEditorActionPressed

        });


        // filter_results accepts every item, so the drop-down shows all names the server returned
        // rather than narrowing them again locally.
        searchviewAdapter = new DefaultAutoCompleteArrayAdapter(getActivity(), R.layout.general_claim_fragment_list_item, list_favourite){
            public boolean filter_results(String filter_keyword, CharSequence keyword_in_textfield){
                return true;
            }
        };
        searchView.get_AutoCompleteTextView().setAdapter(searchviewAdapter);
        // With a threshold this high, typing never opens the drop-down by itself;
        // getAllUserNameList opens it with showDropDown once results arrive.
        searchView.get_AutoCompleteTextView().setThreshold(256); //To prevent auto-filter
        searchView.get_AutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set before navigating, so the pending delayed showDropDown does not
                // reopen the list over the chosen name.
                isSearchItemClicked = true;
                go_to_past_post((Favourite) searchviewAdapter.getItem(position));
            }
        });
    }

    private void initListView(){

        postList = new ArrayList<>();
        adapter = new ActivityFeedPostAdapter(getActivity(), getToken(), postList,
                new ActivityFeedPostAdapter.PostAdapterListener() {
                    @Override
                    public void onLikePressed(int position, Post post) {
                        likePost(post);
                    }

                    @Override
                    public void onMemberPressed(Post post) {
                        // Only a post whose author has a non-empty staff id can open a profile;
                        // other authors get the non-member alert.
                        if (post.member_info.staff_id != null && !post.member_info.staff_id.isEmpty()) {
                            gotoUser(null,post.member_info.staff_id);
                        } else {
                            alert(getString(R.string.nonLFmember));
                        }
                    }

                    @Override
                    public void onCommentPressed(int position,Post post) {
                        Log.d("Sam","onCommentPressed ");
                        Fragment fragment  = ActivityFeedCommentsFragment.newInstance(post.id);
                        FragmentHelper.startChildFragment(getActivity(),fragment);
                    }

                    @Override
                    public void onDownArrowPressed(Post post) {
                        downArrowDialog(post);
                    }

                    @Override
                    public void onLoadedLast(String lastPostID) {
                        loadLevel++;
                    }
                });

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getPostList();
            }
        });
        // The list stays hidden until the first getPostList reply or error sets its visibility
        // from the size of postList.
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces postList with the server result instead of appending to it, so every caller
     * (refresh, like, delete, returning to the screen) reloads the whole feed. The request carries
     * the "post_id" argument, which is null for the full feed, and a count of 20.
     */
    private void getPostList() {
        Log("mTag: " + mTag );
        APIService.getPost(this,
                new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object obj, String flag) {
                        ArrayList<Post> results = (ArrayList<Post>) obj;
                        postList.clear();
                        postList.addAll(results);
                        adapter.notifyDataSetChanged();
                        Log("postList: " + postList.size());
                        listView.onRefreshComplete();

						// Zero posts is treated like an invalid post, and that dialog goes back
						// when dismissed. emptyListTV is hidden on every reply, so its empty text
						// never shows here.
						if(postList.size() <= 0) {
							notValidAlert();
						}
						emptyListTV.setVisibility(View.INVISIBLE);
                        listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                    }
                }){
                    @Override
                    public void onError(String errorMessage,int errorCode) {
                        // On error postList keeps its previous contents: the spinner stops, the
                        // same go-back dialog opens, and visibility follows the old list size.
                        super.onError(errorMessage, errorCode);
                        listView.onRefreshComplete();
                        notValidAlert();

						emptyListTV.setVisibility(View.INVISIBLE);
						listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                    }
                },
                getToken(), getProfileResponse().userDetail.userId, getArguments().getString("post_id"), 20);

    }

    /**
     * The OK button dismisses the dialog and then calls onBackButtonClick, which leaves this
     * screen.
     */
    private void notValidAlert(){
        new AlertDialog.Builder(getActivity()).
                setMessage(getActivity().getString(R.string.post_notvalid)).
                setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackButtonClick();
                    }
                }).
                create().
                show();
    }

    /**
     * Sends the opposite of the current state: is_like 1 sends 0, and any other value sends 1. On
     * success the feed reloads, so the like state and count come back from the server.
     */
    public void likePost(Post post){
        APIService.addPostsLike(this,new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String flag) {
                getPostList();
            }
        }), getToken(),post.id,post.is_like==1?0:1);
    }

    /**
     * Options come from R.array.activityfeed_list_opition. Index 0 opens the post editor with this
     * post (and the feed's tag when one is set), index 1 deletes it, and any other index does
     * nothing.
     */
    private void downArrowDialog(final Post post){
        List<String> list_option = (List<String>) Arrays.asList(getResources().getStringArray(R.array.activityfeed_list_opition));
        CharSequence[] items = list_option.toArray(new String[list_option.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    if(mTag != null && mTag.length() > 0){
                        Fragment fragment  = ActivityFeedNewPostFragment.newInstance(mTag,post);
                        FragmentHelper.startChildFragment(getActivity(),fragment);
                    }else {
                        Fragment fragment  = ActivityFeedNewPostFragment.newInstance(null,post);
                        FragmentHelper.startChildFragment(getActivity(),fragment);
                    }
                } else if(which == 1){
                    deletePosts(post);
                }
            }
        });
        builder.create().show();
    }

    /**
     * On success the whole feed reloads, so the deleted post drops out of the list.
     */
    private void deletePosts(Post post){
        APIService.DeletePosts(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String flag) {
                getPostList();
            }
        }), getToken(), post.id);
    }

    /**
     * Stores keyword as the latest query before sending, so overlapping searches resolve to the
     * last one typed. For example, if "an" and then "ann" are sent and the "an" reply arrives
     * late, string_keyword is already "ann" and that reply is dropped.
     */
    private void getAllUserNameList(final String keyword){
        string_keyword = keyword;
        APIService.searchAllUserNameList(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String flag) {
                if(!keyword.equals(string_keyword)) return;
                List<Favourite> results = (List<Favourite>) obj;
                list_favourite.clear();
                list_favourite.addAll(results);
                searchviewAdapter.notifyDataSetChanged();
                searchviewAdapter.getFilter().filter(keyword);
                // The drop-down opens 100 ms later, and only if no item was clicked in the
                // meantime and no newer keyword was typed; a click only clears the flag.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(isSearchItemClicked){
                            isSearchItemClicked = false;
                        } else{
                            if(string_keyword.equals(keyword)) {
                                searchView.get_AutoCompleteTextView().showDropDown();
                            }
                        }
                    }
                }, 100);

            }
        }) {
            @Override
            public void onRequestStart() {
                //Do not show loading dialog
            }
        }, getToken(), keyword);
    }

    /**
     * Opens the full user search screen with the typed keyword. Choosing a user there leads to the
     * same past-post screen as picking a name from the drop-down.
     */
    public void search_user_to_display(String keyword){
        Fragment fragment  = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {
            @Override
            public void onSelect(Favourite userResponse) {
                go_to_past_post(userResponse);
            }
        },keyword);

        FragmentHelper.startChildFragment(getActivity(),fragment);
    }

    /**
     * Opens ActivityFeedStaffPostFragment for the user's id, with the user's name as its title.
     */
    public void go_to_past_post(Favourite userResponse){
        Fragment fragment  = ActivityFeedStaffPostFragment.newInstance(userResponse.userId,userResponse.name);
        FragmentHelper.startChildFragment(getActivity(),fragment);
    }

}
