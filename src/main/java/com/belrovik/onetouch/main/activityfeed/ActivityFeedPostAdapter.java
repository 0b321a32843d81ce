/*
 * Binds a list of Post objects to feed rows, filling each row with the author header, source
 * label, privacy icon, timestamps, image or video preview, title, HTML content, a summary of who
 * liked the post, and like and comment controls. getView reuses a recycled row when one is
 * offered, so every branch sets each view's visibility or content explicitly so that state from an
 * earlier post does not carry over. Taps on the member header, the down arrow, like and comment
 * are passed to the PostAdapterListener, while the past-posts icon, the image and the play button
 * open screens or video directly. The context must be a MainActivity, which supplies the current
 * user's details. Binding the last position reports that post's id through onLoadedLast.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.model.internal.UserDetail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.view.HtmlTextView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityFeedPostAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * The caller's list is kept, not copied, so getCount reflects its current size; getView also
	 * reorders and renames entries in each post's like_list.
	 */
	List<Post> postList;
	Context mContext;
	PostAdapterListener mPostAdapterListener;
	String mToken;

	public ActivityFeedPostAdapter(Context context, String token, List<Post> postList, PostAdapterListener listener) {
		inflater = LayoutInflater.from(context);
		this.postList = postList;
		mContext = context;
		mPostAdapterListener = listener;
		mToken = token;
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView;

		if (convertView == null) {
			// With a null parent, the inflated root's layout attributes are not applied from a
			// parent.
			rowView = inflater.inflate(R.layout.feed_post_list_item, null);
		}
		else {
			rowView = convertView;
		}

		final Post post = postList.get(position);

		LinearLayout memberLayout = (LinearLayout) rowView.findViewById(R.id.post_item_member_member);

		ImageView memberPic = (ImageView) rowView.findViewById(R.id.post_item_member_pic);
		TextView memberName = (TextView) rowView.findViewById(R.id.post_item_member_name);
		TextView shareFrom = (TextView) rowView.findViewById(R.id.post_item_member_shareFrom);
		ImageView privacyIcon = (ImageView) rowView.findViewById(R.id.iv_privacy);
		TextView postTime = (TextView) rowView.findViewById(R.id.post_item_time);

		final ImageView postImage = (ImageView) rowView.findViewById(R.id.post_item_image);
		final ImageView postPlay = (ImageView) rowView.findViewById(R.id.post_item_play);

		TextView postTitle = (TextView) rowView.findViewById(R.id.post_item_title);
		HtmlTextView postContent = (HtmlTextView) rowView.findViewById(R.id.post_item_content);

		LinearLayout likePeopleLayout = (LinearLayout) rowView.findViewById(R.id.post_item_likeppl_layout);
		HtmlTextView likePeople = (HtmlTextView) rowView.findViewById(R.id.post_item_likeppl);

		RelativeLayout likeLayout = (RelativeLayout) rowView.findViewById(R.id.post_item_like_layout);
		ImageView likeIcon = (ImageView) rowView.findViewById(R.id.post_item_like_icon);
		RelativeLayout commentLayout = (RelativeLayout) rowView.findViewById(R.id.post_item_comment_layout);
		TextView commentCount = (TextView) rowView.findViewById(R.id.post_item_comment);
		final RelativeLayout postImageLayout = (RelativeLayout) rowView.findViewById(R.id.post_item_image_layout);

		TextView memberTime = (TextView) rowView.findViewById(R.id.post_item_member_time);
		TextView memberTimeHidden = (TextView) rowView.findViewById(R.id.post_item_member_time_hidden);
		ImageView downArrow = (ImageView) rowView.findViewById(R.id.post_item_down_arrow);
		View downArrowLine = (View) rowView.findViewById(R.id.post_item_down_arrow_line);
		
		//1 tap past post function
		ImageView img_past_post = (ImageView) rowView.findViewById(R.id.img_past_post);
		LinearLayout hidden_time_section = (LinearLayout) rowView.findViewById(R.id.post_item_hidden_time_section);

		// Cast requires the adapter to be created with a MainActivity context; the profile's
		// userId is used below to find the current user's posts and likes.
		UserDetail userDetail = ((MainActivity) mContext).getProfileResponse().userDetail;
		// The down arrow and its divider show only when the post's author id equals the current
		// user's id; a null author id hides them.
		if (post.member_info.id != null) 
		{
			if (post.member_info.id.equals(userDetail.userId)) 
			{
				downArrow.setVisibility(View.VISIBLE);
				downArrowLine.setVisibility(View.VISIBLE);
			}
			else
			{
				downArrow.setVisibility(View.GONE);
				downArrowLine.setVisibility(View.GONE);
			}
		}
		else 
		{
			downArrow.setVisibility(View.GONE);
			downArrowLine.setVisibility(View.GONE);
		}

		UrlImageViewHelper.setUrlDrawable(memberPic, APIService.getFileUrl(mToken, post.member_info.profile_image), Constants.PROFILE_ICON_DEFAULT, 0L);

		memberName.setText(post.member_info.name);

		//replace sharingFrom
		hidden_time_section.setVisibility(View.VISIBLE);
		// "One Family" posts always show the source label; otherwise an event name is shown unless
		// it matches the event name stored in SPManager. Posts with neither label also hide the
		// time section. source must be non-null here.
		if (post.source.equalsIgnoreCase("One Family")) {
			shareFrom.setVisibility(View.VISIBLE);
			shareFrom.setText(post.source);
			
		}else if(post.event_name!=null && !post.event_name.isEmpty()){
			if(post.event_name.equals(SPManager.loadEventName(mContext)) ){
				shareFrom.setVisibility(View.GONE);
			}else{
				shareFrom.setVisibility(View.VISIBLE);
				shareFrom.setText(post.event_name);
			}
		} else {
			shareFrom.setVisibility(View.GONE);
			hidden_time_section.setVisibility(View.GONE); //hide the time
		}
		
		//replace privacy icon
		if (post.is_division == 0) {
			privacyIcon.setImageResource(0); // clear the image
		}
		else {
			privacyIcon.setImageResource(Constants.LIST_FEED_PRIVACY.get(post.is_division).icon_list);
		}

		postTime.setText(OneTouchHelper.convertDateTime(OneTouchHelper.sdfFull, OneTouchHelper.sdfFullDisplay, post.create_time));

		// Relative age uses the largest whole unit: 150 minutes gives 2 hours and 0 days, so the
		// hours string shows 2; 0 or fewer minutes shows the "just now" text.
		int postMinsFromNow = OneTouchHelper.minsFromNow(OneTouchHelper.sdfFull, post.create_time);

		int postHoursFromNow = postMinsFromNow / 60;
		int postDaysFromNow = postHoursFromNow / 24;

		if (postDaysFromNow > 0) {
			memberTime.setText(String.format(mContext.getString(R.string.activityfeed_timeago_days), postDaysFromNow));
		}
		else if (postHoursFromNow > 0) {
			memberTime.setText(String.format(mContext.getString(R.string.activityfeed_timeago_hours), postHoursFromNow));
		}
		else if (postMinsFromNow > 0) {
			memberTime.setText(String.format(mContext.getString(R.string.activityfeed_timeago_mins), postMinsFromNow));
		}
		else {
			memberTime.setText(mContext.getString(R.string.activityfeed_timeago_justnow));
		}
		// The hidden-section copy always shows the same relative time.
		memberTimeHidden.setText(memberTime.getText());

		memberLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPostAdapterListener != null) {
					mPostAdapterListener.onMemberPressed(post);
				}
			}
		});

		downArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPostAdapterListener != null) {
					mPostAdapterListener.onDownArrowPressed(post);
				}
			}
		});
		
		//open the member's past posts
		img_past_post.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				
				// Only opens the member's posts when the author id is non-null and non-empty.
				if(post.member_info.id != null && !post.member_info.id.isEmpty()){
					
					final Fragment activityFeedStaffPostFragment = ActivityFeedStaffPostFragment.newInstance(post.member_info.id, post.member_info.name);
					
					FragmentHelper.startChildFragment((FragmentActivity) mContext,
							activityFeedStaffPostFragment);
					
				}
								
			}
		});
		

		// An image takes priority over a video. The image views stay as they were until the load
		// callback decides whether to show them, hiding them if the bitmap is null.
		if (post.image != null && post.image.length() > 0) {
			UrlImageViewHelper.setUrlDrawable(postImage, APIService.getFileUrl(mToken, post.image), 0, 0L, new UrlImageViewCallback() {

				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
					if (loadedBitmap != null) {
						postPlay.setVisibility(View.GONE);
						postImage.setVisibility(View.VISIBLE);
						postImageLayout.setVisibility(View.VISIBLE);
						postImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The gallery opens the image_source file rather than the preview
								// image, along with the post's title and content.
								final Fragment mediaPhotoGalleryFragment = MediaPhotoGalleryWithShareFragment.newInstance(
										APIService.getFileUrl(mToken, post.image_source),
										post.title,
										post.content);
								FragmentHelper.startChildFragment((FragmentActivity) mContext,
										mediaPhotoGalleryFragment);
							}
						});
					}
					else {
						postPlay.setVisibility(View.GONE); // screen can
															// only have
															// image or
															// video
						postImage.setVisibility(View.GONE);
						postImageLayout.setVisibility(View.GONE);
					}
				}
			});
		}
		else if (post.video != null && post.video.length() > 0) {
			postPlay.setVisibility(View.VISIBLE);
			postImage.setVisibility(View.VISIBLE);
			postImageLayout.setVisibility(View.VISIBLE);

			UrlImageViewHelper.setUrlDrawable(postImage, APIService.getFileUrl(mToken, post.thumbnail), 0, 0L);

			postImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});

		}
		else {
			postPlay.setVisibility(View.GONE);
			postImage.setVisibility(View.GONE);
			postImageLayout.setVisibility(View.GONE);
		}

		// The play button listener is set on every row; it opens post.video, and any exception
		// from the URL build or launch is printed and ignored.
		postPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					OneTouchHelper.openVideoFromWeb(mContext, APIService.getFileUrl(mToken, post.video));
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		if (post.title != null && post.title.length() > 0) {
			postTitle.setText(post.title);
			postTitle.setVisibility(View.VISIBLE);
		}
		else {
			postTitle.setVisibility(View.GONE);
		}

		//map One Conference names to One Touch
		if (post.content != null && post.content.length() > 0) {
			String decodeString = OneTouchHelper.decodeUTF8String(post.content);
			String replacedString = EmojiMapUtil.replaceCheatSheetEmojis(decodeString);
			postContent.setHtmlText(changeConferenceToTouch(replacedString));
			postContent.setVisibility(View.VISIBLE);
		}
		else {
			postContent.setVisibility(View.GONE);
		}

		// The summary shows when like_list has entries or num_of_like is non-zero, so likes
		// counted but not listed still produce an "others" line.
		if (!post.like_list.isEmpty() || post.num_of_like != 0) {
			likePeopleLayout.setVisibility(View.VISIBLE);
			// Show the current user as "You", first in the list
			int otherLikeNo = post.num_of_like;
			// Moving the match to index 0 shifts earlier items up by one, so the item now at i was
			// already checked. The rename and move change the Post itself and persist across
			// rebinds.
			for (int i = 0; i < post.like_list.size(); i++) {
				if (post.like_list.get(i).id.equals(userDetail.userId)) {
					post.like_list.get(i).name = "You";
					MemberInfo user = post.like_list.get(i);

					post.like_list.remove(i);
					post.like_list.add(0, user);
				}
			}
			// e.g. A , B & 1 other liked this
			String commaSeparated = "";
			// Each listed liker reduces the remainder. For num_of_like 3 with likers A and B,
			// otherLikeNo ends at 1, the last comma becomes "&" and a link for 1 other is added.
			// With num_of_like 2 it ends at 0 and the last comma is simply removed.
			for (MemberInfo memberInfo : post.like_list) {
				commaSeparated += OneTouchHelper.getMemberHtmlTag(mContext, memberInfo.staff_id, memberInfo.name, false) + " , ";
				otherLikeNo--;
			}

			if (otherLikeNo < 1) {
				commaSeparated = OneTouchHelper.replaceLast(commaSeparated, ",", "");
			}
			else {
				commaSeparated = OneTouchHelper.replaceLast(commaSeparated, ",", "&");
				commaSeparated += OneTouchHelper.getOtherLikeHtmlTag(mContext, otherLikeNo, post.id);
			}
			likePeople.setHtmlText(commaSeparated + " liked this.");
		}
		else {
			likePeopleLayout.setVisibility(View.GONE);
		}

		// Selected state drives the like icon's appearance; only a value of 1 counts as liked.
		if (post.is_like == 1) {
			likeIcon.setSelected(true);
		}
		else {
			likeIcon.setSelected(false);
		}

		likeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPostAdapterListener != null) {
					mPostAdapterListener.onLikePressed(position, post);
				}
			}
		});

		// Concatenating with an empty string passes text; setText with a bare int would be read as
		// a string resource id.
		commentCount.setText(post.num_of_comment + "");
		commentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPostAdapterListener != null) {
					mPostAdapterListener.onCommentPressed(position, post);
				}
			}
		});

		// Fires every time the last row is bound, including when scrolling back to it, passing
		// that post's id.
		if (position == getCount() - 1) {
			mPostAdapterListener.onLoadedLast(post.id);
		}

		return rowView;
	}
	
	// Replaces the first matching One Conference name with its One Touch name
	private String changeConferenceToTouch(String decodeString) {
	
		// The three keys are checked in HashMap order, which is unspecified.
		Map<String, String> emos = new HashMap<String, String>();
    	emos.put("oneconferencedev", "onetouchdev");
    	emos.put("oneconferenceuat", "onetouchuat"); 
    	emos.put("oneconference", "onetouch");
    	
    	Iterator<String> iterator = emos.keySet().iterator();
    	String result = decodeString;
    	while (iterator.hasNext()) { 
			String key = iterator.next();
			// Each attempt replaces on the original text, and the loop stops after the first key
			// that changes it, so only one mapping is applied. For "oneconferencedev" both
			// "oneconferencedev" and "oneconference" give "onetouchdev", so the result does not
			// depend on which key comes first.
			if (!result.equals(decodeString)) {
				break;
			}
			result = decodeString.replace(key, emos.get(key));
		
    	} 
    	
    	return result;
		
	}

	/**
	 * Receives the user actions forwarded from each row. index is the row position, and lastId is
	 * the id of the post in the last position.
	 */
	public interface PostAdapterListener {

		public void onLoadedLast(String lastId);

		public void onMemberPressed(Post post);

		public void onDownArrowPressed(Post post);

		public void onLikePressed(int index, Post post);

		public void onCommentPressed(int index, Post post);

	}
}
