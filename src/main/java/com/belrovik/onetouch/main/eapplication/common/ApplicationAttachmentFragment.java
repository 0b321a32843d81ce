/*
 * A screen with no content of its own that, once its view is created, opens the camera or the
 * gallery through its ActivityFeedNewPostFragment parent. It turns each picked image into an
 * Attachment with a thumbnail. Settings arrive through newInstance as plain fields. Picked paths
 * in list_media are checked and handed one by one to the listener, after which the fragment closes
 * itself.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.utils.BitmapHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedNewPostFragment;

public class ApplicationAttachmentFragment extends ActivityFeedNewPostFragment {
    public enum MODE {
        CAMERA_PHOTO,
        GALLERY
    }

    MODE mode;

    /**
     * Values are set as fields on the new instance rather than put in a Bundle, and extra becomes
     * the parent's MAX_IMAGE_NUMBER.
     */
    public static Fragment newInstance(MODE mode, int extra, OnAttachmentAddededListener onAttachmentAddededListener) {
        ApplicationAttachmentFragment fragment = new ApplicationAttachmentFragment();
        fragment.mode = mode;
        fragment.MAX_IMAGE_NUMBER = extra;
        fragment.onAttachmentAddededListener = onAttachmentAddededListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_main_layout, null);
        // Capture or picking starts as soon as the view is created; the view itself is an empty
        // layout.
        init();
        return view;
    }

    private void init() {
        // With a null mode nothing is launched and the fragment stays empty.
        if (mode != null)
            if (mode == MODE.CAMERA_PHOTO)
                takePhoto();
            else if (mode == MODE.GALLERY)
                pick_image(true);
    }

    @Override
    protected void updateUploadLayout() {
        // Runs over every collected path, and a null path is skipped without any message.
        for (String path : list_media) {
            Attachment attachment = new Attachment();
            attachment.path = path;
            if (attachment.path != null) {
                // The extension check ignores case, so "IMG_1.JPG" passes, while any other ending,
                // such as ".pdf", gets an alert and no callback.
                if (attachment.path.toLowerCase().endsWith(".jpg") || attachment.path.toLowerCase().endsWith(".jpeg") || attachment.path.toLowerCase().endsWith(".png")) {
                    // The image is decoded downsampled and then cut to exactly maxWidth by
                    // maxHeight. The listener is called without a null check, so it must be set
                    // whenever an image path arrives.
                    attachment.thumbnail = ThumbnailUtils.extractThumbnail(BitmapHelper.decodeSampled(attachment.path, maxWidth, maxHeight), maxWidth, maxHeight);
                    onAttachmentAddededListener.OnAdded(attachment);
                } else {
                    alert(getString(R.string.file_not_supported));
                }
            }
        }
        // Closes the top fragment whether or not any attachment was accepted.
        FragmentHelper.closeTopFragment(getActivity());
    }


    OnAttachmentAddededListener onAttachmentAddededListener;

    public interface OnAttachmentAddededListener {
        public void OnAdded(Attachment item);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
