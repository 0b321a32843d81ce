/*
 * Shows the photos in a swipeable full-screen pager inside its own activity, and closes it when
 * the device turns back to upright portrait. onCreate takes the list from the "photoList" extra,
 * or else from the static photoList field a caller fills before starting it, and finishes at once
 * if neither gives a list. The inner adapter builds each page from a local image file or by
 * fetching the photo's URL, and onLoaded receives each fetch result. For 1.5 s after creation back
 * is ignored and orientation sensing stays off; after that, onResume and onPause switch sensing on
 * and off.
 */
package com.belrovik.onetouch.main.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.model.internal.Photo;
import com.belrovik.onetouch.common.utils.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends _AbstractActivity implements  UrlImageViewCallback{

    PhotoGalleryAdapter adapter;
    /**
     * Static, so a caller can hand over the list before starting the activity without putting it
     * in the intent; the value outlives any one instance.
     */
    public static List<Photo> photoList;
    protected ViewPager viewPager;
    /**
     * Placeholder drawable resource for each URL fetch; 0 means none, and it also decides in
     * onLoaded whether a failed fetch raises an alert.
     */
    public int default_image = 0;
    /**
     * Stays false for the first 1.5 s after onCreate; until then onBackPressed drops back presses
     * and onResume does not start orientation sensing.
     */
    private Boolean enableBack=false;
    OrientationEventListener orientationEventListener = null;
    /**
     * True only between onResume and onPause, so the delayed runnable enables sensing only while
     * the activity is in front.
     */
    private boolean resumed = false;

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("@@@@@@@@@", "onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_photo_gallery_no_title_fragment);

        // Any exception while reading the extra is swallowed, leaving photoList at whatever the
        // static field already held.
        try {
            if(getIntent().getExtras().getSerializable("photoList")!=null)
                photoList = (ArrayList)getIntent().getExtras().getSerializable("photoList");
        }catch (Exception e){

        }
        if (photoList == null) {
            finish();
            return;
        }

        viewPager = (ViewPager)findViewById(R.id.media_photo_gallery_viewpager);
        adapter = new PhotoGalleryAdapter(this,photoList);
        viewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so up to seven pages may be
        // built and start loading together.
        viewPager.setOffscreenPageLimit(3);
        // Opens on the "startingIndex" extra, or page 0 when it is missing.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("startingIndex",0));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        initView();


        orientationEventListener = new OrientationEventListener( this ) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Angles 0 to 30 and above 330 count as upright portrait; the -1 reported when the
                // device lies flat fails the first test and is ignored. Example: 345 closes the
                // gallery, 60 does not.
                if (orientation >= 0 && orientation <= 30 || orientation > 330 ) {// portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                }
            }
        };

        // After 1500 ms back is allowed, and sensing starts only if the activity is resumed by
        // then; otherwise onResume starts it later, since enableBack is now true.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                enableBack= true;
                    if (resumed)
                        orientationEventListener.enable();
            }
        }, 1500);
    }

    public void initView(){

    }

    private class PhotoGalleryAdapter extends PagerAdapter{

        LayoutInflater inflater;
        List<Photo> photoList;
        public PhotoGalleryAdapter(Context context,List<Photo> photoList){
            inflater = LayoutInflater.from(context);
            this.photoList = photoList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Photo photo = photoList.get(position);
            View view = inflater.inflate(R.layout.media_photo_gallery_item, null);
            ImageView image = (ImageView)view.findViewById(R.id.media_photo_gallery_item_image);
            LinearLayout titleLayout = (LinearLayout)view.findViewById(R.id.media_photo_gallery_item_title_layout);
            TextView titleText = (TextView)view.findViewById(R.id.media_photo_gallery_item_title);

            // A non-empty bitmap string is read as a file path and decoded down to about the
            // screen's pixel size; otherwise the photo's image URL is fetched.
            if(photo.bitmap != null && !photo.bitmap.isEmpty()) {
                image.setImageBitmap(BitmapHelper.decodeSampled(photo.bitmap, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
            }else {
                showLoadingDialog();
                // The callback is this activity, so onLoaded closes the loading dialog that this
                // page opened.
                UrlImageViewHelper.setUrlDrawable(image, photo.image, default_image, 0 , MediaActivity.this);
            }

            if(photo.title!=null && photo.title.length() > 0 ){
                titleText.setText(photo.title);
                titleLayout.setVisibility(View.VISIBLE);
            }else {
                // A null or empty title hides the page's whole title bar.
                titleLayout.setVisibility(View.GONE);
            }
            // The view was inflated without a parent, so its full size is given here as it is
            // added.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }
    }

    @Override
    public void onLoaded(ImageView view, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        closeLoadingDialog();
        // A null bitmap raises the network error alert only when no placeholder image was set.
        if(loadedBitmap == null && default_image==0)
            alert(getString(R.string.network_error));
    }
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Sensing waits for the 1.5 s delay, and the listener is still null if onCreate finished
        // early.
        if (enableBack && orientationEventListener != null) {
            orientationEventListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        if(enableBack)
            super.onBackPressed();
    }
}
