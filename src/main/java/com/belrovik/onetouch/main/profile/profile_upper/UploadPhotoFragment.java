/*
 * Shows a gallery of profile photos with an options menu, and opens MediaActivity when the device
 * is turned sideways. The static factories pack the photos into the argument Bundle under
 * "photoList" and "startingIndex". initView sets or hides the title, hides the options button and
 * builds the orientation listener. onLoaded rebuilds the option list each time an image loads and
 * shows the button; btn_share_onClick turns the tapped index into share, download or upload.
 * onResume arms one landscape launch and enables the listener after a delay, and onPause disables
 * it.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Photo;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.media.MediaActivity;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadPhotoFragment extends MediaPhotoGalleryWithShareFragment {

    //Record Opitions
    List<String> list_opitions = new ArrayList<>();

    /**
     * Wraps one Photo with empty id and date_time in a one-element list starting at index 0; with
     * no userName set, initView hides the title.
     */
    public static Fragment newInstance(String image, String title, String content) {
        Photo p = new Photo();
        p.date_time = "";
        p.id = "";
        p.image = image;
        p.content = content;
        p.title = title;
        ArrayList<Photo> newPhotoList = new ArrayList<Photo>();
        newPhotoList.add(p);
        return newInstance(newPhotoList, 0);
    }

    /**
     * Same as the three-argument factory but also sets userName, which becomes the title because
     * the list holds exactly one photo.
     */
    public static Fragment newInstance(String image, String title, String content, String userName) {
        Photo p = new Photo();
        p.date_time = "";
        p.id = "";
        p.image = image;
        p.content = content;
        p.title = title;
        p.userName = userName;
        ArrayList<Photo> newPhotoList = new ArrayList<Photo>();
        newPhotoList.add(p);
        return newInstance(newPhotoList, 0);
    }

    /**
     * Every factory ends here, so the arguments always hold "photoList" and "startingIndex", which
     * the landscape launch copies into the MediaActivity intent.
     */
    public static Fragment newInstance(ArrayList<Photo> photoList, int startingIndex) {
        Fragment mediaThumbnailGridWithShareFragment = new UploadPhotoFragment();
        ((UploadPhotoFragment) mediaThumbnailGridWithShareFragment).default_image = Constants.PROFILE_ICON_DEFAULT;
        Bundle args = new Bundle();
        args.putSerializable("photoList", photoList);
        args.putInt("startingIndex", startingIndex);
        mediaThumbnailGridWithShareFragment.setArguments(args);
        return mediaThumbnailGridWithShareFragment;
    }

    @Override
    public void initView() {
        // The title shows only for a one-photo list whose userName is non-null and non-empty; any
        // other case hides it.
        if (photoList != null && photoList.size() == 1 && photoList.get(0).userName != null && !photoList.get(0).userName.isEmpty())
            titleTV.setText(photoList.get(0).userName);
        else
            titleTV.setVisibility(View.GONE);

        doneTV.setText(R.string.media_photo_gallery_with_share_fragment_btn_share);
        // The options button stays hidden until the pager's image load (onLoaded) has built the
        // option list.
        doneTV.setVisibility(View.GONE);


        orientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {

                ContentResolver _contentResolver = getActivity().getContentResolver();

                // Acts only while the system auto-rotate setting reads 1; when the setting is
                // absent the default 0 applies and every callback does nothing.
                if (Settings.System.getInt(_contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    // Sideways means within about five degrees of 90 or 270: 90 and 270 fall
                    // inside, while 85 and 100 do not.
                    if ((orientation > 85 && orientation <= 95) || (orientation > 265 && orientation <= 275)) {
                        // After a launch both flags are false. Turning back to upright re-arms
                        // enableLand, but landing stays false until the next onResume, so only one
                        // launch happens per resume.
                        if (landing && enableLand) {
                            try {
                                landing = false;
                                enableLand = false;
                                Intent intent = new Intent(getActivity(), MediaActivity.class);
                                // Passes the fragment's own arguments on, with the starting index
                                // defaulting to 0 if the key is missing.
                                intent.putExtra("photoList", getArguments().getSerializable("photoList"));
                                intent.putExtra("startingIndex", getArguments().getInt("startingIndex", 0));
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Any reading outside the sideways bands re-arms enableLand, so the device
                        // must leave landscape before another launch can count.
                        enableLand = true;
                    }
                }

            }
        };

    }

    @Override
    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        super.onLoaded(imageView, loadedBitmap, url, loadedFromCache);
        // A photo that arrives after the screen was left has no options to build.
        if (!isAdded())
            return;
        doneTV.setVisibility(View.VISIBLE);
        // Share and download options are added only when the bitmap loaded. Upload is always
        // added last, so a list of size 1 means "upload only". A later load builds it anew.
        list_opitions.clear();
        if (loadedBitmap != null)
            list_opitions.addAll(Arrays.asList(getResources().getStringArray(R.array.media_photo_gallery_with_share_fragment_more_option)));
        list_opitions.add("Upload Profile Photo");
        setListener();
    }

    @Override
    protected void btn_share_onClick() {
        // The dialog opens only when OneTouchHelper.checkPermission returns true; otherwise the
        // tap does nothing.
        if (OneTouchHelper.checkPermission(getActivity())) {
            CharSequence[] opitions = list_opitions.toArray(new String[list_opitions.size()]);
            new AlertDialog.Builder(getActivity()).setItems(opitions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A one-item list means the bitmap failed to load and only the upload entry
                    // exists, so any tap opens the media chooser.
                    if (list_opitions.size() == 1) {
                        showChooseMediaDialog();
                    } else {
                        // This mapping expects the string array to contribute exactly two entries,
                        // so the upload entry lands at index 2.
                        if (which == 0) {
                            share_image();
                        } else if (which == 1) {
                            download_image();
                        } else if (which == 2) {
                            showChooseMediaDialog();
                        }
                    }

                }
            }).create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows one landscape launch per resume. The listener starts after a 1000 ms delay, so
        // the orientation at resume does not launch at once, and only if still resumed then.
        landing = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (orientationEventListener != null && isResumed())
                    orientationEventListener.enable();

            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops orientation callbacks while paused; a delayed enable still pending from onResume
        // also checks isResumed before it runs.
        if (orientationEventListener != null)
            orientationEventListener.disable();
    }

    /**
     * landing is set by onResume and cleared by a launch; enableLand is cleared by a launch and
     * set again whenever the orientation leaves the sideways bands.
     */
    Boolean landing = false;
    Boolean enableLand = true;
    /**
     * Created in initView, enabled one second after each resume and disabled on pause.
     */
    OrientationEventListener orientationEventListener = null;

}
