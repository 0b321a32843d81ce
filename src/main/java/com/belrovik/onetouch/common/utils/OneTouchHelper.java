/*
 * Static helpers used across the app, grouped around app-update checks, launching other apps and
 * documents through intents, runtime permission requests, string, date and size formatting, file
 * downloads and a few network lookups. The update path runs from checkUpdate, which compares the
 * installed version with the server settings and shows a forced or optional dialog, to do_update
 * and check_contain_google_play, which fetch the primary store link and pick it or the fallback
 * link before opening it in a browser. Most asynchronous helpers report through
 * OnStatusChangedListener.OnSuccess, and many failures come back there as fallback values such as
 * 0, 8.0, link2 or an empty string rather than through a separate error callback. The two
 * SimpleDateFormat fields are shared static instances that every caller reuses.
 */
package com.belrovik.onetouch.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTimezoneListResponse;
import com.belrovik.onetouch.common.model.internal.Timezone;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated here; all Android work takes a Context or
 * Activity from the caller.
 */
public class OneTouchHelper {

    /**
     * Shows the library's error dialog, when it has one, for any non-success status, using the status as the request
     * code as well.
     */
    public static boolean checkForGooglePlayAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            android.app.Dialog errorDialog = googleApiAvailability.getErrorDialog(activity, status,
                    status);
            if (errorDialog != null) errorDialog.show();
            // Returns false for any non-success status, whether or not the library supplied a
            // dialog to show.
            return false;
        }
        return true;
    }

    /**
     * Android package names in the form that getLaunchIntentForPackage and getPackageInfo expect.
     */
    public static final String PACKAGENAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";
    public static final String PACKAGENAME_QQ = "com.tencent.mobileqq";

    /**
     * SimpleDateFormat keeps mutable parsing state, so these shared instances should not be used
     * by two threads at the same time.
     */
    public static final SimpleDateFormat sdfFull = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat sdfFullDisplay = new SimpleDateFormat(
            "dd/MMM/yyyy h:mma", Locale.ENGLISH);

    /**
     * Case-insensitive prefix match on the whole target or on any word after a space, e.g. target
     * "Project Alpha" matches source "alp" through " alp" but not "pha"; a source that trims to
     * empty always matches because every string starts with "".
     */
    public static boolean matchString(String target, String source) {
        if (target.toLowerCase(Locale.ENGLISH).startsWith(source.toLowerCase(Locale.ENGLISH).trim()) ||
                target.toLowerCase(Locale.ENGLISH).contains(" " + source.toLowerCase(Locale.ENGLISH).trim()))
            return true;
        return false;
    }

    /**
     * Keeps only ASCII letters, digits and whitespace, so "re-run (v2)!" becomes "rerun v2" and
     * accented letters are dropped too.
     */
    public static String removeSpecialChar(String name) {
        return name.replaceAll("[^a-zA-Z0-9\\s]", "");
    }

    /**
     * Runs the three-argument checkUpdate against the global Constants.APP_SETTING, which must
     * already be loaded, and forwards its 0, 1 or 2 result; any update dialog is shown as a side
     * effect before or while the listener fires.
     */
    public static void getversion(final _AbstractActivity activity, final OnStatusChangedListener listener) {
        OneTouchHelper.checkUpdate(activity, Constants.APP_SETTING, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object obj) {
            	int hasNewVersion = (Integer)obj;
                listener.OnSuccess(hasNewVersion);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    public static void checkUpdate(final _AbstractActivity activity) {
        // Only the "no update" case (0) needs a message here, because results 1 and 2 have already
        // put up their own dialog.
        OneTouchHelper.getversion(activity, new OnStatusChangedListener() {
            @Override
           	public void OnSuccess(Object obj) {
            	int hasNewVersion = (Integer)obj;
                if (hasNewVersion == 0) {
                    activity.alert(activity.getString(R.string.forceupdate_alert_no_update));
                }
            }
        });
    }

    /**
     * The hard version is checked first so a forced update wins over an optional one; for example
     * installed 1.2.0 with hardVersion 1.1.0 and version 1.3.0 fails the first test and passes the
     * second, giving the soft dialog. Result 2 is reported at once while the forced dialog is
     * still showing, while 1 is reported only after the user taps cancel on the soft dialog, and
     * tapping update there never calls the listener.
     */
    public static void checkUpdate(final Context context, final GetSettingResponse appSettings, final OnStatusChangedListener listener) {
        if (haveUpdate(context, appSettings.version.android.hardVersion)) {
            showForceUpdateDialog(context, appSettings);
            listener.OnSuccess(2);
        } else if (haveUpdate(context, appSettings.version.android.version)) {
            showSoftUpdateDialog(context, appSettings, new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object obj) {
                    listener.OnSuccess(1);
                }
            });
        } else {
            listener.OnSuccess(0);
        }
    }

    /**
     * Not cancelable and with only a confirm button, so the user cannot leave this dialog without
     * starting do_update; the message shows the regular version, not hardVersion.
     */
    private static void showForceUpdateDialog(final Context context, GetSettingResponse appSettings) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(String.format(context.getString(R.string.forceupdate_alert_force), appSettings.version.android.version))
                .setPositiveButton(context.getString(R.string.forceupdate_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OneTouchHelper.do_update(context);
                    }
                })
                .create().show();
    }

    /**
     * Also not cancelable, so the user must pick update or cancel; only the cancel button reaches
     * the caller's listener.
     */
    private static void showSoftUpdateDialog(final Context context, GetSettingResponse appSettings,
                                             final OnStatusChangedListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(String.format(context.getString(R.string.forceupdate_alert_notforce), appSettings.version.android.version))
                .setPositiveButton(context.getString(R.string.forceupdate_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OneTouchHelper.do_update(context);
                            }
                        })
                .setNegativeButton(context.getString(R.string.forceupdate_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value passed is null because checkUpdate ignores it and reports 1 on
                        // its own.
                        listener.OnSuccess(null);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * True only when the given version is strictly greater than the installed versionName by
     * Version.compareTo; a null version, an unknown package name, or an IllegalArgumentException
     * while building or comparing the versions all give false, so an unparsable server value never
     * triggers an update dialog.
     */
    public static boolean haveUpdate(Context context, String version) {
        if (version == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (new Version(version).compareTo(new Version(packageInfo.versionName)) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves which store link to use asynchronously, then hands it to toExternalWeb so a link
     * without a scheme still opens.
     */
    private static void do_update(final Context context) {
        check_ot_update_link(context, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object obj) {
	            String url = (String) obj;
                OneTouchHelper.toExternalWeb(context, url);
            }
        });
    }

    public static void check_ot_update_link(Context context, OnStatusChangedListener
            onStatusChangedListener) {
        // Reads the links from the global Constants.APP_SETTING, not from the settings object the
        // dialogs were built from.
        String link = Constants.APP_SETTING.version.android.link;
        String link2 = Constants.APP_SETTING.version.android.link2;
        check_contain_google_play(context, link, link2, onStatusChangedListener);
    }

    /**
     * Downloads the page at link and picks link only when its body contains "google play"
     * (lowercased) and Play services report SUCCESS for the Activity behind context; otherwise,
     * and on any Volley error, link2 is chosen. The loading dialog is opened after the request is
     * queued and closed in both the success and error callbacks.
     */
    public static void check_contain_google_play(final Context context, final String link, final String link2,
                                                 final OnStatusChangedListener onStatusChangedListener) {
        StringRequest stringRequest = new StringRequest(link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.toLowerCase().contains("google play") && isGoogleApiAvailable(OneTouchHelper.scanForActivity(context))) {
                    onStatusChangedListener.OnSuccess(link);
                } else {
                    onStatusChangedListener.OnSuccess(link2);
                }
                LoadingDialog.close();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onStatusChangedListener.OnSuccess(link2);
                LoadingDialog.close();
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        LoadingDialog.show(context);
    }

    /**
     * SUCCESS gives true; SERVICE_VERSION_UPDATE_REQUIRED also shows the library's error dialog
     * with request code 0 before returning false, and every other status returns false without any
     * dialog.
     */
    public static boolean isGoogleApiAvailable(Activity context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        switch (result) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googleAPI.getErrorDialog(context, result, 0).show();
                break;
        }
        return false;
    }

    /**
     * Unwraps nested ContextWrapper layers until it reaches an Activity; an application context or
     * any chain that bottoms out in a non-Activity, non-wrapper context yields null.
     */
    public static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * A null or blank address does nothing; otherwise the mailto: URI is offered through a chooser
     * titled "Email".
     */
    public static void openEmail(Context context, String email) {
        if (email == null || email.trim().equals("")) {
            return;
        }
        Intent sendIntent;
        sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        context.startActivity(Intent.createChooser(sendIntent, "Email"));
    }

    public static void openTel(Context context, String phone) {
        if (phone == null || phone.trim().equals("")) {
            return;
        }

        // Uri.encode escapes characters such as '+' and spaces, so "+00 123" becomes
        // "tel:%2B00%20123", which the dialer decodes back.
        String uri = "tel:" + Uri.encode(phone);

        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void openExternalApp(Context ctx, String packageName, String applicationName) {
        OneTouchHelper.openExternalApp(ctx, packageName, applicationName, false);
    }

    public static void openExternalApp(Context ctx, String packageName, String applicationName, boolean silent) {
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null && !silent) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(String.format(ctx.getString(R.string.application_not_installed), applicationName))
                    .setPositiveButton(ctx.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        } else {
            if (i == null) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + packageName));
            }

            // NEW_TASK lets this start from a non-Activity context such as an application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
    }

    /**
     * Any installed package returns true; GET_ACTIVITIES only widens the info fetched, and only a
     * NameNotFoundException means not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String packagename) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * There is no check for a handler here, so a URI no installed app can open makes startActivity
     * throw ActivityNotFoundException.
     */
    public static void openAppView(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public static void toExternalWeb(Context context, String url) {
        if (url == null || url.equals("")) return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        openAppView(context, url);
    }

    /**
     * On a parse failure the input string is returned unchanged, so callers may get text in the
     * input format rather than the output format.
     */
    public static String convertDateTime(SimpleDateFormat input, SimpleDateFormat output, String time) {
        try {
            return output.format(input.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The unit index is the integer part of log base 1024 of size; for 1536,
     * log10(1536)/log10(1024) is about 1.06, giving index 1, 1536/1024 = 1.5 and the text "1.5
     * kB". Zero and negative sizes give "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void openVideoFromLocal(Context context, File file) {
        Intent videoouIntent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared for the app, and the read grant lets the receiving player open the content URI.
        videoouIntent.setDataAndType(GenericFileProvider.getUriForFile(context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", file), "video/*");
        videoouIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(videoouIntent);
    }

    public static void openVideoFromWeb(Context context, String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(fileUrl), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Below Android M permissions are granted at install time, so this returns true; on M and
     * above a missing permission starts a request with code 101 and returns false, and the outcome
     * arrives later in the activity's onRequestPermissionsResult.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

            for (String p : permissions) {
                int state = activity.checkSelfPermission(p);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(permissions, 101);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Files are cached by name in Constants.OneTouchDownloadFolder, which is created on demand; a
     * name resolving outside it, such as "../a.pdf", goes straight to onError. An existing file
     * goes straight to onSuccess with no onStart and no network request, and otherwise
     * APIService.downloadFile does the work while each event is forwarded to the optional
     * callback.
     */
    public static void downloadDocuments(String fileURL, String filename, final APIService.DownloadFileCallback callback) {
        File downloadDir = new File(Constants.OneTouchDownloadFolder);
        if (!downloadDir.exists()) downloadDir.mkdirs();

        File filePath = new File(downloadDir, filename);
        if (!isInsideFolder(downloadDir, filePath)) {
            if (callback != null)
                callback.onError();
            return;
        }
        if (filePath.exists()) {
            if (callback != null)
                callback.onSuccess(filePath);
        } else {
            APIService.downloadFile(fileURL, filePath, new APIService.DownloadFileCallback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onSuccess(File file) {
                    if (callback != null)
                        callback.onSuccess(file);
                }
            });
        }
    }

    /**
     * Canonical paths collapse ".." and symlinks before comparing, and the trailing separator
     * stops a sibling such as "/x/dl2" from passing for base "/x/dl"; the folder itself, or any
     * path that cannot be resolved, counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps the extension, ignoring case, to a MIME type behind a FileProvider URI, with pdf and
     * msg both opened as application/pdf; any other extension uses a plain file URI with the
     * extension string itself as the type. When no installed activity can handle the intent, the
     * store page of a matching viewer app is opened, or an unsupported-attachment alert is shown
     * for other extensions.
     */
    public static void openDocuments(Context context, File file, String fileExtension_s) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (fileExtension_s.equalsIgnoreCase("pdf") || fileExtension_s.equalsIgnoreCase("msg")) {
            intent.setDataAndType(GenericFileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file), "application/pdf");
        } else if (fileExtension_s.equalsIgnoreCase("doc") || fileExtension_s.equalsIgnoreCase("docx")) {
            intent.setDataAndType(GenericFileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file), "application/msword");
        } else if (fileExtension_s.equalsIgnoreCase("xls") || fileExtension_s.equalsIgnoreCase("xlsx")) {
            intent.setDataAndType(GenericFileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file), "application/vnd.ms-excel");
        } else if (fileExtension_s.equalsIgnoreCase("ppt") || fileExtension_s.equalsIgnoreCase("pptx")) {
            intent.setDataAndType(GenericFileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file), "application/vnd.ms-powerpoint");
        } else {
            intent.setDataAndType(Uri.fromFile(file), fileExtension_s);
        }

        // Checking for a handler first avoids startActivity throwing when no viewer is installed.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        } else {
            if (fileExtension_s.equalsIgnoreCase("pdf") || fileExtension_s.equalsIgnoreCase("msg")) {
                String pdfPackageName = "com.google.android.apps.pdfviewer";
                OneTouchHelper.openAppView(context, "market://details?id=" + pdfPackageName);
            } else if (fileExtension_s.equalsIgnoreCase("doc") || fileExtension_s.equalsIgnoreCase("docx")) {
                String wordPackageName = "com.microsoft.office.word";
                OneTouchHelper.openAppView(context, "market://details?id=" + wordPackageName);
            } else if (fileExtension_s.equalsIgnoreCase("xls") || fileExtension_s.equalsIgnoreCase("xlsx")) {
                String excelPackageName = "com.microsoft.office.excel";
                OneTouchHelper.openAppView(context, "market://details?id=" + excelPackageName);
            } else if (fileExtension_s.equalsIgnoreCase("ppt") || fileExtension_s.equalsIgnoreCase("pptx")) {
                String powerpointPackageName = "com.microsoft.office.powerpoint";
                OneTouchHelper.openAppView(context, "market://details?id=" + powerpointPackageName);
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.approvaldetails_attachment_not_support_error)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        }
    }

    public static String getMemberHtmlTag(Context context, String staffId, String display, boolean at){
        String prefix = context.getString(R.string.url_scheme_prefix);
        if(at){
            return "<a href=\"" + prefix+ "://member?staff_id=" + staffId + "\">@" + display + "</a>";
        }else{
            return "<a href=\"" + prefix + "://member?staff_id=" + staffId + "\">" + display + "</a>";
        }
    }

    public static String getHashHtmlTag(Context context, String hash){
        String prefix = context.getString(R.string.url_scheme_prefix);
        return "<a href=\"" + prefix + "://hashtag?tag=" + hash + "\">#" + hash + "</a>";
    }

    /**
     * Minutes from the parsed time to now: positive for past times, negative for future ones, with
     * integer division truncating toward zero, so 119999 ms gives 1. A parse failure returns 0,
     * the same as "just now".
     */
    public static int minsFromNow(SimpleDateFormat dfTimeZone, String date){
        try {
            Date upTime = dfTimeZone.parse(date);
            long millis = new Date().getTime() - upTime.getTime();
            Log.d("", "millis: " + millis);
            long minutes = millis / 1000 / 60;
            return (int)minutes;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The position is found with a literal lastIndexOf, but replaceFirst then treats regex as a
     * regular expression on the tail; for "a, b, c" with ", " and " and ", i is 4, the tail ", c"
     * becomes " and c", and the result is "a, b and c".
     */
    public static String replaceLast(String text, String regex, String replacement) {
        int i = text.lastIndexOf(regex);
        if(i == -1){
            return text;
        }else {
            String replaced = text.substring(i).replaceFirst(regex, replacement);
            return text.substring(0, i) + replaced;
        }
    }

    public static String getOtherLikeHtmlTag(Context context, int num, String postId){
        String prefix = context.getString(R.string.url_scheme_prefix);
        return "<a href=\"" + prefix + "://other_like?post_id=" + postId+"\">" + num + " others</a>";
    }

    /**
     * Only spaces are replaced, so "a b.pdf" becomes "a%20b.pdf" and every other character is left
     * as is.
     */
    public static String decodeURL(String url)
    {
        return url.replace(" ", "%20");
    }

    /**
     * Uses form encoding, so a space becomes "+" rather than "%20"; on any exception the result is
     * the empty string.
     */
    public static String encodeStringToUTF8(String str) {
        String utf8Str = "";
        try {
            utf8Str = URLEncoder.encode(str, "UTF-8");
        }  catch(Exception e) {
            e.printStackTrace();
        }
        return utf8Str;
    }

    /**
     * Form decoding turns "+" into a space; input that cannot be decoded, such as a stray "%", is
     * returned unchanged.
     */
    public static String decodeUTF8String(String val) {
        String decoded = null;
        try {
            decoded = URLDecoder.decode(val, "UTF-8");
        } catch (Exception e) {
            decoded = val;
        }
        return decoded;
    }

    /**
     * Asks the media scanner to index one path so it shows in gallery apps, with no MIME type and
     * no completion callback.
     */
    public static void scan_media(Context context, String f_path){
        MediaScannerConnection.scanFile(
                context,
                new String[] { f_path },
                null,
                null);
    }

    /**
     * Removes duplicates in place, comparing by toString and keeping the first of each in its
     * original order, e.g. [a, b, a, c] becomes [a, b, c]; the caller's list object is cleared and
     * refilled.
     */
    public static void removeRepeatString(List list){
        List newList  = new ArrayList();
        List seenTexts = new ArrayList();
        for(Object str : list){
            if(seenTexts.indexOf(str.toString()) < 0){
                newList.add(str);
                seenTexts.add(str.toString());
            }
        }
        list.clear();
        list.addAll(newList);
    }

    public static void getTimediffFromTimezone(
            final Context context,
            final String userTimeZone,
            final OnStatusChangedListener onResultListener
    ){
        // Fetches the timezone list and reports the time_diff of the entry whose name equals the
        // user's timezone, as a boxed Double.
        APIService.getTimeZoneList(
                context,
                new APIService.VolleyCallback() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onResponse(Object obj, String str) {
                        GetTimezoneListResponse result = (GetTimezoneListResponse) obj;
                        String timezone = userTimeZone;
                        // The value "Korea" is renamed to "Korea, South" before matching against
                        // the list entries.
                        if(timezone.equals("Korea"))
                            timezone = "Korea, South";
                        // 8 is the fallback when no entry matches; if several match, the last one
                        // wins because the loop does not stop.
                        double time_diff = 8;
                        for(Timezone tz : result.list){
                            if(tz.timezone.equals(timezone)){
                                time_diff = tz.time_diff;
                            }
                        }
                        onResultListener.OnSuccess(time_diff);
                    }

                    @Override
                    public void onError(String err, int code) {
                        // A failed request still reports through OnSuccess, with the same fallback
                        // offset of 8.0.
                        onResultListener.OnSuccess(8.0);
                    }
                });
    }

    /**
     * Gets the Firebase instance ID token and sends it to the server only when the task succeeded
     * and the token is non-empty; server responses and errors are ignored.
     */
    public static void regPushToken(final Context context){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = task.getResult().getToken();
                        if(!token.equals("")){
                            APIService.regToken(
                                    context,
                                    new APIService.VolleyCallback() {
                                        @Override
                                        public void onRequestStart() {

                                        }

                                        @Override
                                        public void onResponse(Object obj, String str) {

                                        }

                                        @Override
                                        public void onError(String err, int code) {

                                        }
                                    },
                                    token
                            );
                        }
                    }
                });
    }

    /**
     * Result of fromStringToJSON: obj is a JSONArray when isJsonArray is true, otherwise a
     * JSONObject, or null when the text parsed as neither.
     */
    public static class JSON{
        public Object obj = null;
        public boolean isJsonArray = false;

        JSON(Object obj, boolean isJsonArray){
            this.obj = obj;
            this.isJsonArray = isJsonArray;
        }
    }

    /**
     * Tries an array first and falls back to an object, e.g. "[1,2]" gives an array with
     * isJsonArray true, "{"a":1}" logs one malformed entry and then gives an object, and "abc"
     * gives obj null with isJsonArray false.
     */
    public static JSON fromStringToJSON(String str){
        JSONArray jsonArr = null;
        JSONObject jsonObj = null;
        boolean isJsonArray = false;
        try {
            jsonArr = new JSONArray(str);
            Log.d("JSON", jsonArr.toString());
            isJsonArray = true;
        } catch (Throwable e) {
            Log.e("JSON", "Malformed JSON: \"" + str + "\"");
        }
        if(jsonArr == null){
            try {
                jsonObj = new JSONObject(str);
                Log.d("JSON", jsonObj.toString());
            } catch (Throwable e) {
                Log.e("JSON", "Malformed JSON: \"" + str + "\"");
            }
        }
        return new JSON(jsonArr!=null?jsonArr:jsonObj, isJsonArray);
    }

    /**
     * Walks every interface and address and reports the first non-loopback address whose text has
     * no ':', which skips IPv6 because IPv6 text always contains colons. The listener is called
     * synchronously, with "" when no address qualifies or on any exception.
     */
    public static void getLocalIPv4Address(final Context context, OnStatusChangedListener onResultListener){
        try {
            String ip = "";
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        int indexColon = ip.indexOf(':');
                        if(indexColon < 0){
                            onResultListener.OnSuccess(ip);
                            return;
                        }
                    }
                }
            }
            onResultListener.OnSuccess("");
        } catch (Exception ex) {
            onResultListener.OnSuccess("");
        }
    }


    /**
     * Adds three request parameters, overwriting any existing values under the same keys; the
     * device ID is the Settings.Secure ANDROID_ID.
     */
    public static void addApplicationAdditionalData(Context context, Map<String, String> params, String source_ip){
        params.put("source_ip", source_ip);
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("source_device_id", deviceId);
        params.put("source_os", "Android " + Build.VERSION.RELEASE);
    }

    /**
     * If any of camera, read-storage or write-storage is missing, all three are requested together
     * with request code 15 and false is returned; the grant result arrives later in
     * onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    15
            );
            return false;
        }
        return true;
    }

    /**
     * Same three permissions as above, but the caller chooses the request code so its own
     * onRequestPermissionsResult can tell the requests apart.
     */
    public static boolean checkPermission(Activity activity, int reqCode) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    reqCode
            );
            return false;
        }
        return true;
    }

    /**
     * Requests both fine and coarse location when either one is missing, returning false until
     * both are granted.
     */
    public static boolean checkLocationPermission(Activity activity, int reqCode) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    },
                    reqCode
            );
            return false;
        }
        return true;
    }
}
