/*
 * Shows a list of comments as rows with the author's picture, name, formatted time and HTML
 * content. Tapping a row opens the author's profile through MainActivity. Rows written by the
 * member whose id was passed in get an edit icon that reports the comment and its position to the
 * listener. alphaItems switches on a highlight mode: it dims every other row and turns off both
 * taps until -1 is passed again.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Comment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.HtmlTextView;
import com.belrovik.onetouch.main.MainActivity;

import java.util.List;

public class ActivityFeedCommentsAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	FragmentActivity activity;
	String token, id;
	List<Comment> commentList;
	/**
	 * -1 means no row is highlighted; any other value is the one position kept fully opaque while
	 * the others fade.
	 */
	int alpha = -1;
	
	PostAdapterListener mPostAdapterListener;
	
	public interface PostAdapterListener {
		public void onDownArrowPressed(Comment comment, int position);
	}
	
	public ActivityFeedCommentsAdapter(FragmentActivity activity, String token, String id, List<Comment> objects, PostAdapterListener postAdapterListener) {
		inflater = LayoutInflater.from(activity);
		commentList = objects;
		this.activity = activity;
		mPostAdapterListener = postAdapterListener;
		this.id = id;
		this.token = token;
	}

	@Override
	public int getCount() {
		return commentList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old state, so the icon visibility, listeners and alpha are all
		// set again below on every call; otherwise a reused row could show the previous comment's
		// edit icon or dimming.
		if (convertView == null) convertView = inflater.inflate(R.layout.feed_comments_list_item, null);
		
		final Comment comment = commentList.get(position);
		
		ImageView memberPic = (ImageView)convertView.findViewById(R.id.feed_comment_item_member_pic);
		TextView memberName = (TextView)convertView.findViewById(R.id.feed_comment_item_member_name);
		TextView time = (TextView)convertView.findViewById(R.id.feed_comment_item_time);
		HtmlTextView content = (HtmlTextView)convertView.findViewById(R.id.feed_comment_item_content);
		final ImageView editIcon = (ImageView)convertView.findViewById(R.id.iv_edit);

        UrlImageViewHelper.setUrlDrawable(memberPic, APIService.getFileUrl(token, comment.member_info.profile_image), Constants.PROFILE_ICON_DEFAULT);
		memberName.setText(comment.member_info.name);
		time.setText(OneTouchHelper.convertDateTime(OneTouchHelper.sdfFull, OneTouchHelper.sdfFullDisplay, comment.create_time));
        content.setHtmlText(OneTouchHelper.decodeUTF8String(comment.content));

		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a row is highlighted; the cast requires the host activity
				// to be MainActivity.
				if (alpha == -1) ((MainActivity)activity).gotoUser(comment.member_info.id);
			}
		});
		
		// check edit button
		if (id.equals(comment.member_info.id) && alpha == -1) {
			// The icon appears only when the viewer's id matches the comment author and highlight
			// mode is off.
			editIcon.setVisibility(View.VISIBLE);
			editIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPostAdapterListener != null) mPostAdapterListener.onDownArrowPressed(comment, position);
				}
			});
		}
		else editIcon.setVisibility(View.GONE);
		
		// For example, after alphaItems(2), row 2 stays at 1.0 and every other row drops to 0.3.
		if (alpha != -1 && position != alpha) convertView.setAlpha(0.3f);
		else convertView.setAlpha(1.0f);

		return convertView;
	}
	
	public void alphaItems(int index){
		alpha = index;
		// Redraws the visible rows so that getView applies the new alpha, icon and tap rules.
		notifyDataSetChanged();
	}
}
