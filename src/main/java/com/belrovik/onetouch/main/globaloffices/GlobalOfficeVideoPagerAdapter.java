/*
 * Pages through a list of videos, one page per Video. Each page loads its thumbnail from the
 * decoded thumbnail URL and opens the decoded video URL when tapped. Each page view serves as its
 * own key: instantiateItem adds the view and returns it, isViewFromObject compares by identity,
 * and destroyItem removes that same view.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Video;
import com.belrovik.onetouch.common.utils.OneTouchHelper;

import java.util.ArrayList;

public class GlobalOfficeVideoPagerAdapter extends PagerAdapter{
    Context _Context;
    LayoutInflater inflater;
    ArrayList<Video> _list;

    public GlobalOfficeVideoPagerAdapter(Context context,ArrayList<Video> list) {
        this._Context = context;
        inflater = LayoutInflater.from(context);
        this._list = list;
    }

    @Override
    public int getCount() {
        // The page count is read from the shared list each time it is asked for, so changes to
        // that list only show after the adapter is notified.
        return _list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with a null parent means the item layout's root layout parameters are not
        // applied; the pager sizes the page itself.
        View itemView = inflater.inflate(R.layout.global_office_video_pager_adapter_item, null);
        final ImageView ImageView = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        final Video video = _list.get(position);
        UrlImageViewHelper.setUrlDrawable(ImageView, OneTouchHelper.decodeURL(video.thumbnail));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneTouchHelper.openVideoFromWeb(_Context, OneTouchHelper.decodeURL(video.video));
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
