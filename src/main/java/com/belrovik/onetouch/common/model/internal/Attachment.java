/*
 * A locally stored attachment addressed by a device file path. Its name is the last path segment
 * and its icon is the thumbnail in memory. Both open methods show the path in the photo gallery
 * fragment with an extra true argument. getJsonObject describes it as an ADD entry, and
 * @JsonIgnore keeps the thumbnail out of Jackson output.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment extends _Attachment implements Serializable {

    public String path;
    @JsonIgnore
    public Bitmap thumbnail;

    @Override
    public String getName() {
        // For "/sdcard/a/pic.jpg" this yields "pic.jpg"; a path with no slash is returned whole,
        // and "/a/b/" gives "b" because split drops trailing empty strings.
        String[] tmp = path.split("/");
        return tmp[tmp.length-1];
    }

    @Override
    public void getIcon(Context context, OnIconLoadedListener onIconLoadedListener) {
        // The thumbnail is handed over at once and is null if none was set.
        onIconLoadedListener.OnLoaded(thumbnail);
    }

    @Override
    public void open(MainActivity mainActivity) {
        FragmentHelper.startChildFragment(mainActivity, MediaPhotoGalleryWithShareFragment.newInstance(path, "", "", true));
    }

    @Override
    public void openByApproval(MainActivity mainActivity) {
        FragmentHelper.startAttachmentChildFragment(mainActivity, MediaPhotoGalleryWithShareFragment.newInstance(path, "", "", true), false);
    }

    @Override
    public JSONObject getJsonObject(int seq) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bm != null) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // The extension is the text after the last dot, so "/x/pic.v2.jpeg" gives "jpeg", while
        // "/x.y/pic" gives "y/pic".
        String[] tmp = path.split("\\.");
        JSONObject param = new JSONObject();
        try {
            // Local files are always reported as ADD, whereas ApplicationAttachment sends UPDATE
            // or DELETE.
            param.put("file_action", "ADD");
            param.put("seq", ("" + seq));
            param.put("file_name", getName());
            param.put("ext", tmp[tmp.length - 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
