/*
 * Renders each OneFamilyComment as a list row showing the avatar, the name, an action label joined
 * to the datetime, and the comment text. The list is shared with the owning fragment, which fills
 * it and then calls notifyDataSetChanged. Flag and edit icons appear only on "comment" entries,
 * and edit shows only on the viewer's own comments. alphaItems picks one highlighted position: the
 * other rows dim, and user taps and edit icons are suppressed until alphaItems(-1) restores normal
 * mode. Row actions are reported through PostAdapterListener.
 */
package com.belrovik.onetouch.main.onefamily;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.OneFamilyComment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.HtmlTextView;
import com.belrovik.onetouch.main.MainActivity;

import java.util.List;

public class OneFamilyCommentsAdapter extends BaseAdapter {
	LayoutInflater inflater;

    List<OneFamilyComment> commentList;
    PostAdapterListener mPostAdapterListener;
    FragmentActivity activity;
    /**
     * Staff id of the viewer, compared with each comment's staffId to decide whether the edit icon
     * is shown.
     */
    String id;
    /**
     * -1 means no row is singled out; any other value is the one position kept fully opaque while
     * every other row dims and taps on avatar or name do nothing.
     */
    int alpha = -1;
	public OneFamilyCommentsAdapter(FragmentActivity activity, String id, List<OneFamilyComment> commentList, PostAdapterListener mPostAdapterListener){
		inflater = LayoutInflater.from(activity);
		this.commentList = commentList;
		this.activity = activity;
		this.mPostAdapterListener = mPostAdapterListener;
        this.id = id;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from commentList by position in getView, so getItem and getItemId
		// are not relied on here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Recycled rows keep their old visibility and listeners, so every icon below is set on
		// both branches to avoid stale state from a previous comment.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.one_family_comments_list_item, null);
		}
		
		final OneFamilyComment comment = commentList.get(position);
		ImageView memberPic = (ImageView) convertView.findViewById(R.id.feed_comment_item_member_pic);
		TextView memberName = (TextView) convertView.findViewById(R.id.feed_comment_item_member_name);
		TextView time = (TextView) convertView.findViewById(R.id.feed_comment_item_time);
		HtmlTextView content = (HtmlTextView)convertView.findViewById(R.id.feed_comment_item_content);
		ImageView iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
        ImageView iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);


        // The activity must be a MainActivity because its token is needed to build the avatar URL;
        // the default profile icon shows until the image loads.
        UrlImageViewHelper.setUrlDrawable(memberPic, APIService.getAvatarUrl(((MainActivity)activity).getToken(), comment.avatarId), Constants.PROFILE_ICON_DEFAULT);
		memberName.setText(comment.name);
		String typeString;
		// Any type other than "comment" or "like" is labelled as shared; a null type would throw
		// here.
		if(comment.type.equals("comment")){
			typeString = activity.getString(R.string.one_family_commented);
		}else if(comment.type.equals("like")){
			typeString = activity.getString(R.string.one_family_liked);
		}else{
			typeString = activity.getString(R.string.one_family_shared);
		}
		time.setText(typeString+comment.activity_datetime);
		content.setText(comment.comment);
		memberPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Opening the user's profile is blocked while a row is highlighted for editing.
                if (alpha == -1)
                    ((MainActivity)activity).gotoUser(null, comment.staffId);
			}
		});
		memberName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (alpha == -1)
				    ((MainActivity)activity).gotoUser(null, comment.staffId);
			}
		});

		if(comment.type.equals("comment")){
            iv_flag.setVisibility(View.VISIBLE);
            iv_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPostAdapterListener!=null) {
                        mPostAdapterListener.onFlagPressed(comment.cid);
                    }
                }
            });
        }else{
            iv_flag.setVisibility(View.GONE);

        }
        // All three conditions must hold. For example, with alpha set to 2, even the viewer's own
        // comment at row 2 hides its edit icon. A null staffId simply fails the equals check.
        if (id.equals(comment.staffId) && alpha==-1 && comment.type.equals("comment")) {
            iv_edit.setVisibility(View.VISIBLE);
            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPostAdapterListener!=null) {
                        mPostAdapterListener.onDownArrowPressed(comment, position);
                    }
                }
            });
        } else {
            iv_edit.setVisibility(View.GONE);

        }
        // With alpha 2, row 2 draws at 1.0 and every other row at 0.3; with alpha -1, all rows
        // draw at 1.0.
        if (alpha == -1 || position==alpha)
            convertView.setAlpha(1.0f);
        else
            convertView.setAlpha(0.3f);

		return convertView;
	}
    /**
     * Notifying forces every visible row to rebind, so both the dimming and the hidden edit icons
     * update at once.
     */
    public void alphaItems(int _alpha) {
        alpha = _alpha;
        notifyDataSetChanged();
    }
	/**
	 * onDownArrowPressed passes the position so the host can highlight that row; onFlagPressed
	 * needs only the comment id.
	 */
	public interface PostAdapterListener {
        public void onDownArrowPressed(OneFamilyComment comment, int position);
		public void onFlagPressed(String cid);
	}

}
