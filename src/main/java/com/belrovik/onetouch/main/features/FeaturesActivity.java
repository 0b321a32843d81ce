/*
 * Reads the session token and image file names from the starting intent, then shows one downloaded
 * image per name in a ViewPager under a title, and the close button finishes the activity. The
 * token and the list are read once in onCreate and kept in fields that the pager adapter reads
 * whenever it builds a page.
 */
package com.belrovik.onetouch.main.features;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.GALogger;

import java.util.ArrayList;
import java.util.List;

/**
 * What's new after an update. MainActivity starts it with the newest announcement's title
 * ("version"), its image file names ("images") and the session token ("token"); the images are
 * paged one by one and the close button ends the screen.
 */
public class FeaturesActivity extends _AbstractActivity {

    TextView tv_title;
    ViewPager vp_images;
    TextView tv_close;

    String token;
    List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_activity);
        GALogger.logScreenName(this, "Features_New");

        token = getIntent().getStringExtra("token");
        images = getIntent().getStringArrayListExtra("images");
        // A missing images extra becomes an empty list, so getCount returns 0 and the pager shows
        // no pages instead of failing on null.
        if (images == null) {
            images = new ArrayList<>();
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        vp_images = (ViewPager) findViewById(R.id.vp_images);
        tv_close = (TextView) findViewById(R.id.tv_close);

        tv_title.setText(getIntent().getStringExtra("version"));
        // The adapter is set only after images has been assigned, because getCount and
        // instantiateItem both read that field.
        vp_images.setAdapter(new ImageAdapter());
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(FeaturesActivity.this).inflate(R.layout.features_activity_item, container, false);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            // The URL comes from APIService.getFileUrl with the token and the file name at this
            // position, and UrlImageViewHelper loads the image from it into the page's ImageView.
            UrlImageViewHelper.setUrlDrawable(iv_image, APIService.getFileUrl(token, images.get(position)));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is keyed by its own view, so the object here is the view instantiateItem
            // returned, and isViewFromObject matches on that identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
