/*
 * A server-side attachment that is found by its file names and its dms and filestore addresses.
 * open and openByApproval turn these fields into a download URL with the session token. They show
 * jpeg, png and jpg files in the photo gallery fragment. Other types are downloaded first and then
 * opened with OneTouchHelper.openDocuments. getJsonObject writes the file as UPDATE, or as DELETE
 * once isDeleted is set true.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAttachment extends Attachment {
    public String dms_address;
    public String filestore_address;
    public String seq;
    public String file_id;
    public String file_name;
    public String content_type;
    public String icon;
    public String ext;
    public String temp_file_name;
	//  action
	public boolean isDeleted = false;

	/**
	 * Uses file_name alone, so unlike the parent it does not rely on path being set.
	 */
	@Override
	public String getName() {
		return file_name;
	}

    /**
     * Loads the icon URL as a drawable with no target view and passes the bitmap from the callback
     * on to the listener.
     */
    @Override
    public void getIcon(Context context, final OnIconLoadedListener onIconLoadedListener) {
        UrlImageViewHelper.loadUrlDrawable(context, icon, new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                onIconLoadedListener.OnLoaded(loadedBitmap);
            }
        });
    }

    @Override
    public void open(final MainActivity mainActivity) {
        // Unconfirmed uploads are fetched by their temp file name
        String file_name = this.file_name;
        // For example, file_name "report.pdf" with temp_file_name "tmp01" requests "tmp01", while
        // an empty temp name leaves "report.pdf".
        if (!AppHelper.isStringEmpty(temp_file_name)) {
            file_name = temp_file_name;
        }
        final String download_url = APIService.getDownloadAttachment(mainActivity.getToken(),file_name, dms_address, filestore_address);
        final String fileExtenstion = ext;
        // ext must not be null because it is compared directly; case is ignored, so "PNG" or "Jpg"
        // also go to the gallery.
        if (fileExtenstion.equalsIgnoreCase("jpeg") || fileExtenstion.equalsIgnoreCase("png") || fileExtenstion.equalsIgnoreCase("jpg")) {
            // Images are shown straight from the URL rather than downloaded first.
            FragmentHelper.startChildFragment(mainActivity, MediaPhotoGalleryWithShareFragment.newInstance(download_url, "", ""));
        } else {
            // If the permission check fails, this method neither downloads nor opens anything.
            if (OneTouchHelper.checkStoragePermission(mainActivity)) {
                // The saved file takes the permanent file_name, not the temp name used in the URL,
                // because this.file_name skips the local variable.
                OneTouchHelper.downloadDocuments(download_url, this.file_name, new APIService.DownloadFileCallback() {
                    @Override
                    public void onStart() {
                        LoadingDialog.show(mainActivity);
                    }

                    @Override
                    public void onError() {
                        AppHelper.alert(mainActivity, mainActivity.getString(R.string.network_error));
                        LoadingDialog.close();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The dialog shown in onStart is closed before the file is opened with the
                        // extension captured earlier.
                        LoadingDialog.close();
                        OneTouchHelper.openDocuments(mainActivity, file, fileExtenstion);
                    }
                });
            }
        }

    }

    /**
     * Same flow as open, except that images go through startAttachmentChildFragment with false;
     * the document branch is identical.
     */
    @Override
    public void openByApproval(final MainActivity mainActivity) {
        // Unconfirmed uploads are fetched by their temp file name
        String file_name = this.file_name;
        if (!AppHelper.isStringEmpty(temp_file_name)) {
            file_name = temp_file_name;
        }
        final String download_url = APIService.getDownloadAttachment(mainActivity.getToken(), file_name, dms_address, filestore_address);

        final String fileExtenstion = ext;
        if (fileExtenstion.equalsIgnoreCase("jpeg") || fileExtenstion.equalsIgnoreCase("png") || fileExtenstion.equalsIgnoreCase("jpg")) {
            FragmentHelper.startAttachmentChildFragment(mainActivity, MediaPhotoGalleryWithShareFragment.newInstance(download_url, "", ""), false);
        } else {
            if (OneTouchHelper.checkStoragePermission(mainActivity)) {
                OneTouchHelper.downloadDocuments(download_url, this.file_name, new APIService.DownloadFileCallback() {
                    @Override
                    public void onStart() {
                        LoadingDialog.show(mainActivity);
                    }

                    @Override
                    public void onError() {
                        AppHelper.alert(mainActivity, mainActivity.getString(R.string.network_error));
                        LoadingDialog.close();
                    }

                    @Override
                    public void onSuccess(File file) {
                        LoadingDialog.close();
                        OneTouchHelper.openDocuments(mainActivity, file, fileExtenstion);
                    }
                });
            }
        }

    }

    @Override
    public JSONObject getJsonObject(int seq) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("file_action", (isDeleted ? "DELETE" : "UPDATE"));
            // The seq argument is written as text, not the seq field, so 3 becomes "3".
            obj.put("seq", (seq+""));
            obj.put("file_id", file_id);
            // Null fields are dropped from the object, since org.json removes a key that is put
            // with a null value.
            obj.put("temp_file_name", temp_file_name);
            obj.put("file_name", file_name);
            obj.put("content_type", content_type);
            obj.put("ext", ext);
            obj.put("icon", icon);
            obj.put("dms_address", dms_address);
            obj.put("filestore_address", filestore_address);
        } catch (JSONException e) {
            // A JSONException is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sets seven fields in one call, with ext and icon as the first parameters; seq,
     * temp_file_name and isDeleted keep their values.
     */
    public void setQuote(String ext, String icon, String file_id, String file_name, String content_type, String dms_address, String filestore_address) {
        this.ext = ext;
        this.icon = icon;
        this.file_id = file_id;
        this.file_name = file_name;
        this.content_type = content_type;
        this.dms_address = dms_address;
        this.filestore_address = filestore_address;
    }
}
