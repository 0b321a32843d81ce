/*
 * Persists app state in the private SharedPreferences file ONETOUCH_DATA through static save, load
 * and clear methods, each opening the file from the given Context and touching one key. Most
 * writes use commit, which writes synchronously; the access-token methods use apply, which writes
 * in the background. Lists are stored as JSON strings built with org.json, while login detail and
 * approval objects go through JsonParser. Some keys are linked: saving login detail also records
 * the app version, and reading the access token checks a refresh time saved next to it.
 */
package com.belrovik.onetouch.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.LoginDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPManager {
	
	/**
	 * Name of the single preferences file every method here reads and writes; values stored under
	 * any other name are not seen by these methods.
	 */
	public static final String SP_NAME = "ONETOUCH_DATA";
	
	public static void saveLoginDetailVersion(Context context,String version){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("loginDetailVersion", version).commit();
	}
	
	public static String loadLoginDetailVersion(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// Returns "" when no version is stored, for example after clearLoginDetail.
		return sp.getString("loginDetailVersion","");
	}
	
	public static void clearLoginDetailVersion(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().remove("loginDetailVersion").commit();
	}
	public static void saveTokenExpiryTime(Context context, long tokenExpiryTime) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putLong("expiryTime", tokenExpiryTime).commit();
	}
	
	public static long loadTokenExpiryTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// 0 means no expiry time has been stored.
		return sp.getLong("expiryTime", 0);
	}
	
	public static void clearTokenExpiryTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().remove("expiryTime").commit();
	}

	
	public static void saveLanguageSetting(Context context, String lang){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("app_language", lang).commit();
		
	}
	
	public static String loadLanguageSetting(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// Unlike the other string getters this defaults to null rather than "", so callers must
		// handle null when no language was saved.
		return sp.getString("app_language",null);
	}
	
	public static void saveLoginDetail(Context context,String loginDetail){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("loginJson", loginDetail).commit();
		
		// Tags the stored JSON with the versionName of the app that wrote it. If the package
		// lookup throws, the JSON is still saved but loginDetailVersion keeps its previous value.
		try {
			String pkgName = context.getPackageName();
			PackageManager pkgmgr = context.getPackageManager();  
			PackageInfo packageInfo = pkgmgr.getPackageInfo(pkgName,0);
			saveLoginDetailVersion(context,packageInfo.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
	}
	
	public static LoginDetail loadLoginDetail(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		String loginJson = sp.getString("loginJson","");
		
		// An absent or empty entry yields null instead of a parsed object.
		if(loginJson != null && !loginJson.equals(""))
			return (LoginDetail) JsonParser.JsonToJavaBean(loginJson, new LoginDetail());
		else
			return null;
	}
	
	public static void clearLoginDetail(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().remove("loginJson").commit();
		// The version key is cleared together with the JSON so the two stay in step.
		clearLoginDetailVersion(context);
	}
	
	public static void saveProfileTypeExpand(Context context,String type,boolean isExpand){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putBoolean("expand_"+type, isExpand).commit();
		
	}
	
	public static boolean loadProfileTypeExpand(Context context,String type){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// Keyed per type as "expand_" plus type, so type "work" reads "expand_work"; a type never
		// saved reads as expanded (true).
		return sp.getBoolean("expand_"+type,true);
	}
	
	public static void saveEmail(Context context,String email){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("loginEmail", email).commit();
	}
	
	public static String loadEmail(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return sp.getString("loginEmail", "");
	}
	
	public static void savePassword(Context context ,String password){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("loginPassword", password).commit();
	}
	
	public static String loadPassword(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return sp.getString("loginPassword", "");
	}
	
	public static void saveRememberMe(Context context, boolean isRemember){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putBoolean("isRememberMe", isRemember).commit();
	}
	
	public static boolean loadRememberMe(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// Defaults to false when never saved.
		return sp.getBoolean("isRememberMe", false);
	}
	
	
	/**
	 * Adds obj to the stored recent-search list unless an entry with the same userId is already
	 * there, then sorts by name and writes the whole list back.
	 */
	public static void putRecentSearch_alphabet(Context context,Favourite obj){
		List<Favourite> recentSearchList = loadRecentSearch(context);
		//Check duplicate
		for(Favourite f : recentSearchList){
			if(obj.userId.equals(f.userId)){
				return;
			}
		}
		// Because Collections.sort is stable, inserting at index 0 first places the new entry
		// ahead of existing entries with an equal name.
		recentSearchList.add(0, obj);
		Collections.sort(recentSearchList, new FavouriteAlphabetComparator());
		
		saveRecentSearch(context,recentSearchList);
	}
	/**
	 * Replaces the stored list with a JSON array of objects holding seven fields each. org.json
	 * drops a key whose value is null, and loadRecentSearch reads missing keys as "", so null
	 * fields come back as empty strings. An entry whose serialization throws is skipped while the
	 * rest are still saved.
	 */
	public static void saveRecentSearch(Context context, List<Favourite> list){
		JSONArray _recentSearchJsonArray = new JSONArray();
		for(Favourite _obj : list){
			try {
				JSONObject _personObj = new JSONObject();
				_personObj.put("avatarId", _obj.avatarId);
				_personObj.put("companyName", _obj.companyName);
				_personObj.put("jobTitle", _obj.jobTitle);
				_personObj.put("name", _obj.name);
				_personObj.put("office", _obj.office);
				_personObj.put("userId", _obj.userId);
				_personObj.put("staffId",_obj.staffId);
				_recentSearchJsonArray.put(_personObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("recentSearch", _recentSearchJsonArray.toString()).commit();
	}
	
	public static void clearRecentSearch(Context context){
		// Stores an empty array "[]" instead of removing the key; loadRecentSearch parses that to
		// an empty list.
		JSONArray _recentSearchJsonArray = new JSONArray();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("recentSearch", _recentSearchJsonArray.toString()).commit();
	}
	
	public static List<Favourite> loadRecentSearch(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		String recentSearchJson = sp.getString("recentSearch", "");
		// No stored value gives a new empty list, which callers may modify and pass to
		// saveRecentSearch.
		if(recentSearchJson.equals("")){
			return new ArrayList<Favourite>();	
		}
			
		
		List<Favourite> recentList = new ArrayList<Favourite>();
			try {
				JSONArray _recentSearchJsonArray = new JSONArray(recentSearchJson);
				for(int i=0;i<_recentSearchJsonArray.length();i++){
					Favourite _obj = new Favourite();
					// optString returns "" for a missing field, so entries saved without some
					// field still load.
					_obj.avatarId = _recentSearchJsonArray.getJSONObject(i).optString("avatarId");
					_obj.companyName = _recentSearchJsonArray.getJSONObject(i).optString("companyName");
					_obj.jobTitle = _recentSearchJsonArray.getJSONObject(i).optString("jobTitle");
					_obj.name = _recentSearchJsonArray.getJSONObject(i).optString("name");
					_obj.office = _recentSearchJsonArray.getJSONObject(i).optString("office");	
					_obj.userId = _recentSearchJsonArray.getJSONObject(i).optString("userId");
					_obj.staffId = _recentSearchJsonArray.getJSONObject(i).optString("staffId");
					recentList.add(_obj);
				}
				return recentList;
			} catch (JSONException e) {
				e.printStackTrace();
				return new ArrayList<Favourite>();
			}			
	}
	
	public static List<String> loadStatusList(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		String statusJson = sp.getString("statusList", "");
	
		
		List<String> statusList = new ArrayList<String>();
			try {
				// Only a missing entry gets the five default statuses from string resources; an
				// explicitly saved empty list is stored as "[]" and loads back empty, not as the
				// defaults.
				if(!statusJson.isEmpty()){
					JSONArray _statusJsonArray = new JSONArray(statusJson);
					for(int i=0;i<_statusJsonArray.length();i++){
						statusList.add(_statusJsonArray.getString(i));
					}
				}else{
					statusList.add(context.getString(R.string.editstatus_status1));
					statusList.add(context.getString(R.string.editstatus_status2));
					statusList.add(context.getString(R.string.editstatus_status3));
					statusList.add(context.getString(R.string.editstatus_status4));
					statusList.add(context.getString(R.string.editstatus_status5));
				}
				return statusList;
			} catch (JSONException e) {
				e.printStackTrace();
				return new ArrayList<String>();
			}			
	}
	
	public static void saveStatusList(Context context, List<String> list){
		JSONArray _statusListJsonArray = new JSONArray();
		for(String s : list){
			_statusListJsonArray.put(s);
		}
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("statusList", _statusListJsonArray.toString()).commit();
	}
	
	/**
	 * Orders by name with String.compareTo, which is case-sensitive by UTF-16 code unit, so "Zoe"
	 * sorts before "adam".
	 */
	public static class FavouriteAlphabetComparator implements Comparator<Favourite> {
		@Override
		public int compare(Favourite o1, Favourite o2) {
			return (  o1.name ).compareTo( o2.name );
	    }
	}
	
	public static void saveEventName(Context context, String eventName){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("eventName", eventName).commit();
	}
	
	public static String loadEventName(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return sp.getString("eventName", "");
	}
	
	public static void saveForceUpdate(Context context, boolean isForceUpdate){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putBoolean("forceupdate", isForceUpdate).commit();
	}
	
	public static boolean getForceUpdate(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// Defaults to false when never saved.
		return sp.getBoolean("forceupdate",false);
	}
	
	public static void saveLandingPage(Context context, int index){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putInt("landingpage", index).commit();
	}
	
	public static int getLandingPage(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		int index = 0;
		// getInt throws ClassCastException when the key holds a value of another type; in that
		// case the key is overwritten with 0 and 0 is returned.
		try{
			index = sp.getInt("landingpage",0);
		}catch(Exception e){
			saveLandingPage(context,0);
		}
		return index;
	}
	
	public static void saveOneServiceOpenSorting(Context context, int sorting){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putInt("opensorting", sorting).commit();
	}
	
	public static int getOneServiceOpenSorting(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		int sorting = 0;
		// Same recovery as getLandingPage: a wrongly typed value is reset to 0.
		try{
			sorting = sp.getInt("opensorting",0);
		}catch(Exception e){
			saveOneServiceOpenSorting(context,0);
		}
		return sorting;
	}
	
	public static void saveOneServiceCompletedSorting(Context context, int sorting){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putInt("completedsorting", sorting).commit();
	}
	
	public static int getOneServiceCompletedSorting(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		int sorting = 0;
		// Same recovery as getLandingPage: a wrongly typed value is reset to 0.
		try{
			sorting = sp.getInt("completedsorting",0);
		}catch(Exception e){
			saveOneServiceCompletedSorting(context,0);
		}
		return sorting;
	}
	
	public static void saveFirstLoadApproval(Context context, Approval approval) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("firstapprovaldetail",JsonParser.ObjectToJson(approval)).commit();
	}
	
	public static Approval getFirstLoadApproval(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// An absent entry gives null, and so does any exception while reading or parsing,
		// including a non-string value stored under the key.
		try{
			String json = sp.getString("firstapprovaldetail","");
			if(json.isEmpty())
				return null;
			else
				return (Approval)JsonParser.JsonToJavaBean(json, new Approval());
		}catch(Exception e){
			return null;
		}
	}
	
	public static void setClaimAttachmentAlert(Context context,boolean claimAttachmentAlert){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putBoolean("claimattachmentalertshown", claimAttachmentAlert).commit();
	}
	
	public static boolean isClaimAttachmentAlert(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		
		// Defaults to false, so the flag reads as unset until setClaimAttachmentAlert stores true.
		return sp.getBoolean("claimattachmentalertshown",false);
	}
	
	/**
	 * Stores the token and a refresh time five minutes ahead, through two separate apply calls
	 * whose values are visible in memory at once and reach disk in the background. For example, if
	 * the clock reads T milliseconds, access_token_refresh_time becomes T + 300000.
	 */
	public static void setApprovalAccessToken(Context context, String accessToken) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		sp.edit().putString("access_token", accessToken).apply();

		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 5 mins to refresh token
		calendar.add(Calendar.MINUTE, 5);
		date = calendar.getTime();
		sp.edit().putLong("access_token_refresh_time", date.getTime()).apply();
	}

	/**
	 * Returns the stored token only while the current time is strictly before the saved refresh
	 * time. At or after it, the refresh time is removed and "" returned; since the time then reads
	 * as 0, later calls also return "" until setApprovalAccessToken runs again. With no refresh
	 * time saved, "" is returned.
	 */
	public static String getApprovalAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		String token = sp.getString("access_token", "");
		if( getSaveAccessTokenTime(context) != 0) {
			Date expiredDate = new Date(getSaveAccessTokenTime(context));
			Date currentDate = new Date(System.currentTimeMillis());
			if( currentDate.compareTo(expiredDate) < 0) {
				return token;
			}
			else {
				sp.edit().remove("access_token_refresh_time").apply();
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Millisecond timestamp written by setApprovalAccessToken, or 0 when absent, boxed into a
	 * Long.
	 */
	public static Long getSaveAccessTokenTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return  sp.getLong("access_token_refresh_time", 0);
	}
}
