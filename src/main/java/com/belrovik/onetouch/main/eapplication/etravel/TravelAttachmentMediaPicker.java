/*
 * Runs a travel-attachment image picker that has no layout of its own. On creation it sets the
 * resize limits and, if the permission check passes, offers a choice between the gallery and the
 * camera. For camera shots it prepares a file whose content URI the camera app writes to.
 * updateUploadLayout walks list_media and turns each JPEG or PNG path into an Attachment with a
 * thumbnail, which it hands to the listener. Other extensions raise a not-supported alert. A
 * listener must be set before any media arrive, because it is called with no null check.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.utils.BitmapHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GenericFileProvider;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedNewPostFragment;

import java.io.File;

public class TravelAttachmentMediaPicker extends ActivityFeedNewPostFragment {
    public interface OnStatusChangeListener {
        void onSave(Attachment attachment);
    }

    /**
     * Set through newInstance, and it receives one onSave call for each accepted image path.
     */
    OnStatusChangeListener _OnStatusChangeListener;

    public static Fragment newInstance(OnStatusChangeListener onStatusChangeListener, int limit){
        TravelAttachmentMediaPicker travelAttachmentMediaPicker = new TravelAttachmentMediaPicker();
        travelAttachmentMediaPicker.setOnStatusChangeListener(onStatusChangeListener);
        // The limit goes into the inherited MAX_IMAGE_NUMBER field, and the arguments carry an
        // empty autoTag string.
        travelAttachmentMediaPicker.MAX_IMAGE_NUMBER = limit;
        Bundle bundle = new Bundle();
        bundle.putString("autoTag", "");
        travelAttachmentMediaPicker.setArguments(bundle);
        return travelAttachmentMediaPicker;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        _OnStatusChangeListener = onStatusChangeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set after super.onCreate and before the dialog opens, so the thumbnail sizing
        // in updateUploadLayout uses 800 by 800.
        this.maxWidth = 800;
        this.maxHeight = 800;
        this.photoQuality = 80;
        // The dialog opens from onCreate because onCreateView returns no view, so there is no
        // screen to open it from.
        showMediaDialog();
    }

    @Override
    protected void updateUploadLayout()
    {
        // Null paths are skipped without a message, and each unsupported path gets its own alert,
        // so three unsupported files show three alerts.
        for (String p : list_media) {

            Attachment vo = new Attachment();
            vo.path = p;

            if(vo.path != null) {
                // The extension check ignores case, so "IMG.JPG" passes while ".gif" fails.
                if (!vo.path.toLowerCase().endsWith(".jpg") && !vo.path.toLowerCase().endsWith(".jpeg") && !vo.path.toLowerCase().endsWith(".png")) {
                    alert(getString(R.string.file_not_supported));
                } else {
                    vo.thumbnail = BitmapHelper.decodeSampled(vo.path, maxWidth, maxHeight);
                    // ThumbnailUtils.extractThumbnail scales and center-crops the sampled bitmap
                    // to exactly maxWidth by maxHeight, so every thumbnail is 800 by 800.
                    vo.thumbnail = ThumbnailUtils.extractThumbnail(vo.thumbnail, maxWidth, maxHeight);
                    _OnStatusChangeListener.onSave(vo);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    protected void alertFileNotSupportMsg(){
        FragmentHelper.closeTopFragment(getActivity());
    }

    @Override
    public void showMediaDialog() {
        // When the permission check fails, no dialog is shown and nothing else happens.
        boolean permission_ok = OneTouchHelper.checkPermission(getActivity());
        if (permission_ok) {
            new AlertDialog.Builder(getActivity()).setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    pick_image(true);
                }
            }).setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera path runs only when some app can handle ACTION_IMAGE_CAPTURE;
                    // otherwise the tap does nothing.
                    if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File folder = new File(Constants.OneTouchFolder);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // The file name is the current time in milliseconds plus ".jpg", inside
                        // the folder created just above.
                        mediaFile = new File(folder, System.currentTimeMillis() + ".jpg");
                        if (mediaFile != null) {
                            // EXTRA_OUTPUT tells the camera app to write the full-size photo into
                            // mediaFile, through a content URI whose authority is the package name
                            // plus ".provider".
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    GenericFileProvider.getUriForFile(getContext(),getActivity().getApplicationContext()
                                            .getPackageName() + ".provider",mediaFile));
                            // The photo result comes back to onActivityResult under request code
                            // 2367.
                            startActivityForResult(takePictureIntent, 2367);
                        }
                    }
                }
            }).show();
        }
    }

    @Override
    protected int getSectionForUpdateUI(){
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage(){
        return true;
    }
}
