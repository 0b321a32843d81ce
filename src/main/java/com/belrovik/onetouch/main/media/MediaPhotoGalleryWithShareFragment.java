/*
 * Turns the gallery's button into a share menu for the current photo, and opens the photos in
 * MediaActivity when the device is turned to landscape. The factories build one- or many-photo
 * arguments and may set a placeholder image or a user name that becomes the header. The button
 * shows on a page only once that page's URL has loaded: onLoaded records URLs in loadedUrls and
 * update_more_view checks them on page changes. Sharing and saving fetch the current URL again,
 * write it as a JPEG file and, for sharing, hand the file to a send chooser.
 */
package com.belrovik.onetouch.main.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Photo;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaPhotoGalleryWithShareFragment extends MediaPhotoGalleryFragment{
    /**
     * A listener of its own, apart from the base class field of the same name, created in
     * initView.
     */
    OrientationEventListener orientationEventListener;
    /**
     * Set true in each onResume and cleared when MediaActivity is launched, so at most one launch
     * happens per resume.
     */
    Boolean landing=false;
    /**
     * Cleared on launch and set again once the angle leaves the landscape bands, so a device held
     * in landscape does not launch repeatedly.
     */
    Boolean enableLand=true;
    String userName;
    // Addresses whose image has arrived, so a page selected again shows the button at once.
    Set<String> loadedUrls = new HashSet<>();

    /**
     * The single-photo factories differ only in whether they set userName and a placeholder; those
     * without userName leave the header hidden.
     */
    public static Fragment newInstance(String url,String title,String desc){
        final Photo photo = new Photo();
        photo.date_time="";
        photo.id="";
        photo.image=url;
        photo.content=desc;
        photo.title=title;

        List<Photo> list = new ArrayList<>();
        list.add(photo);
        return newInstance((ArrayList)list,0,0);
    }

    /**
     * The user name later becomes the header, since the list holds exactly one photo.
     */
    public static Fragment newInstance(String url,String title,String desc,String userName){
        final Photo photo = new Photo();
        photo.date_time="";
        photo.id="";
        photo.image=url;
        photo.content=desc;
        photo.title=title;
        photo.userName=userName;

        List<Photo> list = new ArrayList<>();
        list.add(photo);
        return newInstance((ArrayList)list,0,0);
    }

    /**
     * default_image becomes the fetch placeholder, which also stops the network error alert when
     * the fetch fails.
     */
    public static Fragment newInstance(String url,String title,String desc,int default_image){
        final Photo photo = new Photo();
        photo.date_time="";
        photo.id="";
        photo.image=url;
        photo.content=desc;
        photo.title=title;

        List<Photo> list = new ArrayList<>();
        list.add(photo);
        return newInstance((ArrayList)list,0,default_image);
    }

    public static Fragment newInstance(String url,String title,String desc,int default_image,String userName){
        final Photo photo = new Photo();
        photo.date_time="";
        photo.id="";
        photo.image=url;
        photo.content=desc;
        photo.title=title;
        photo.userName=userName;

        List<Photo> list = new ArrayList<>();
        list.add(photo);
        return newInstance((ArrayList)list,0,default_image);
    }

    /**
     * default_image is set on the instance, not in the arguments bundle.
     */
    public static Fragment newInstance(ArrayList<Photo> photoList,int startingIndex,int default_image){
        MediaPhotoGalleryWithShareFragment fragment = new MediaPhotoGalleryWithShareFragment();
        fragment.default_image=default_image;

        Bundle bundle = new Bundle();
        bundle.putSerializable("photoList", photoList);
        bundle.putInt("startingIndex", startingIndex);

        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * With isBitmap the path goes to photo.bitmap and is decoded from the file; otherwise it is
     * fetched as a URL. Neither sets a placeholder.
     */
    public static Fragment newInstance(String path,String title,String desc,boolean isBitmap){
        List<Photo> list = new ArrayList<>();
        if(isBitmap){
            final Photo photo = new Photo();
            photo.date_time="";
            photo.id="";
            photo.bitmap=path;
            photo.content=desc;
            photo.title=title;
            list.add(photo);
        }else {
            final Photo photo = new Photo();
            photo.date_time="";
            photo.id="";
            photo.image=path;
            photo.content=desc;
            photo.title=title;
            list.add(photo);
        }

        return newInstance((ArrayList)list,0,0);
    }

    @Override
    public void initView(){
        // The user name replaces the header only for a single photo with a non-empty name;
        // otherwise the header, and with it the page counter, is hidden.
        if(photoList!= null && photoList.size()==1 && photoList.get(0).userName != null
                && !photoList.get(0).userName.isEmpty())
            titleTV.setText(photoList.get(0).userName);
        else
            titleTV.setVisibility(View.GONE);

        // This initView replaces the base one, so the close action is never attached; setListener
        // gives the button its share action once an image loads.
        doneTV.setText(R.string.media_photo_gallery_with_share_fragment_btn_share);
        // The button is hidden at start, and on a page change until that page's bitmap has
        // arrived. onLoaded shows it once a bitmap arrives.
        update_more_view();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Runs alongside the base class page listener added earlier in onCreateView.
            @Override
            public void onPageSelected(int position) {
                update_more_view();
            }
        });

        // Created with each view and left off until the delayed runnable in onResume enables it.
        orientationEventListener = new OrientationEventListener( getActivity() ) {

            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    // Acts only when the system auto-rotate setting is 1; with rotation locked the
                    // gallery never switches.
                    if (getContext().getContentResolver() != null && Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        // Landscape means 86 to 95 or 266 to 275 degrees. Example: 90 launches if
                        // armed, while 120 only re-arms enableLand.
                        if((orientation>85 && orientation <=95) || (orientation>265 && orientation <=275)) {// landscape
                            if(landing && enableLand){
                                try {
                                    landing=false;
                                    enableLand=false;
                                    // The list goes through MediaActivity's static field rather
                                    // than the intent, and the index passed is the arguments'
                                    // starting index.
                                    Intent intent = new Intent(getActivity(),MediaActivity.class);
                                    intent.putExtra("startingIndex", getArguments().getInt("startingIndex",0));
                                    MediaActivity.photoList = (List)getArguments().getSerializable("photoList");
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    Log("onOrientationChanged e :" + e.toString());
                                }
                            }

                        }else {
                            enableLand=true;
                        }
                    }
                }catch (Exception e){
                    // Any failure while reading the setting is logged and the event dropped.
                    Log("onOrientationChanged e :" + e.toString());
                }

            }
        };




    }

    protected void setListener(){
        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_share_onClick();
            }
        });
    }

    protected void btn_share_onClick(){
        // The menu opens only when OneTouchHelper.checkPermission returns true.
        if(OneTouchHelper.checkPermission(getActivity())) {
            List<String> list = Arrays.asList(getResources().getStringArray(R.array.media_photo_gallery_with_share_fragment_more_option));
            CharSequence[] items = list.toArray(new String[list.size()]);
            new AlertDialog.Builder(getActivity())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Item 0 of the string array shares and item 1 saves; any other index
                            // does nothing, so the array order must match.
                            if (item == 0) {
                                share_image();
                            } else if (item == 1) {
                                download_image();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The chooser opens from the fetch callback after the file is written; if no bitmap arrives or
     * writing fails, nothing appears.
     */
    public void share_image(){
        store_image_to_local(new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String imagePath = "file://"+(String)object;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                try {
                    startActivity(Intent.createChooser(shareIntent,"Share Image"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void download_image(){
        // Saving stores the file with no follow-up; the media scan still runs.
        store_image_to_local(null);
    }

    protected void store_image_to_local(final OnStatusChangedListener onStatusChangedListener){
        // Reads the URL of the page that is current when the menu item is chosen.
        final String url = photoList.get(viewPager.getCurrentItem()).image;
        // Loads through the same helper that fills the pages, so an image already shown can come
        // from its cache.
        UrlImageViewHelper.loadUrlDrawable(getActivity(), url, new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap bitmap, String s, boolean b) {
                // A failed fetch brings no bitmap, and nothing is stored.
                if (bitmap == null)
                    return;
                File dir = new File(Constants.OneTouchFolder);
                // mkdir creates only the last folder, so the parent of OneTouchFolder must already
                // exist.
                if(!dir.exists())
                    dir.mkdir();
                // Named by the current time in milliseconds, so each save makes a new file.
                File file = new File(dir,System.currentTimeMillis()+".jpg");
                FileOutputStream fos;
                try {
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG quality.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // The path is passed to scan_media before the listener receives it.
                    OneTouchHelper.scan_media(getActivity(),file.getAbsolutePath());
                    if(onStatusChangedListener!= null)
                        onStatusChangedListener.OnSuccess(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void update_more_view(){
        // The current page's URL decides; for example, swiping to a page whose fetch is still
        // running hides the button until onLoaded adds its URL.
        doneTV.setVisibility(loadedUrls.contains(photoList.get(viewPager.getCurrentItem()).image) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaded(ImageView view, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        // The base handling closes the loading dialog and may show the error alert first.
        super.onLoaded(view,loadedBitmap,url,loadedFromCache);
        if(loadedBitmap != null){
            loadedUrls.add(url);
            doneTV.setVisibility(View.VISIBLE);
            // Runs on each successful load; setting the click listener again replaces the previous
            // one.
            setListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the landscape launch each time the fragment comes back, such as after
        // MediaActivity closes.
        landing=true;
        Handler handler = new Handler();
        // Sensing starts 1 s after resume if still resumed then, and onPause turns it off again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(orientationEventListener != null && isResumed())
                    orientationEventListener.enable();
            }
        },1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensing stops whenever the fragment is paused, such as while MediaActivity is in front.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }


}
