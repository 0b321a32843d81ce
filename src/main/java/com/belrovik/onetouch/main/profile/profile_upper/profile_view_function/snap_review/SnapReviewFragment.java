/*
 * Lists a staff member's snap reviews with a perspective filter and opens their review comment.
 * The UserDetail passed to newInstance is kept only in a field and supplies the user id and name.
 * Reviews are fetched on creation and each time the fragment becomes visible again. A fetch
 * refills the full review list, rebuilds the spinner's perspective list with "ALL" first,
 * reapplies the current spinner choice and stores the decoded comment. Choosing a perspective
 * copies the matching reviews into list_snap_review, which backs the ListView adapter, and a
 * failed fetch closes the top fragment.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.snap_review;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffSnapReviewResponse;
import com.belrovik.onetouch.common.model.internal.SnapReview;
import com.belrovik.onetouch.common.model.internal.UserDetail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class SnapReviewFragment extends _AbstractMainFragment {
	/**
	 * First entry of the perspective list; choosing it, in any case, shows every review
	 * unfiltered.
	 */
	private static final String STRING_PERSPECTIBE_ALL = "ALL";
	/**
	 * Decoded comment from the last successful fetch; while it is null, the comment screen falls
	 * back to an empty comment and opens in edit mode.
	 */
	String STRING_COMMENT;
    TextView tv_comment, tv_goal_owner;
    ChoiceSpinner spin_perspective;
    ListView lv_event;
    //Adapter
    SnapReviewListAdapter listAdapter;
    /**
     * LIST_SNAP_REVIEW holds the full server list, and list_snap_review holds the filtered subset
     * handed to the adapter; update_data refills the latter in place before notifying.
     */
    List<SnapReview> LIST_SNAP_REVIEW = new ArrayList<SnapReview>();
    /**
     * The spinner receives this list object, and each fetch clears and refills it in place.
     */
    List<String> LIST_PERSPECTIVE = new ArrayList<>();
    List<SnapReview> list_snap_review = new ArrayList<>();
    UserDetail _userDetail;
    /**
     * The UserDetail is required by init_data and by every fetch, and only this factory sets it.
     */
    public static Fragment newInstance(UserDetail userDetail)
    {
        SnapReviewFragment snapReviewFragment = new SnapReviewFragment();
        snapReviewFragment._userDetail = userDetail;
        return snapReviewFragment;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.snap_review_fragment, null);

		GALogger.logScreenName(getActivity(), "SnapReview");

    	findViewById(rootView);
        init_view();
        init_data();
    	return rootView;
    }


	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refetching when shown again brings in a comment just saved on the comment screen.
		if (!hidden){
	        getStaffSnapReview();
		    }
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYPROFILE;
	}

    @Override
	protected boolean isDetailPage() {
		return true;
	}
    
    protected void findViewById(ViewGroup rootView)
    {
        tv_comment = (TextView)rootView.findViewById(R.id.tv_comment);
        spin_perspective = (ChoiceSpinner)rootView.findViewById(R.id.spin_perspective);
        tv_goal_owner = (TextView)rootView.findViewById(R.id.tv_goal_owner);
        lv_event = (ListView)rootView.findViewById(R.id.lv_event);
    }
    
    protected void init_view()
    {
        tv_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                tv_comment_onclick();
			}
		});
        
        spin_perspective.setContentList(LIST_PERSPECTIVE);
        spin_perspective.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

            @Override
            public String getChosenString(Object arg) {
                // The spinner label is the perspective label string, a space and the chosen entry.
                return getString(R.string.snap_review_fragment_spin_perspective_label) + " " + arg;
            }

            @Override
            public void onChoiceSelected(int index, Object obj) {
                update_data();
            }

            ;
        });

        //Adapter
        listAdapter = new SnapReviewListAdapter(getActivity(), list_snap_review);
        lv_event.setAdapter(listAdapter);
    }
    
    protected void tv_comment_onclick()
    {
        // Passes the last fetched comment, so a tap before any fetch has succeeded opens the
        // comment screen empty.
        FragmentHelper.startChildFragment(getActivity(), SnapReviewCommentFragment.newInstance(STRING_COMMENT, _userDetail.userId));
    }
    
    protected void init_data()
    {
        tv_goal_owner.setText(getString(R.string.snap_review_fragment_tv_goal_owner_label) + " " + _userDetail.name);
        getStaffSnapReview();
    }
    
    private void getStaffSnapReview()
    {
    	APIService.getStaffSnapReview(this,new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

            public void onResponse(Object response, String s){

                GetStaffSnapReviewResponse reviewResponse = (GetStaffSnapReviewResponse)response;
                LIST_SNAP_REVIEW.clear();
                LIST_SNAP_REVIEW.addAll(reviewResponse.review);
                // Distinct perspectives are kept in first-seen order with exact matching. For
                // example, "Customer", "Finance" and "customer" give
                // ["ALL","Customer","Finance","customer"], yet filtering ignores case, so
                // "Customer" also shows the "customer" review.
                LIST_PERSPECTIVE.clear();
                LIST_PERSPECTIVE.add(STRING_PERSPECTIBE_ALL);
                for (SnapReview snapReview:LIST_SNAP_REVIEW)
                {
                    String perspective = snapReview.perspective;
                    int index = LIST_PERSPECTIVE.indexOf(perspective);

                    if (index < 0)
                    {
                        LIST_PERSPECTIVE.add(perspective);
                    }
                }

                // Reapplies the user's current choice after a refresh; a negative index, meaning
                // nothing chosen yet, selects "ALL".
                int index = spin_perspective.getChoiceIndex();
                if (index < 0)
                {
                    spin_perspective.setChoice(0);
                }
                else
                {
                    spin_perspective.setChoice(index);
                }
                // The comment is decoded from UTF-8 encoding, the counterpart of the encoding used
                // when the comment screen saves it.
                STRING_COMMENT = OneTouchHelper.decodeUTF8String(reviewResponse.comment);
            }
        })
        		{
			@Override
			public void onError(String msg, int errorCode) {
				super.onError(msg, errorCode);
				// After the default error handling, the top fragment is closed so no half-filled
				// review screen is left open.
				FragmentHelper.closeTopFragment(SnapReviewFragment.this.getActivity());
			}
        		},getToken(), _userDetail.userId);
    }

    public void update_data(){
        // The chosen object is one of the strings in LIST_PERSPECTIVE.
        String perspective = (String)spin_perspective.getChoiceObject();
        list_snap_review.clear();
        if (perspective.equalsIgnoreCase(STRING_PERSPECTIBE_ALL))
        {
            list_snap_review.addAll(LIST_SNAP_REVIEW);
        }
        else
        {
            for (SnapReview snapReview:LIST_SNAP_REVIEW)
            {
                // Matching ignores case, so one chosen perspective can cover entries that differ
                // only in case.
                if (snapReview.perspective.equalsIgnoreCase(perspective))
                    list_snap_review.add(snapReview);
            }
        }
        listAdapter.notifyDataSetChanged();
    }
}
