package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import com.belrovik.onetouch.common.model.apiresponse.AddPostsLikeResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticMasterResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemColorDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffPostsListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserCodeResponse;
import com.belrovik.onetouch.common.model.internal.CommentShareLike;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.model.internal.OFNews;
import com.belrovik.onetouch.common.model.internal.OTSArticle;
import com.belrovik.onetouch.common.model.internal.OTSFactory;
import com.belrovik.onetouch.common.model.internal.OTSPO;
import com.belrovik.onetouch.common.model.internal.OTSShipmentItem;
import com.belrovik.onetouch.common.model.internal.OTSSupplier;
import com.belrovik.onetouch.common.model.internal.OneFamilyComment;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.model.internal.SampleSales;
import com.belrovik.onetouch.common.model.internal.Share;
import com.belrovik.onetouch.common.model.internal.Tag;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameters for the app's web API requests and sends them.
 */
public class APIService {
    /**
     * Receives the outcome of each request built here. refId and id are handed over by the sending
     * code, not set in this class.
     */
    public interface VolleyCallback{
        void onResponse(Object response, String refId);
        void onError(String msg, int id);
        void onRequestStart();
    }

    /**
     * Builds the URL only and sends nothing. The token and file name are appended exactly as
     * given.
     */
    public static String getCountryIconUrl(String token, String fileName) {
        return "https://api.example/app/api/calendar/getCountryIcon?token=" + token + "&filename=" + fileName;
    }

    /**
     * Takes a Context rather than a Fragment, unlike most calls here, and passes it straight to
     * postRequest.
     */
    public static void checkToken(Context context, VolleyCallback callback, String token, String deviceType, String versionNo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("passcode", "YOUR_PASSCODE");
        params.put("deviceType", deviceType);
        params.put("versionNo", versionNo);
        postRequest(context, "https://api.example/app/api/staff/checkToken", params, callback, new LoginDetail());
    }

    /**
     * Optional filters are added only when they are non-null, so a null filter sends no key at
     * all. A null lastKey asks for the first page. Passing the last id already shown asks for the
     * page after it.
     */
    public static void getPostsList(Fragment fragment, VolleyCallback callback, String token, String senderId, String sender, String receiver, String lastKey, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("staff_id", senderId);
        if (sender != null)
            params.put("mp_id", sender);
        if (receiver != null)
            params.put("tag", receiver);
        if (lastKey != null)
            params.put("last_post_id", lastKey);
        // The page size is sent as decimal text, so 20 becomes "20".
        params.put("num_of_record", pageSize + "");

        postRequest(fragment, "https://api.example/app/api/activity/getPostsList", params, callback, new ArrayList(), Post.class);
    }

    /**
     * Uses the same endpoint as getPostsList. Here post_id selects one post, and no mp_id, tag or
     * last_post_id is sent.
     */
    public static void getPost(Fragment fragment, VolleyCallback callback, String token, String senderId, String postId, int numOfRecord) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postId);
        params.put("staff_id", senderId);
        params.put("num_of_record", numOfRecord + "");

        postRequest(fragment, "https://api.example/app/api/activity/getPostsList", params, callback, new ArrayList(), Post.class);
    }

    /**
     * Uses the same endpoint as getPostsList but also takes target_staff_id. It passes a
     * GetStaffPostsListResponse where the others pass a list and Post.class.
     */
    public static void getStaffPostsList(Fragment fragment, VolleyCallback callback, String token, String senderId, String sender, String receiver, String lastKey, int pageSize, String targetStaffId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("staff_id", senderId);
        if (sender != null)
            params.put("mp_id", sender);
        if (receiver != null)
            params.put("tag", receiver);
        if (lastKey != null)
            params.put("last_post_id", lastKey);
        if (targetStaffId != null)
            params.put("target_staff_id", targetStaffId);
        params.put("num_of_record", pageSize + "");

        postRequest(fragment, "https://api.example/app/api/activity/getPostsList", params, callback, new GetStaffPostsListResponse());
    }

    /**
     * The like value is sent as decimal text, so 1 becomes "1".
     */
    public static void addPostsLike(Fragment fragment, VolleyCallback callback, String token, String postId, int like){
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postId);
        params.put("like", like + "");

        postRequest(fragment, "https://api.example/app/api/activity/addPostsLike", params, callback, new AddPostsLikeResponse());
    }

    /**
     * A delete is sent as an update to updatePosts. It sets disable to "1" and content to an empty
     * string, and null is passed where other calls pass a response object.
     */
    public static void DeletePosts(Fragment fragment, VolleyCallback callback, String token, String postId) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postId);
        params.put("content", "");
        params.put("disable", "1");

        postRequest(fragment, "https://api.example/app/api/activity/updatePosts", params, callback, null);
    }


    /**
     * A null lastKey leaves out last_post_id and so asks for the first page.
     */
    public static void getOneFamilyNews(Fragment fragment, VolleyCallback callback, String token, String lastKey) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (lastKey != null)
            params.put("last_post_id", lastKey);

        postRequest(fragment, "https://api.example/app/api/activity/GetOFNewsList", params, callback, new ArrayList(), OFNews.class);
    }

    public static void getOneFamilyNewsShareLike(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);

        postRequest(fragment, "https://api.example/app/api/activity/getOFNewsCommentShareLike", params, callback, new CommentShareLike());
    }

    public static void getOneFamilyNewsPDF(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        postRequest(fragment, "https://api.example/app/api/activity/getOFNewsPDF", params, callback, new String());
    }

    public static void getOneFamilyNewsActivity(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        postRequest(fragment, "https://api.example/app/api/activity/getOFNewsActivity", params, callback, new ArrayList<>(), OneFamilyComment.class);
    }

    /**
     * The fragment must be attached, because its context is read before the request is built.
     * params is final so that the listener below can add to it.
     */
    public static void getOneFamilyNewsSubmitComment(final Fragment fragment, final VolleyCallback callback, String token, String newsId, String comment) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("comment", comment);

        // The comment is sent together with the device's external IP address
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object responseObject) {
                // The request is sent only from inside OnSuccess. Nothing reaches the callback
                // until the IP lookup reports success.
                params.put("source_ip", (String)responseObject);

                postRequest(fragment, "https://api.example/app/api/activity/OFNewsSubmitComment", params, callback, null);
            }
        });
    }

    public static void getOneFamilyNewsUpdateComment(Fragment fragment, VolleyCallback callback, String token, String newsId, String commentId, String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("cid", commentId);
        params.put("comment", comment);

        postRequest(fragment, "https://api.example/app/api/activity/OFNewsUpdateComment", params, callback, null);
    }

    public static void getOneFamilyNewsFlagComment(Fragment fragment, VolleyCallback callback, String token, String newsId, String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("cid", commentId);

        postRequest(fragment, "https://api.example/app/api/activity/OFNewsFlagComment", params, callback, null);
    }

    public static void getOneFamilyNewsDeleteComment(Fragment fragment, VolleyCallback callback, String token, String newsId, String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("cid", commentId);

        postRequest(fragment, "https://api.example/app/api/activity/OFNewsDeleteComment", params, callback, null);
    }

    /**
     * This follows the same pattern as getOneFamilyNewsSubmitComment: the like is posted only
     * after the IP lookup succeeds, and the fragment must be attached.
     */
    public static void getOneFamilyNewsLike(final Fragment fragment, final VolleyCallback callback, String token, String newsId) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);

        // The like is sent together with the device's external IP address
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object responseObject) {
                params.put("source_ip", (String)responseObject);

                postRequest(fragment, "https://api.example/app/api/activity/OFNewsLike", params, callback, null);
            }
        });
    }

    public static void getOneFamilyNewsShare(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);

        postRequest(fragment, "https://api.example/app/api/activity/OFNewsShare", params, callback, new Share());
    }

    /**
     * A null lastKey leaves out last_post_id and so asks for the first page.
     */
    public static void getSampleSales(Fragment fragment, VolleyCallback callback, String token, String lastKey) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (lastKey != null)
            params.put("last_post_id", lastKey);

        postRequest(fragment, "https://api.example/app/api/activity/GetOFPerksList", params, callback, new ArrayList(), SampleSales.class);
    }

    public static void getOTSUserCode(Context context, VolleyCallback callback, String token, String environment) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        postRequest(context, "https://api.example/app/api/ots/getUserCode", params, callback, new GetUserCodeResponse());
    }

    /**
     * The same endpoint as getOTSFactory, with latitude and longitude added. The coordinates are
     * sent as the strings given.
     */
    public static void getOTSFactoryForLocation(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String searchFactoryName, String lat, String lng) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("search_factory_name", searchFactoryName);
        params.put("latitude", lat);
        params.put("longitude", lng);

        postRequest(fragment, "https://api.example/app/api/ots/getFactory", params, callback, new ArrayList(), OTSFactory.class);
    }

    public static void getOTSFactory(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String searchFactoryName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("search_factory_name", searchFactoryName);

        postRequest(fragment, "https://api.example/app/api/ots/getFactory", params, callback, new ArrayList(), OTSFactory.class);
    }

    public static void getOTSSupplier(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String searchSupplierName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("search_supplier_name", searchSupplierName);

        postRequest(fragment, "https://api.example/app/api/ots/getSupplier", params, callback, new ArrayList(), OTSSupplier.class);
    }

    /**
     * Only a groupBy of exactly 1 sends factory_code. Every other value, including 0 and
     * negatives, sends supplier_code instead. Exactly one of the two keys is ever present.
     */
    public static void getOTSPO(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, int groupBy, String groupByCode, String searchArticleNumber, String searchPO) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        if (groupBy == 1) {
            params.put("factory_code", groupByCode);
        } else {
            params.put("supplier_code", groupByCode);
        }
        params.put("search_article_number", searchArticleNumber);
        params.put("search_po", searchPO);

        postRequest(fragment, "https://api.example/app/api/ots/getPO", params, callback, new ArrayList(), OTSPO.class);
    }

    /**
     * Note the argument order: searchPO comes before searchArticleNumber here, which is the
     * reverse of getOTSPO. Swapping them at a call site would still compile.
     */
    public static void getOTSArticleNumber(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, int groupBy, String groupByCode, String searchPO, String searchArticleNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        // As in getOTSPO, only 1 selects factory_code and anything else selects supplier_code.
        if (groupBy == 1) {
            params.put("factory_code", groupByCode);
        } else {
            params.put("supplier_code", groupByCode);
        }
        params.put("search_article_number", searchArticleNumber);
        params.put("search_po", searchPO);

        postRequest(fragment, "https://api.example/app/api/ots/getArticleNumber", params, callback, new ArrayList(), OTSArticle.class);
    }

    /**
     * The flag is the reverse of getOTSPO's check: false sends factory_code and true sends
     * supplier_code.
     */
    public static void getOTSShipmentItem(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, boolean isSupplier, String code, String po, String articleNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        if (isSupplier == false) {
            params.put("factory_code", code);
        } else {
            params.put("supplier_code", code);
        }
        params.put("po", po);
        params.put("article_number", articleNumber);

        postRequest(fragment, "https://api.example/app/api/ots/searchShipmentItem", params, callback, new ArrayList(), OTSShipmentItem.class);
    }

    /**
     * Uses the same endpoint as getOTSShipmentItem, but it selects items by a single id-list
     * string instead of code, po and article number.
     */
    public static void getOTSShipmentItemForRecord(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String shipmentItemIdList) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("shipment_item_id_list", shipmentItemIdList);

        postRequest(fragment, "https://api.example/app/api/ots/searchShipmentItem", params, callback, new ArrayList(), OTSShipmentItem.class);
    }

    /**
     * template_code is optional and is omitted when null.
     */
    public static void getOTSShipmentDetail(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String shipmentItemId, String templateCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("shipment_item_id", shipmentItemId);
        if (templateCode != null)
            params.put("template_code", templateCode);

        postRequest(fragment, "https://api.example/app/api/ots/getShipmentItemDetail", params, callback, new GetShipmentItemDetailResponse());
    }

    /**
     * template_code is optional and is omitted when null.
     */
    public static void getOTSShipmentColorDetail(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String shipmentItemId, String templateCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("shipment_item_id", shipmentItemId);
        if (templateCode != null)
            params.put("template_code", templateCode);

        postRequest(fragment, "https://api.example/app/api/ots/getShipmentItemColorDetail", params, callback, new GetShipmentItemColorDetailResponse());
    }

    public static void updateOTSShipmentItemEvent(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String events) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("events", events);

        postRequest(fragment, "https://api.example/app/api/ots/UpdateShipmentItemEvents", params, callback, new String());
    }

    /**
     * Only a non-null, non-empty message sends content, source, email and staff_id. With a null or
     * "" message, the request carries only token, comment_id and disable, which changes the
     * disabled state without editing the text.
     */
    public static void EditPostsComment(Fragment fragment, VolleyCallback callback, String token, String keyword, String m_id, String email, String postsCommentId, String message, List<String> tagList, List<String> postMentionList, String disable) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("comment_id", postsCommentId);
        if (message != null && message.length() > 0) {
            params.put("content", message);
            params.put("source", "onetouch");
            params.put("email", email);
            params.put("staff_id", m_id);
        }
        params.put("disable", disable);

        postRequest(fragment, "https://api.example/app/api/activity/updatePostsComment", params, callback, null);
    }

    /**
     * tagList and postMentionList must be non-null, because they are iterated directly. An empty
     * list is still sent, as {"tag":[]} or {"member":[]}.
     */
    public static void addPosts(Fragment fragment, VolleyCallback callback, String token, String mId, String title, String message, String mediaUrl, List<String> tagList, List<String> postMentionList, String isOffical) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("m_id", mId);
        params.put("title", title);
        params.put("content", message);
        params.put("division", isOffical);
        try {
            JSONObject jsonObjectTagList = new JSONObject();
            JSONArray tagArray = new JSONArray();
            // Each tag becomes an object in the array. For example, ["a","b"] gives
            // {"tag":[{"name":"a"},{"name":"b"}]}, and that is sent as one string value.
            for (String tag : tagList) {
                JSONObject objParam = new JSONObject();
                objParam.put("name", tag);
                tagArray.put(objParam);
            }
            jsonObjectTagList.put("tag", tagArray);
            params.put("tag", jsonObjectTagList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObjectMentionList = new JSONObject();
            JSONArray mentionArray = new JSONArray();
            // Each mention becomes an object. For example, ["7"] gives
            // {"member":[{"member_id":"7"}]}.
            for (String mention : postMentionList) {
                JSONObject objParam = new JSONObject();
                objParam.put("member_id", mention);
                mentionArray.put(objParam);
            }
            jsonObjectMentionList.put("member", mentionArray);
            params.put("member", jsonObjectMentionList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, File> fileMap = new HashMap<>();
        // The media type is chosen by extension alone, ignoring case, so "A.JPG" is attached as
        // "image". Any other extension, or a null mediaUrl, attaches no file, and the request is
        // then sent with an empty file map.
        if (mediaUrl != null) {
            if (mediaUrl.toLowerCase().endsWith(".jpg") || mediaUrl.toLowerCase().endsWith(".jpeg") || mediaUrl.toLowerCase().endsWith(".png"))
                fileMap.put("image", new File(mediaUrl));
            if (mediaUrl.toLowerCase().endsWith(".mp4"))
                fileMap.put("video", new File(mediaUrl));
        }

        postMultipartEntityRequest(fragment, "https://api.example/app/api/activity/addPosts", params, fileMap, callback, null);
    }

    /**
     * The same preconditions as addPosts apply. In addition, imageUrl and videoUrl must be
     * non-null, because their length is read.
     */
    public static void UpdatePosts(Fragment fragment, VolleyCallback callback, String token, String postsId, String title, String message, String mediaUrl, List<String> tagList, List<String> postMentionList, String imageUrl, String videoUrl, String isOffical) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postsId);
        params.put("title", title);
        params.put("content", message);
        params.put("division", isOffical);
        // The same tag JSON as in addPosts. On failure the "tag" key is left out.
        try {
            JSONObject jsonObjectTagList = new JSONObject();
            JSONArray tagArray = new JSONArray();
            for (String tag : tagList) {
                JSONObject objParam = new JSONObject();
                objParam.put("name", tag);
                tagArray.put(objParam);
            }
            jsonObjectTagList.put("tag", tagArray);
            params.put("tag", jsonObjectTagList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same mention JSON as in addPosts. On failure the "member" key is left out.
        try {
            JSONObject jsonObjectMentionList = new JSONObject();
            JSONArray mentionArray = new JSONArray();
            for (String mention : postMentionList) {
                JSONObject objParam = new JSONObject();
                objParam.put("member_id", mention);
                mentionArray.put(objParam);
            }
            jsonObjectMentionList.put("member", mentionArray);
            params.put("member", jsonObjectMentionList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, File> fileMap = new HashMap<>();
        // A new file goes through the same extension check as in addPosts. It is independent of
        // the remove flags below, so a new image can be uploaded while remove_image is set.
        if (mediaUrl != null) {
            if (mediaUrl.toLowerCase().endsWith(".jpg") || mediaUrl.toLowerCase().endsWith(".jpeg") || mediaUrl.toLowerCase().endsWith(".png"))
                fileMap.put("image", new File(mediaUrl));
            if (mediaUrl.toLowerCase().endsWith(".mp4"))
                fileMap.put("video", new File(mediaUrl));
        }

        // An empty name means the existing image or video is to be removed
        if (imageUrl.length() == 0) params.put("remove_image", "1");
        if (videoUrl.length() == 0) params.put("remove_video", "1");
        // image_name and video_name are always sent, even as empty strings next to the remove
        // flags.
        params.put("image_name", imageUrl);
        params.put("video_name", videoUrl);
        postMultipartEntityRequest(fragment, "https://api.example/app/api/activity/updatePosts", params, fileMap, callback, null);
    }

    /**
     * tagList and postMentionList must be non-null. The tag and member keys are built exactly as
     * in addPosts, but no media is attached and the request is not multipart.
     */
    public static void addPostsComment(Fragment fragment, VolleyCallback callback, String token, String postsId, String message, List<String> tagList, List<String> postMentionList) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postsId);
        params.put("content", message);

        // On a JSON failure, the "tag" key is left out and the comment is still sent.
        try {
            JSONObject jsonObjectTagList = new JSONObject();
            JSONArray tagArray = new JSONArray();
            for (String tag : tagList) {
                JSONObject objParam = new JSONObject();
                objParam.put("name", tag);
                tagArray.put(objParam);
            }
            jsonObjectTagList.put("tag", tagArray);
            params.put("tag", jsonObjectTagList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a JSON failure, the "member" key is left out and the comment is still sent.
        try {
            JSONObject jsonObjectMentionList = new JSONObject();
            JSONArray mentionArray = new JSONArray();
            for (String mention : postMentionList) {
                JSONObject objParam = new JSONObject();
                objParam.put("member_id", mention);
                mentionArray.put(objParam);
            }
            jsonObjectMentionList.put("member", mentionArray);
            params.put("member", jsonObjectMentionList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest(fragment, "https://api.example/app/api/activity/addPostsComment", params, callback, null);
    }

    /**
     * Only token and keyword are sent, and environment is not included in the request.
     */
    public static void getTagList(Fragment fragment, VolleyCallback callback, String token, String environment, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("keyword", keyword);
        postRequest(fragment, "https://api.example/app/api/activity/getTagList", params, callback, new ArrayList(), Tag.class);
    }

    /**
     * Only token and keyword are sent, and environment is not included in the request.
     */
    public static void getStaffList(Fragment fragment, VolleyCallback callback, String token, String environment, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("keyword", keyword);
        postRequest(fragment, "https://api.example/app/api/activity/getStaffList", params, callback, new ArrayList(), MemberInfo.class);
    }

    /**
     * Passes a single Post instead of a list, unlike getPost, which goes through getPostsList.
     */
    public static void getPostsDetail(Fragment fragment, VolleyCallback callback, String token, String postsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postsId);
        postRequest(fragment, "https://api.example/app/api/activity/getPostsDetail", params, callback, new Post());
    }

    public static void getHRAnalyticMaster(Fragment fragment, APIService.VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://api.example/app/api/staff/getHRAnalyticMaster", params, callback, new GetHrAnalyticMasterResponse());
    }
}
