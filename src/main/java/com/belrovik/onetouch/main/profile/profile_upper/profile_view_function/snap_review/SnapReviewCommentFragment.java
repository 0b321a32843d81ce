/*
 * Shows a staff member's snap review comment and lets the user edit and save it. The comment and
 * user id come from fields set by newInstance, or from the arguments when those fields are empty.
 * The fragment opens in edit mode when the comment is empty and in view mode otherwise. In edit
 * mode, cancel reloads the stored comment, and next sends the typed text UTF-8 encoded; only a
 * successful response replaces the stored comment and returns to view mode. A text watcher keeps a
 * remaining-character count against COMMENT_MAX_LENGTH.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.snap_review;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class SnapReviewCommentFragment extends _AbstractMainFragment {
	/**
	 * The counter shows this limit minus the current text length; 4,990 typed characters show 10.
	 */
	public static final int COMMENT_MAX_LENGTH = 5000;
    TextView tv_title, tv_edit;
    EditText et_comment;
    TextView tv_count_left, tv_cancel, tv_next;
    /**
     * Read by update_view to choose between the edit and view layouts of the same controls.
     */
    boolean isEditMode = false;
    String _userId;
    String _comment;
    /**
     * The values go both into fields, for immediate use, and into arguments, which Android keeps
     * when it recreates the fragment through its no-argument constructor.
     */
    public static Fragment newInstance(String comment, String userId)
    {
        SnapReviewCommentFragment newFragment = new SnapReviewCommentFragment();
        Bundle args = new Bundle();
        args.putString("comment", comment);
        args.putString("userId", userId);
        newFragment.setArguments(args);
        newFragment._comment = comment;
        newFragment._userId = userId;
        return newFragment;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.snap_review_comment_fragment, null);
        // The fields win when newInstance set them; the arguments are read only when the comment
        // field is still null, as after recreation.
        if (_comment == null && getArguments() != null)
        {
            _comment = getArguments().getString("comment");
            _userId = getArguments().getString("userId");
        }
        // A null comment is turned into "" so the isEmpty and length checks in update_view and
        // init_data can run.
        if (_comment == null) _comment = "";
        // Views must be bound and listeners attached before init_data, which sets the text and
        // calls update_view.
        findViewById(rootView);
        init_view();
        init_data();
    	return rootView;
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
        tv_title = (TextView)rootView.findViewById(R.id.tv_title);
        tv_edit = (TextView)rootView.findViewById(R.id.tv_edit);
        et_comment = (EditText)rootView.findViewById(R.id.et_comment);
        tv_count_left = (TextView)rootView.findViewById(R.id.tv_count_left);
        tv_cancel = (TextView)rootView.findViewById(R.id.tv_cancel);
        tv_next = (TextView)rootView.findViewById(R.id.tv_next);
    }
    
    protected void init_view()
    {
        tv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
            {
                changeEditMode(true);
            }
		});
        
        et_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateTextLeft();
			}
		});
    
        tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                tv_cancel_onclick();
			}
		});
    
        tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                tv_next_onclick();
			}
		});

    }
    
    public void changeEditMode(boolean isAllow)
    {
        isEditMode = isAllow;
        update_view();
    }

    public void update_view()
    {
        if(isEditMode)//EditMode
        {
            // The title depends on the stored comment, not the typed text, so a new comment keeps
            // the "new" title while it is being typed.
            if (_comment.isEmpty())
            {
                tv_title.setText(getString(R.string.snap_review_comment_edit_fragment_title_new));
            }
            else
            {
                tv_title.setText(getString(R.string.snap_review_comment_edit_fragment_title_edit));
            }
            tv_edit.setVisibility(View.GONE);

            et_comment.setEnabled(true);
            et_comment.setBackgroundResource(R.drawable.common_rounded_white_bg_with_stroke);
            tv_count_left.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.VISIBLE);
        }
        else//View Mode
        {
            tv_title.setText(getString(R.string.snap_review_comment_fragment_title));
            tv_edit.setVisibility(View.VISIBLE);

            // View mode disables the field and removes its background, leaving the comment shown
            // as plain black text.
            et_comment.setEnabled(false);
            et_comment.setTextColor(Color.BLACK);
            et_comment.setBackgroundResource(0);
            tv_count_left.setVisibility(View.INVISIBLE);
            tv_cancel.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        }
    }
    
	private void updateTextLeft() {

		// For example, a 120-character text passes 4,880 into the editstatus_textleft format
		// string.
		tv_count_left.setText(String.format(getString(R.string.editstatus_textleft), COMMENT_MAX_LENGTH - et_comment.getText().toString().length()));
    }
    
    protected void tv_cancel_onclick()
    {
        // Cancel throws away typed text by putting the stored comment back before leaving edit
        // mode.
        update_data();
        changeEditMode(false);
    }

    protected void tv_next_onclick()
    {
        // Nothing local changes here; the stored comment is replaced only in the success callback.
        updateStaffSnapReviewComment(et_comment.getText().toString());
    }
    
    protected void init_data()
    {
    	// setText fires the text watcher, so the remaining-character count is filled in before the
    	// mode is chosen.
    	update_data();
        
        if (_comment.length() == 0)
        {
            //First Open
            changeEditMode(true);
        }
        else
        {
            changeEditMode(false);
        }
    }
    
    public void update_data()
    {
        et_comment.setText(_comment);
    }
    
    private void updateStaffSnapReviewComment(final String comment)
    {
    	APIService.updateStaffSnapReviewComment(this, new DefaultVolleyCallback((MainActivity)getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
			
			@Override
			public void onResponse(Object response, String s) {
				// Updating both the field and the arguments keeps the saved text if the fragment
				// is later recreated.
				_comment = comment;
				if (getArguments() != null)
				{
					getArguments().putString("comment", comment);
				}
                update_data();
                changeEditMode(false);
			}
		}),getToken(),_userId,OneTouchHelper.encodeStringToUTF8(comment));
    }

}
