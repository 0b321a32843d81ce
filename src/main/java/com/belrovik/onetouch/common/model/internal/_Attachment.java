/*
 * Defines what any attachment must provide: an icon, a name, two ways to open it, and a JSON form.
 * The icon is handed back through an OnIconLoadedListener callback instead of being returned.
 * getJson turns an attachment list into a JSONArray, keeping list order and passing each item its
 * position.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrovik.onetouch.main.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class _Attachment{
	public abstract void getIcon(Context ctx, OnIconLoadedListener onIconLoadedListener);
	public abstract String getName();
	public abstract void open(MainActivity mainActivity);
	public abstract void openByApproval(MainActivity mainActivity);
	/**
	 * Receives the position from getJson and builds this attachment's JSON object.
	 */
	public abstract JSONObject getJsonObject(int i);


	/**
	 * An empty list gives an empty array; three attachments produce objects numbered 1, 2 and 3.
	 */
	public static JSONArray getJson(List<_Attachment> attachments) {
		JSONArray json = new JSONArray();
		// attachments are numbered from 1
		for (int i = 0; i < attachments.size(); i++)
			json.put(attachments.get(i).getJsonObject(i+1));

		return json;
	}

	public interface OnIconLoadedListener{
		void OnLoaded(Bitmap bitmap);
	}
}
