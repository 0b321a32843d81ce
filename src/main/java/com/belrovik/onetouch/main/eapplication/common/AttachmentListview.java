/*
 * Shows an application's attachments as list rows and opens the one that is tapped. setList copies
 * the attachments and installs a fresh adapter. Each row's click builds a download URL from
 * APIService using the MainActivity token, then passes it to downloadAndOpenDocuments. Images open
 * by URL in a gallery fragment, while other types are downloaded to a file behind a loading dialog
 * and then handed to OneTouchHelper to open. The context must be an Activity, and for taps it must
 * also be MainActivity and FragmentActivity, since both are cast from getContext().
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ExpandableHeightListView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentListview extends ExpandableHeightListView {

    /**
     * Cast from the constructor context and used for the storage-permission check before a
     * download.
     */
    Activity activity;

    public AttachmentListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity)context;
    }

    public AttachmentListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity)context;
    }

    public AttachmentListview(Context context) {
        super(context);
        activity = (Activity)context;
    }

    List<ApplicationAttachment> _list = new ArrayList<ApplicationAttachment>();

    /**
     * Replaces the contents and sets a new adapter on every call, so the whole list is redrawn.
     */
    public void setList(List<ApplicationAttachment> list){
        _list.clear();
        _list.addAll(list);
        setAdapter(new AttachmentAdapter());
    }

    class AttachmentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return _list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ApplicationAttachment item = _list.get(position);

            // A row is inflated fresh for every position, so each click listener captures only its
            // own item.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.approval_detail_lv_attachment_item, null);

            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

            tv_name.setText(item.file_name);
            // The icon is loaded from the URL in item.icon, with no placeholder drawable given.
            UrlImageViewHelper.setUrlDrawable(iv_icon, item.icon);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL combines the session token, the file name and both storage addresses
                    // of the attachment.
                    String imageUrl = APIService.getDownloadAttachment(((MainActivity)getContext()).getToken(), item.file_name,item.dms_address, item.filestore_address);
                    downloadAndOpenDocuments(imageUrl,item.file_name, item.ext, activity);
                }
            });
            return view;
        }
    }



    private void downloadAndOpenDocuments(final String documentUrl, String fileName, final String ext, Activity activity) {
        // Without an extension the file type can't be decided, so nothing opens.
        if(ext==null)
            return;
        // The check ignores case. jpeg, jpg and png go to the gallery fragment, and every other
        // extension takes the download path.
        if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg")) {
            Fragment fragment = MediaPhotoGalleryWithShareFragment.newInstance(documentUrl,"","");
            FragmentHelper.startChildFragment((FragmentActivity)getContext(),fragment);
        } else {
            // When this check returns false, the method does nothing more.
            if (OneTouchHelper.checkStoragePermission(activity)) {
                OneTouchHelper.downloadDocuments(documentUrl, fileName, new APIService.DownloadFileCallback() {
                    @Override
                    public void onStart() {
                        LoadingDialog.show(getContext());
                    }

                    @Override
                    public void onError() {
                        // On failure a network-error alert is shown and the loading dialog opened
                        // in onStart is closed, so it never stays on screen.
                        AppHelper.alert(getContext(), getContext().getString(R.string.network_error));
                        LoadingDialog.close();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The loader closes before the file opens, so the viewer is not covered by
                        // it.
                        LoadingDialog.close();
                        OneTouchHelper.openDocuments(getContext(), file, ext);
                    }
                });
            }
        }
    }
}
