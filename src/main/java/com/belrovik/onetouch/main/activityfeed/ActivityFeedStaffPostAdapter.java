/*
 * Reuses the feed row of ActivityFeedPostAdapter for the staff past-post list, hiding two parts of
 * each row.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Post;

import java.util.List;

public class ActivityFeedStaffPostAdapter extends ActivityFeedPostAdapter{


    public ActivityFeedStaffPostAdapter(Context context, String token, List<Post> posts, PostAdapterListener postAdapterListener) {
        super(context, token, posts, postAdapterListener);
    }//ActivityFeedStaffPostAdapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds and binds the row first. GONE then removes the down-arrow divider and
        // the past-post icon from layout, so they take no space; both ids must exist in the
        // parent's row layout.
        View v = super.getView(position,convertView,parent);
        View defaultDivider = v.findViewById(R.id.post_item_down_arrow_line);
        ImageView img_past_post = (ImageView) v.findViewById(R.id.img_past_post);

        defaultDivider.setVisibility(View.GONE);
        img_past_post.setVisibility(View.GONE);

        return v;
    }


}
