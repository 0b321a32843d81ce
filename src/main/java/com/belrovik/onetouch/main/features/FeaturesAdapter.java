/*
 * Feeds an ExpandableListView with one group per Feature in the caller's list and exactly one
 * child per group. The group view turns the feature's start time into a day number, an upper-cased
 * month and year, and a weekday name. The child view shows the title, the HTML content and one
 * image per file name, each image URL built with the stored token. Both views are inflated afresh
 * on every call, and the passed-in convertView is ignored.
 */
package com.belrovik.onetouch.main.features;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Feature;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.view.HtmlTextView;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Locale;

/**
 * One group per feature announcement, its header carrying the start date, with a single child
 * showing the title, the content and the images. The list is read directly, so the caller changes
 * it in place and then calls notifyDataSetChanged.
 */
public class FeaturesAdapter extends BaseExpandableListAdapter {

    FragmentActivity activity;
    String token;
    List<Feature> featureList;

    public FeaturesAdapter(FragmentActivity activity, String token, List<Feature> featureList) {
        this.activity = activity;
        this.token = token;
        this.featureList = featureList;
    }

    @Override
    public int getGroupCount() {
        return featureList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is always one child, so expanding a group reveals a single detail row. getChild
        // ignores childPosition and returns the same Feature as getGroup.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return featureList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return featureList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: adding or removing a
        // feature shifts the id of every later group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Feature item = featureList.get(groupPosition);
        View view = LayoutInflater.from(activity).inflate(R.layout.features_header, parent, false);
        TextView features_header_date = (TextView) view.findViewById(R.id.features_header_date);
        TextView features_header_month = (TextView) view.findViewById(R.id.features_header_month);
        TextView features_header_day = (TextView) view.findViewById(R.id.features_header_day);

        // A null or unparseable start_time leaves the header blank.
        if (item.start_time != null && DateTime.isParseable(item.start_time)) {
            DateTime temp = new DateTime(item.start_time);
            // DD gives the two-digit day, MMM YYYY the short month name and the four-digit year
            // (upper-cased below), and WWWW the full weekday name. Locale.ENGLISH keeps these
            // names in English whatever the device language is.
            features_header_date.setText(temp.format("DD", Locale.ENGLISH));
            features_header_month.setText(temp.format("MMM YYYY", Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
            features_header_day.setText(temp.format("WWWW", Locale.ENGLISH));
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Feature item = featureList.get(groupPosition);
        View view = LayoutInflater.from(activity).inflate(R.layout.features_child_item, parent, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        HtmlTextView tv_content = (HtmlTextView) view.findViewById(R.id.tv_content);
        LinearLayout ll_images = (LinearLayout) view.findViewById(R.id.ll_images);

        tv_title.setText(item.title);
        tv_content.setHtmlText(item.content);

        // One full-width image per file name, fetched with the session token.
        if (item.images != null) {
            // The child view was just inflated, so ll_images starts empty and the images are never
            // added twice to the same row.
            for (String image : item.images) {
                ImageView iv = new ImageView(activity);
                iv.setAdjustViewBounds(true);
                ll_images.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                UrlImageViewHelper.setUrlDrawable(iv, APIService.getFileUrl(token, image));
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the detail row from being selected as a list item.
        return false;
    }
}
