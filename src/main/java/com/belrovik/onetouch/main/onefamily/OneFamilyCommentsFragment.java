/*
 * Shows the activity for one post, identified by the "nid" argument, under two tabs: all activity
 * and comments only, with comments selected at start. getCommentList fetches every entry, keeps
 * the full set in activityList and the comment-only subset in commentList, and updateListView
 * copies the chosen set into allList, the list the adapter draws. Posting, editing, deleting and
 * flagging each call APIService and refetch the list on success. Choosing edit swaps the post bar
 * for a save bar and highlights the row through adapter.alphaItems; cancelEdit undoes each of
 * those steps.
 */
package com.belrovik.onetouch.main.onefamily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.OneFamilyComment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OneFamilyCommentsFragment extends _AbstractMainFragment {


	/**
	 * The id travels in the arguments bundle so it survives fragment recreation; onCreateView
	 * reads it back.
	 */
	public static Fragment newInstance(String nid) {
		OneFamilyCommentsFragment fragment = new OneFamilyCommentsFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("nid", nid);
		fragment.setArguments(bundle);
		
		return fragment;
	}


	ListView listView;
    LinearLayout ll_post;
    LinearLayout ll_save;
    TextView tv_back;
    RelativeLayout rl_menu;
	EditText commentET,edit_commentET;
	TextView postButton, saveButton;

    TabLayout tab_layout;
	/**
	 * activityList holds every fetched entry, commentList only those of type "comment", and
	 * allList is the instance handed to the adapter. allList must be changed in place, never
	 * reassigned, or the adapter keeps showing the old list.
	 */
	List<OneFamilyComment> activityList;
	List<OneFamilyComment> commentList;
	List<OneFamilyComment> allList;
	OneFamilyCommentsAdapter adapter;
	String mPostID;
	/**
	 * Comment id being edited, set when edit is chosen and sent when save is pressed.
	 */
	String mCommentID;
    String email;
    String source;
    String staff_id;
    /**
     * False while an edit is in progress; cancelEdit sets it back to true.
     */
    Boolean post = true;
    public HashMap<String, String> memberIdList = new HashMap<>();
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) _inflater.inflate(R.layout.one_family_comments_fragment, null);
        GALogger.logScreenName(getActivity(), "OneFamilyNews_Comments");
		// Assumes creation through newInstance; without arguments this throws.
		mPostID = getArguments().getString("nid");

        tv_back = (TextView) v.findViewById(R.id.tv_back);

        ll_post=(LinearLayout)v.findViewById(R.id.ll_post);
        ll_save = (LinearLayout) v.findViewById(R.id.ll_save);


        listView = (ListView) v.findViewById(R.id.one_family_comment_listview);
        commentET = (EditText) v.findViewById(R.id.one_family_comment_edittext);
        edit_commentET = (EditText) v.findViewById(R.id.one_family_comment_edit_edittext);
        postButton = (TextView) v.findViewById(R.id.one_family_comment_post);
        saveButton = (TextView) v.findViewById(R.id.one_family_comment_save);
        rl_menu =(RelativeLayout)v.findViewById(R.id.rl_menu) ;


        tab_layout = (TabLayout) v.findViewById(R.id.tab_layout);

        // The tags 0 and 1 reach updateListView through onTabSelected, where 0 means all activity
        // and any other value means comments only.
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.one_family_tab_layout_tab_all)).setTag(0));
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.one_family_tab_layout_tab_comments)).setTag(1));

        // Selecting the tab before the listener is attached triggers no update now. The first fill
        // comes from the getCommentList response, which reads the selected position.
        tab_layout.getTabAt(1).select();
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateListView((Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelEdit();
            }
        });

		commentET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                // Both watchers call the same method, which refreshes the alpha of both buttons.
                setPostButtonAlpha();
			}
		});
        edit_commentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setPostButtonAlpha();
            }
        });

		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post button is only dimmed, never disabled, so this length check is what
				// blocks empty posts.
				if(commentET.getText().toString().length()>0){
					hideKeyboard();
					addComment(commentET.getText().toString());
				}
			}
		});

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edit_commentET.getText().toString().length()>0){
                    // cancelEdit runs right away without waiting for the server. The success
                    // callback clears the edit box again and refetches the list.
                    editPosts(mCommentID,edit_commentET.getText().toString());
                    cancelEdit();
                }
            }
        });
        allList = new ArrayList<>();
		activityList = new ArrayList<>();
		commentList = new ArrayList<>();
		// The current user's staffId lets the adapter offer edit only on the user's own comments;
		// allList is passed so later in-place updates show up.
		adapter = new OneFamilyCommentsAdapter(getActivity(), getProfileResponse().userDetail.staffId, allList, new OneFamilyCommentsAdapter.PostAdapterListener() {

            @Override
            public void onDownArrowPressed(OneFamilyComment comment,int position){
                downArrowDialog(comment,position);
            }
            @Override
            public void onFlagPressed(String cid) {
                downArrowFlagDialog(cid);
            }

        });

		listView.setAdapter(adapter);

		// The adapter is attached before the fetch so the response can notify it.
		getCommentList();
        setPostButtonAlpha();
		return v;
	}

    /**
     * Each button is judged by its own box. For example, typed post text with an empty edit box
     * gives post 1.0 and save 0.3.
     */
    private void setPostButtonAlpha() {
        if(commentET.getText().toString().length()>0){
            postButton.setAlpha(1f);
        }else {
            postButton.setAlpha(0.3f);
        }
        if(edit_commentET.getText().toString().length()>0){
            saveButton.setAlpha(1f);
        }else {
            saveButton.setAlpha(0.3f);
        }

    }

    private void downArrowDialog(final OneFamilyComment comment, final int position){
        List<String> typeList = Arrays.asList(getResources().getStringArray(R.array.activityfeed_edit_comment_list_opition));
        CharSequence[] cs = typeList.toArray(new String[typeList.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 0: edit the comment, 1: delete it
                    if(which==0) {

                        // Enters edit mode by hiding the post bar and menu, showing the save bar
                        // and back button, and prefilling the edit box with the comment text.
                        post = false;
                        ll_post.setVisibility(View.GONE);
                        ll_save.setVisibility(View.VISIBLE);
                        tv_back.setVisibility(View.VISIBLE);
                        rl_menu.setVisibility(View.GONE);
                        mCommentID=comment.cid;
                        edit_commentET.setText(comment.comment);
                        // Highlights the edited row; the adapter dims the others and hides their
                        // edit icons until alphaItems(-1).
                        adapter.alphaItems(position);
                        edit_commentET.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edit_commentET, InputMethodManager.SHOW_IMPLICIT);
                    }

                    else if(which==1)

                    {
                        deletePosts(comment.cid);

                    }
                }
            });


        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void downArrowFlagDialog(final String cid){
        List<String> typeList = Arrays.asList(getResources().getStringArray(R.array.one_family_comment_list_opition));
        CharSequence[] cs = typeList.toArray(new String[typeList.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first option acts; any other choice just closes the dialog.
                if(which==0) {
                    flagPosts(cid);

                }
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void cancelEdit(){
        // Reverses each step of edit mode: clears the highlight, hides the keyboard, empties the
        // edit box and restores the post bar and menu.
        adapter.alphaItems(-1);
        hideKeyboard();
        post = true;
        edit_commentET.setText("");
        ll_post.setVisibility(View.VISIBLE);
        rl_menu.setVisibility(View.VISIBLE);
        ll_save.setVisibility(View.GONE);
        adapter.alphaItems(-1);
        tv_back.setVisibility(View.GONE);
    }
    private void editPosts(String cid, String content){
        // On a successful update, the edit box is cleared and the list is refetched so the new
        // text appears.
        APIService.getOneFamilyNewsUpdateComment(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String message) {
                edit_commentET.setText("");

                getCommentList();
            }
        }), getToken(), mPostID,cid,content);

    }
    private void deletePosts(String cid){
        // On a successful delete, the list is refetched to drop the removed comment.
        APIService.getOneFamilyNewsDeleteComment(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String message) {
                edit_commentET.setText("");

                getCommentList();
            }
        }), getToken(), mPostID,cid);
    }

    /**
     * The flag request is sent only after the user confirms with OK; cancel just dismisses.
     */
    private void flagPosts(final String cid){
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.one_family_flag_alert)
                .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        APIService.getOneFamilyNewsFlagComment(OneFamilyCommentsFragment.this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                            @Override
                            public void onResponse(Object result, String message) {
                                // Refetches after a successful flag so the list reflects the
                                // server's current state.
                                getCommentList();
                            }
                        }), getToken(), mPostID,cid);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

	private void getCommentList(){
		APIService.getOneFamilyNewsActivity(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Object result, String message) {
				// Assumes the API delivers an ArrayList of OneFamilyComment; all three lists are
				// emptied before refilling so repeated fetches never duplicate entries.
				ArrayList<OneFamilyComment> tmpList = (ArrayList<OneFamilyComment>)result;
                allList.clear();

				activityList.clear();
				commentList.clear();

                activityList.addAll(tmpList);

				// For example, fetched types [comment, like, comment] give activityList 3 entries
				// and commentList 2.
				for(OneFamilyComment notification : tmpList){
					if(notification.type.equals("comment")){
						commentList.add(notification);
					}
				}

				// The tab index matches the tags 0 and 1 because the tabs were added in that
				// order.
				updateListView(tab_layout.getSelectedTabPosition());
            }

            @Override
            public void onError(String message, int code) {

                // A failed fetch shows the message and leaves the current lists as they were.
                alert(message);
            }
        }, getToken(), mPostID);

	}

    private void updateListView(int selectedIndex) {
        allList.clear();

        if(selectedIndex==0){
            allList.addAll(activityList);
        }else{
            allList.addAll(commentList);
        }

        adapter.notifyDataSetChanged();
        // Scrolls back to the top after each refill.
        listView.setSelectionAfterHeaderView();
    }

	private void addComment(String string){
		APIService.getOneFamilyNewsSubmitComment(this, new APIService.VolleyCallback() {
			
			@Override
			public void onResponse(Object result, String message) {
                // The loading dialog opened in onRequestStart is closed on both success and error.
                closeLoadingDialog();
				commentET.setText("");
				getCommentList();
                // Records this post's id in OneFamilyFragment's static updatePostId after a
                // successful submit.
                OneFamilyFragment.updatePostId = mPostID;
			}
			
			@Override
			public void onRequestStart() {
                showLoadingDialog();
			}
			
			@Override
			public void onError(String message, int code) {
                closeLoadingDialog();
				alert(message);
			}
		}, getToken(), mPostID, string);

	}


	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_FAMILY;
	}
	
	@Override
	protected boolean isDetailPage(){
		return true;
	}
	
}
