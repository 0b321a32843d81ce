/*
 * Lets a user compose a new feed post or edit an existing one: a heading, a body whose hash and
 * member tags appear as coloured link spans, at most one image or video, and a privacy choice.
 * onCreateView wires the views and, when a post was passed in, prefillField turns the post's
 * stored HTML body back into spanned text and records member ids by display name. While typing,
 * TagEditText callbacks switch between member and hash tag choice lists that are filled from
 * server lookups. Camera and gallery results set mediaPathToUpload, which updateUploadLayout
 * renders as a preview. Submit turns the spans back into HTML through addPost or editPost; these
 * share mediaPathToUpload, memberIdList and post with the rest of the class.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.FeedPrivacy;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.model.internal.Tag;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.BitmapHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.ExifUtil;
import com.belrovik.onetouch.common.utils.FileHelper;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.GenericFileProvider;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.view.TagEditText;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.MemberAdapter;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Create or edit mode is fixed once in onCreateView by whether the arguments carry a serialized
 * post, and every later branch on post being null follows that choice.
 */
public class ActivityFeedNewPostFragment extends _AbstractMainFragment {

    /**
     * Root of the inflated layout; besides view lookups it hosts the layout listener and the title
     * that prefillField changes.
     */
    View fragmentRoot;

    TextView tv_back, submitButton, tv_attachment;
    EditText headingET;

    TagEditText contentET;
    LinearLayout headingLayout, nonContentLayout;
    ListView memberListView, hashTagListView;
    RelativeLayout uploadLayout;
    ImageView uploadImageView;
    ImageView uploadRemove;
    ImageView uploadImageViewPlay;

    ChoiceSpinner spin_privacy;

    MemberAdapter memberAdapter;
    HashTagChoiceAdapter hashTagAdapter;

    /**
     * Set only in the edit branch of the submit click and read only by editPost, where they tell
     * the server which media file the post keeps.
     */
    String image_name = "";
    String video_name = "";

    /**
     * Request codes that onActivityResult uses to tell the gallery, photo and video results apart.
     */
    public static final int PICK_IMAGE = 2366;
    public static final int TAKE_PIC = 2367;
    public static final int TAKE_VIDEO = 2368;

    /**
     * Hash tag from the arguments that addPost and editPost append to the body and to the tag list
     * when it is non-empty.
     */
    String autoTag;
    /**
     * The original lists hold the last server result and the showing lists hold the filtered
     * entries backing the adapters. The showing lists are cleared and refilled in place, never
     * reassigned, because each adapter keeps a reference to its list.
     */
    List<MemberInfo> originalMemberList;
    List<MemberInfo> showingMemberList;
    List<Tag> originalHashTagList;
    List<Tag> showingHashTagList;

    Post post;

    /**
     * Maps a member tag's display text (without '@') from the loaded post to its member id.
     * prefillField fills it and editPost looks up span URLs in it, because prefill spans carry the
     * name as their URL rather than the id.
     */
    public HashMap<String, String> memberIdList = new HashMap<>();
    private boolean isTextChanged = false;
    /**
     * Keyword of the most recent member search; getStaffList compares against it to drop responses
     * for older keywords.
     */
    private String lastMemberKeyword;

    /**
     * Without a post argument, onCreateView reads post as null and the screen works in create
     * mode.
     */
    public static Fragment newInstance(String autoTag) {
        ActivityFeedNewPostFragment fragment = new ActivityFeedNewPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("autoTag", autoTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The post is stored as a Serializable, so the fragment works on its own deserialized copy and
     * prefills from it in edit mode.
     */
    public static Fragment newInstance(String autoTag, Post post) {
        ActivityFeedNewPostFragment fragment = new ActivityFeedNewPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("autoTag", autoTag);
        bundle.putSerializable("post", post);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Limits passed to BitmapHelper.getResizedBitmap and the JPEG quality (0 to 100) used when
     * editBitmapForUpload re-encodes a photo.
     */
    protected int maxWidth = 1600;
    protected int maxHeight = 1600;
    protected int photoQuality = 80;

    /**
     * Each accepted camera or selector result path is appended here; submit sends
     * mediaPathToUpload, not this list.
     */
    protected ArrayList<String> list_media = new ArrayList<>();
    /**
     * The single chosen media item, or null for none. It holds a local file path, or in edit mode
     * the server file name from post.image or post.video. Its extension decides everywhere whether
     * it is treated as a video (".mp4") or an image.
     */
    protected String mediaPathToUpload;

    /**
     * Passed to the multi-image selector as its limit; onActivityResult keeps only the last
     * returned path, so one image ends up chosen.
     */
    public int MAX_IMAGE_NUMBER = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        fragmentRoot = inflater.inflate(R.layout.feed_post_new_post_fragment, null);
        // getArguments() must be non-null here, which holds when the fragment is built through one
        // of the newInstance methods.
        autoTag = getArguments().getString("autoTag");

        post = (Post) getArguments().getSerializable("post");

        if (post == null) {
            GALogger.logScreenName(getActivity(), "NewFeed");
        } else {
            GALogger.logScreenName(getActivity(), "EditPost");
        }

        tv_back = (TextView) fragmentRoot.findViewById(R.id.tv_back);
        submitButton = (TextView) fragmentRoot.findViewById(R.id.feed_newpost_submit);
        headingET = (EditText) fragmentRoot.findViewById(R.id.feed_newpost_heading);
        contentET = (TagEditText) fragmentRoot.findViewById(R.id.feed_newpost_content);
        headingLayout = (LinearLayout) fragmentRoot.findViewById(R.id.ll_attachment);
        nonContentLayout = (LinearLayout) fragmentRoot.findViewById(R.id.feed_newpost_noncontent_layout);
        memberListView = (ListView) fragmentRoot.findViewById(R.id.feed_newpost_member_choice_listview);
        hashTagListView = (ListView) fragmentRoot.findViewById(R.id.feed_newpost_tag_choice_listview);
        uploadLayout = (RelativeLayout) fragmentRoot.findViewById(R.id.feed_newpost_upload_layout);
        uploadImageView = (ImageView) fragmentRoot.findViewById(R.id.feed_newpost_upload_media);
        uploadRemove = (ImageView) fragmentRoot.findViewById(R.id.feed_newpost_upload_media_remove);
        uploadImageViewPlay = (ImageView) fragmentRoot.findViewById(R.id.feed_newpost_upload_media_play);
        tv_attachment = (TextView) fragmentRoot.findViewById(R.id.tv_attachment);
        spin_privacy = (ChoiceSpinner) fragmentRoot.findViewById(R.id.spin_privacy);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClick();
            }
        });

        // Any heading change re-evaluates whether the submit button looks enabled.
        headingET.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                setSubmitButtonAlpha();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Alex", "mediaPathToUpload: " + mediaPathToUpload);

                // Same test as setSubmitButtonAlpha: a faded button still receives clicks, but
                // nothing is sent while heading, body and media are all empty.
                if (headingET.getText().toString().length() > 0 ||
                        contentET.getText().toString().length() > 0 ||
                        mediaPathToUpload != null) {

                    hideKeyboard();

                    Log.d("Alex", "mediaPathToUpload:" + mediaPathToUpload);
                    Log.d("Alex", "contentET : " + contentET.getText().toString());
                    Log.d("Alex", "getMyMemberInfo():" + getProfileResponse().userDetail.userId);

                    if (post == null)
                        addPost(headingET.getText().toString(), contentET.getText(), mediaPathToUpload);
                    else {

                        // In edit mode, image_name and video_name tell the server which media the
                        // post keeps. No media sends both as empty. A path equal to the post's
                        // server file is not uploaded again: the path given to editPost becomes null and
                        // the existing name is sent. A new local file is sent as its own path.
                        String uploadPath = mediaPathToUpload;
                        // Example: post.image is "abc.jpg" and the preview still shows it, so
                        // uploadPath becomes null and image_name is "abc.jpg". A newly picked
                        // "/sdcard/x.jpg" is sent as both uploadPath and image_name. The ".mp4"
                        // test is case-sensitive, unlike the lower-cased image tests, and a path
                        // with another extension leaves both names as they were.
                        if (mediaPathToUpload == null) {
                            image_name = "";
                            video_name = "";
                        } else if (mediaPathToUpload.endsWith(".mp4")) {
                            if (post.video != null && post.video.equals(mediaPathToUpload)) {
                                uploadPath = null;
                                video_name = post.video;
                                image_name = "";
                            } else {
                                video_name = mediaPathToUpload;
                                image_name = "";
                            }
                        } else {
                            if (mediaPathToUpload.toLowerCase().endsWith(".jpg") || mediaPathToUpload.toLowerCase().endsWith(".jpeg") || mediaPathToUpload.toLowerCase().endsWith(".png")) {
                                if (post.image != null && post.image.equals(mediaPathToUpload)) {
                                    uploadPath = null;
                                    image_name = post.image;
                                    video_name = "";
                                } else {
                                    image_name = mediaPathToUpload;
                                    video_name = "";
                                }
                            }
                        }


                        // editPost receives uploadPath, while addPost above sends the
                        // mediaPathToUpload field itself.
                        editPost(headingET.getText().toString(), contentET.getText(), uploadPath);
                    }
                }
            }
        });

        // The attachment row opens the media dialog only while nothing is attached; to replace
        // media the user must remove the current item first.
        headingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPathToUpload == null)
                    showMediaDialog();
            }
        });

        // Fires for every change, including each append done by prefillField, so the button alpha
        // follows the body text.
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setSubmitButtonAlpha();
                isTextChanged = true;
            }
        });

        // A video that still equals the post's server file is opened from the web; any other
        // ".mp4" path is opened as a local file.
        uploadImageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPathToUpload != null && mediaPathToUpload.endsWith(".mp4")) {

                    if (post != null && post.video != null && post.video.equals(mediaPathToUpload)) {
                        OneTouchHelper.openVideoFromWeb(getActivity(), post.video);
                    } else {
                        OneTouchHelper.openVideoFromLocal(getActivity(), new File(mediaPathToUpload));
                    }

                }
            }
        });

        // Clearing the path makes updateUploadLayout hide the preview and fade the submit button
        // if nothing else is entered. In edit mode the submit branch then sends both media names
        // as empty.
        uploadRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPathToUpload = null;
                updateUploadLayout();
            }
        });

        // Must run after the view lookups above, because it binds adapters and listeners to
        // contentET and both choice lists.
        setupForTagChoice();

        // Asking the parent not to intercept keeps a surrounding scroll container from taking the
        // gesture, so the list itself scrolls; returning false leaves normal list handling in
        // place.
        memberListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        hashTagListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Initial state: no media preview and a faded button, unless prefillField changes both
        // below.
        updateUploadLayout();
        setSubmitButtonAlpha();


        //privacy spinner
        spin_privacy.setContentList(Constants.LIST_FEED_PRIVACY);
        // Each selection shows the chosen FeedPrivacy icon as the spinner's left drawable.
        spin_privacy.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int position, Object choice) {
                FeedPrivacy privacy = (FeedPrivacy) choice;
                spin_privacy.setCompoundDrawablesWithIntrinsicBounds(privacy.icon, 0, 0, 0);
            }
        });
        // Default privacy is index 0; prefillField runs afterwards, so an edited post's saved
        // value overrides it.
        spin_privacy.setChoice(0);



        if (post != null)
            prefillField();


        return fragmentRoot;
    }

    /**
     * Rebuilds the form from the post: title, body with spans for each tag, media preview and
     * privacy. Must run after the views, adapters and spinner are set up in onCreateView.
     */
    private void prefillField() {
        ((TextView) fragmentRoot.findViewById(R.id.feed_newpost_actionbar_title)).setText(getString(R.string.activityfeed_addnewpost_edit_title));

        if (post.title != null && !post.title.isEmpty())
            headingET.setText(post.title);

        if (post.content != null && !post.content.isEmpty()) {

            List<String> tagList = new ArrayList<>();
            memberIdList = new HashMap<>();
            //collect hash and member tags from the html content
            String htmlString = OneTouchHelper.decodeUTF8String(post.content);

            // k is where the current tag starts, m is the index of the "</a>" that closes it, j is
            // the end of the last hash tag taken, and n is where the next m_id search begins.
            int k = 0, j = 0, m = 0, n = 0;

            for (int i = 0; i < htmlString.length(); i++) {

                if (htmlString.charAt(i) == '#') {
                    // A tag is a '#' that begins the text of a link and runs up to its closing
                    // anchor, so "#sale</a>" gives "#sale". j is the end of the last hash tag taken.
                    k = i;
                    // The closing anchor is searched from the tag's own start, so the tag text is
                    // everything up to the next "</a>".
                    m = htmlString.indexOf("</a>", k);
                    if (ActivityFeedCommentsFragment.isLinkText(htmlString, k, m)) {

                        String tag = htmlString.substring(k, m);
                        tag = tag.trim();
                        tagList.add(tag);

                        j = m;
                    }
                }

                if (htmlString.charAt(i) == '@') {
                    // A member tag is an '@' that begins the text of a link. n is the end of the
                    // last member tag, and the m_id search starts there, so the "m_id=" attribute
                    // is taken only when it is in this tag's own link.
                    k = i;
                    m = htmlString.indexOf("</a>", k);
                    if (!ActivityFeedCommentsFragment.isLinkText(htmlString, k, m))
                        continue;

                    String tag = htmlString.substring(k, m);
                    tag = tag.trim();
                    tagList.add(tag);

                    // Example: for '…m_id=42">@Ann</a>' mid_k points at "m_id=", mid_m points at
                    // '>' just before '@', so mid_m equals k - 1 and the id is taken.
                    int mid_k = htmlString.indexOf("m_id=", n);
                    int mid_m = htmlString.indexOf(">@", mid_k);
                    // If no m_id follows n, or the ">@" found is not directly before this '@', the
                    // tag stays in tagList as text but gets no id entry.
                    if (mid_k < 0 || mid_m != k - 1) {
                        n = m;
                        continue;
                    }

                    // Skips the five characters of "m_id=" and drops the one character before '>',
                    // so '42"' in the example becomes "42"; the key is the tag text without '@',
                    // here "Ann".
                    String memberId = htmlString.substring(mid_k + 5, mid_m - 1);
                    memberId = memberId.trim();
                    memberIdList.put(htmlString.substring(k + 1, m).trim(), memberId);

                    n = m;
                }

            }

            Log.d("Alex", "tagList :" + tagList.toString());
            Log.d("Alex", "memberIdList : " + memberIdList.toString());

            // Turns the markup into the plain text the editor shows: breaks become newlines,
            // anchor tags are removed keeping their text, and EmojiMapUtil's cheat-sheet
            // replacement is applied. Tag positions are then found in this plain text.
            htmlString = htmlString.replaceAll("<br />", "\n");
            htmlString = htmlString.replaceAll("<a[^>]*>", "");
            htmlString = htmlString.replaceAll("</a>", "");
            htmlString = EmojiMapUtil.replaceCheatSheetEmojis(htmlString);

            // With no tags the whole plain text is set at once and no spans are made.
            if (tagList.size() < 1) {
                contentET.setText(htmlString);
            } else {

                // index is where the current tag starts in the plain text, end is just past the
                // last tag consumed, count is the tag length, and spanEnd is just past the last
                // span in the editor text.
                int index = 0;
                int end = 0;
                int count = 0;
                int spanEnd = 0;

                // For each tag, the plain text since the previous tag is appended, then the tag
                // itself, which is then spanned. For a tag that occurs more than once, the search
                // starts after the previous tag, so each occurrence is found in turn. A unique tag
                // is also searched from after the previous tag.
                for (int i = 0; i < tagList.size(); i++) {
                    // Example: plain text "Hi @Ann see #sale ok" with tags "@Ann" and "#sale". The
                    // first pass appends "Hi " and "@Ann" and spans 3 to 7, and end becomes 7. The
                    // second appends " see " and "#sale" and spans 12 to 17. The last pass then
                    // appends " ok".
                    count = tagList.get(i).length();
                    if (Collections.frequency(tagList, tagList.get(i)) > 1) {
                        index = htmlString.indexOf(tagList.get(i), end);
                    } else {
                        index = htmlString.indexOf(tagList.get(i), end);
                    }

                    contentET.append(htmlString.substring(end, index));
                    contentET.append(tagList.get(i));

                    // The span URL is the tag without its first character, so "@Ann" gives "Ann",
                    // which is the memberIdList key, and "#sale" gives "sale". The overridden draw
                    // state shows tags in red without an underline.
                    URLSpan span = new URLSpan(tagList.get(i).substring(1, tagList.get(i).length())) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                            ds.setColor(getActivity().getResources().getColor(R.color.red));
                        }
                    };

                    Editable text = contentET.getText();
                    int start1;

                    if (Collections.frequency(tagList, tagList.get(i)) > 1) {
                        // Searching the editor text from spanEnd places the span on the occurrence
                        // just appended rather than on an earlier one.
                        start1 = contentET.getText().toString().indexOf(tagList.get(i), spanEnd);
                    } else {
                        start1 = contentET.getText().toString().indexOf(tagList.get(i), spanEnd);
                    }
                    spanEnd = start1 + count;
                    text.setSpan(span, start1, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Writing the spanned Editable back keeps the new span in the editor before
                    // the next append.
                    contentET.setText(text);

                    end = index + tagList.get(i).length();

                    // After the last tag, any plain text that follows it is appended without a
                    // span.
                    if (i == tagList.size() - 1) {
                        if (end != htmlString.length()) {
                            contentET.append(htmlString.substring(end, htmlString.length()));
                        }
                    }
                }
            }
        }

        // If a post has both an image and a video, the video is checked second and wins. The
        // server name given here makes updateUploadLayout load the preview by URL.
        if (post.image != null && !post.image.isEmpty()) {
            mediaPathToUpload = post.image;
            updateUploadLayout();
        }

        if (post.video != null && !post.video.isEmpty()) {
            mediaPathToUpload = post.video;
            updateUploadLayout();
        }

        // The saved privacy value is used directly as the spinner index, matching submit, which
        // sends getChoiceIndex() as the privacy value.
        spin_privacy.setChoice(post.is_division);
    }

    /**
     * Visual only: full opacity when heading, body or media is present, 0.3 otherwise; the click
     * handler repeats the same test.
     */
    private void setSubmitButtonAlpha() {
        if (headingET.getText().toString().length() > 0 ||
                contentET.getText().toString().length() > 0 ||
                mediaPathToUpload != null) {
            submitButton.setAlpha(1);
        } else {
            submitButton.setAlpha(.3f);
        }
    }

    /**
     * Connects TagEditText's tag events to the two choice lists, and loads the hash tag list once
     * so later hash searches filter it locally.
     */
    private void setupForTagChoice() {

        contentET.setTagListener(new PostTagListener());

        fragmentRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        int heightDiff = fragmentRoot.getRootView().getHeight() - fragmentRoot.getHeight();
                        if (heightDiff > 100) {
                            if (contentET.isFocused()) {
                                return;
                            }
                        }
                    }
                });

        originalMemberList = new ArrayList<>();
        showingMemberList = new ArrayList<>();
        // The adapter is bound to showingMemberList, so the searches below change what it shows by
        // editing that list in place.
        memberAdapter = new MemberAdapter(getActivity(), getToken(), showingMemberList, true, false, getProfileResponse().userDetail.userId);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hands the tapped member to TagEditText, which turns the typed tag into the
                // selected member.
                contentET.selectMemberTag(showingMemberList.get(i));
            }
        });

        originalHashTagList = new ArrayList<>();
        showingHashTagList = new ArrayList<>();
        hashTagAdapter = new HashTagChoiceAdapter(getActivity(), showingHashTagList);
        hashTagListView.setAdapter(hashTagAdapter);
        hashTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hands the tapped tag's name to TagEditText in the same way.
                contentET.selectHashTag(showingHashTagList.get(i).name);
            }
        });

        // An empty keyword fetches the full tag list. Until the response arrives,
        // originalHashTagList is empty, so hash searches show nothing.
        getHashTagList("");

        // Both choice lists start hidden and the submit button visible.
        showTagChoice(TagEditText.TagMode.NORMAL_INPUT);
    }

    /**
     * TagEditText reports the current mode together with the tag text it collected; each mode
     * shows its list and runs its search, and any other mode returns to normal input.
     */
    class PostTagListener implements TagEditText.TagListener {
        @Override
        public void triggerTagSelection(TagEditText.TagMode tagMode, String tagString) {
            if (tagMode == TagEditText.TagMode.HASH_TAG) {
                showTagChoice(TagEditText.TagMode.HASH_TAG);
                localSearchHashTag(tagString);
            } else if (tagMode == TagEditText.TagMode.MEMBER_TAG) {
                showTagChoice(TagEditText.TagMode.MEMBER_TAG);
                localSearchMember(tagString);
            } else {
                showTagChoice(TagEditText.TagMode.NORMAL_INPUT);
            }
        }
    }

    /**
     * The list is emptied at once, and the server is asked only from three characters on. For
     * example "An" leaves the list empty, while "Ann" starts a request that may later fill it.
     */
    private void localSearchMember(String tagString) {
        lastMemberKeyword = tagString;
        showingMemberList.clear();
        memberAdapter.notifyDataSetChanged();
        if (tagString.length() >= 3) {
            getStaffList(tagString);
        }
    }

    /**
     * Filters the cached tags with OneTouchHelper.matchString; the null check covers a tag
     * response that set the cache to null.
     */
    private void localSearchHashTag(String tagString) {
        showingHashTagList.clear();
        if (originalHashTagList != null) {
            for (Tag tag : originalHashTagList) {
                if (OneTouchHelper.matchString(tag.name, tagString)) {
                    showingHashTagList.add(tag);
                }
            }
        }
        hashTagAdapter.notifyDataSetChanged();
    }

    /**
     * Submit is hidden only for member tagging and shown again on normal input; hash tagging
     * leaves its visibility as it was.
     */
    private void showTagChoice(TagEditText.TagMode mode) {
        switch (mode) {
            case HASH_TAG:
                memberListView.setVisibility(View.GONE);
                hashTagListView.setVisibility(View.VISIBLE);
                break;
            case MEMBER_TAG:
                submitButton.setVisibility(View.GONE);
                memberListView.setVisibility(View.VISIBLE);
                hashTagListView.setVisibility(View.GONE);
                break;
            case NORMAL_INPUT:
                submitButton.setVisibility(View.VISIBLE);
                memberListView.setVisibility(View.GONE);
                hashTagListView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Server lookup for member tagging, keyed by the typed keyword. An error leaves the list empty
     * as localSearchMember left it.
     */
    private void getStaffList(final String keyword) {
        APIService.getStaffList(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Object response, String fileUrl) {
                // The response replaces originalMemberList and the showing list. A response for
                // an older keyword is ignored.
                if (!keyword.equals(lastMemberKeyword))
                    return;
                // Example: typing "Ann" then "Anna" sends two requests; if the "Ann" reply comes
                // last, lastMemberKeyword is "Anna" and that reply is dropped. Accepted results
                // are filtered again locally with matchString.
                showingMemberList.clear();
                ArrayList<MemberInfo> memberInfoArrayList = (ArrayList<MemberInfo>) response;
                originalMemberList = memberInfoArrayList;
                if (originalMemberList != null) {
                    for (MemberInfo member : originalMemberList) {
                        if (OneTouchHelper.matchString(member.name, keyword)) {
                            showingMemberList.add(member);
                        }
                    }
                }
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorStatus, int errorCode) {
            }
        }, getToken(), getProfileResponse().userDetail.userId, keyword);
    }

    /**
     * Only replaces the cache; the showing list is not refreshed, so a hash search already on
     * screen updates at the next keystroke.
     */
    private void getHashTagList(final String keyword) {
        APIService.getTagList(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Object response, String fileUrl) {
                ArrayList<Tag> tagList = (ArrayList<Tag>) response;
                originalHashTagList = tagList;
            }

            @Override
            public void onError(String errorStatus, int errorCode) {
            }
        }, getToken(), getProfileResponse().userDetail.userId, keyword);
    }

    /**
     * Converts the editor's spans back to HTML and sends a new post. The filePaths argument is not
     * read; the upload path comes from the mediaPathToUpload field.
     */
    private void addPost(String title, final Spannable content, String filePaths) {
        String htmlString = "";
        final int start = 0, end = content.length();

        // Spans are sorted by start offset so the text between them is copied in reading order.
        List<URLSpan> spanList = Arrays.asList(content.getSpans(start, end, URLSpan.class));
        Collections.sort(spanList, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan o1, URLSpan o2) {
                return content.getSpanStart(o1) - content.getSpanStart(o2);
            }
        });

        List<String> hashTagList = new ArrayList<>();
        List<String> memberIdList = new ArrayList<>();

        int lastEnd = 0;
        try {
            for (URLSpan span : spanList) {
                // Plain text up to the span is appended, then markup for the span. A member span
                // uses its URL as the member id and the text after '@' as the name; a hash span
                // uses its URL as the tag.
                int spanStart = content.getSpanStart(span);
                Log("end: " + lastEnd + " start: " + spanStart);
                htmlString += content.subSequence(lastEnd, spanStart);
                lastEnd = content.getSpanEnd(span);
                // Example: "Hi @Ann" with a span over 3 to 7 whose URL is "42" gives "Hi "
                // followed by the member markup for id "42" and name "Ann", and "42" goes into
                // memberIdList.
                if (content.charAt(spanStart) == '@') {
                    String spanString = content.subSequence(spanStart + 1, lastEnd).toString();
                    htmlString += OneTouchHelper.getMemberHtmlTag(getActivity(), span.getURL(), spanString, true);
                    Log("htmlString: " + htmlString);
                    memberIdList.add(span.getURL());
                } else if (content.charAt(spanStart) == '#') {
                    htmlString += OneTouchHelper.getHashHtmlTag(getActivity(), span.getURL());
                    Log("htmlString: " + htmlString);
                    hashTagList.add(span.getURL());
                }
            }
            // Appends whatever text follows the last span, or the whole text when there are no
            // spans.
            if (lastEnd <= content.length()) {
                htmlString += content.subSequence(lastEnd, content.length());
            }
            Log("htmlString: " + htmlString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mirror of prefillField's decoding: newlines become "<br />", emoji are replaced through
        // EmojiMapUtil and the result is UTF-8 encoded.
        String bodyText = OneTouchHelper.encodeStringToUTF8(EmojiMapUtil.replaceUnicodeEmojis(htmlString.replace("\n", "<br />")));

        // The auto tag goes after a space at the end of the body and also into the tag list sent
        // alongside it.
        if (autoTag != null && autoTag.length() > 0) {
            bodyText += " " + OneTouchHelper.getHashHtmlTag(getActivity(), autoTag);
            hashTagList.add(autoTag);
        }

        // On success the fragment closes; error handling is left to DefaultVolleyCallback. The
        // privacy index is sent as a string.
        APIService.addPosts(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String fileUrl) {
                FragmentHelper.closeTopFragment(getActivity());
            }
        }), getToken(), getProfileResponse().userDetail.userId, title, bodyText, mediaPathToUpload, hashTagList, memberIdList, spin_privacy.getChoiceIndex() + "");
    }

    /**
     * Same conversion as addPost, but member spans are first looked up in the memberIdList field
     * so names restored by prefillField are sent as their ids. The local list named memberIdList
     * shadows the field, so the field is reached through this.
     */
    private void editPost(String title, final Spannable content, String filePaths) {
        String htmlString = "";
        final int start = 0, end = content.length();

        List<URLSpan> spanList = Arrays.asList(content.getSpans(start, end, URLSpan.class));
        Collections.sort(spanList, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan o1, URLSpan o2) {
                return content.getSpanStart(o1) - content.getSpanStart(o2);
            }
        });

        List<String> hashTagList = new ArrayList<>();
        List<String> memberIdList = new ArrayList<>();

        int lastEnd = 0;
        try {
            Log.d("Alex", "spanList Size: " + spanList.size());
            for (URLSpan span : spanList) {
                int spanStart = content.getSpanStart(span);
                Log("end: " + lastEnd + " start: " + spanStart);
                htmlString += content.subSequence(lastEnd, spanStart);
                lastEnd = content.getSpanEnd(span);
                if (content.charAt(spanStart) == '@') {
                    String spanString = content.subSequence(spanStart + 1, lastEnd).toString();

                    // Spans restored from the post carry the member name as their URL; spans not
                    // found in the map send their URL unchanged.
                    if (this.memberIdList.containsKey(span.getURL())) {
                        Log.d("Alex", "containsKey , URLSpan : " + span.getURL());
                        String mId = this.memberIdList.get(span.getURL());
                        htmlString += OneTouchHelper.getMemberHtmlTag(getActivity(), mId, spanString, true);
                        memberIdList.add(this.memberIdList.get(span.getURL()));
                    } else {
                        Log.d("Alex", "URLSpan : " + span.getURL());
                        htmlString += OneTouchHelper.getMemberHtmlTag(getActivity(), span.getURL(), spanString, true);
                        memberIdList.add(span.getURL());
                    }

                    Log("htmlString: " + htmlString);
                } else if (content.charAt(spanStart) == '#') {
                    htmlString += OneTouchHelper.getHashHtmlTag(getActivity(), span.getURL());
                    Log("htmlString: " + htmlString);
                    hashTagList.add(span.getURL());
                }
            }
            if (lastEnd <= content.length()) {
                htmlString += content.subSequence(lastEnd, content.length());
            }
            Log("htmlString: " + htmlString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String bodyText = OneTouchHelper.encodeStringToUTF8(EmojiMapUtil.replaceUnicodeEmojis(htmlString.replace("\n", "<br />")));

        if (autoTag != null && autoTag.length() > 0) {
            bodyText += " " + OneTouchHelper.getHashHtmlTag(getActivity(), autoTag);
            hashTagList.add(autoTag);
        }


        // The request sends filePaths (null when the server file is kept) together with image_name
        // and video_name from the submit click. It shows a loading dialog, closes the fragment on
        // success and, on error, alerts and leaves the form open.
        APIService.UpdatePosts(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

                showLoadingDialog();

            }

            @Override
            public void onResponse(Object response, String fileUrl) {
                closeLoadingDialog();
                FragmentHelper.closeTopFragment(getActivity());

            }

            @Override
            public void onError(String errorStatus, int errorCode) {
                closeLoadingDialog();
                alert(errorStatus);
            }
        }, getToken(), post.id, title, bodyText, filePaths, hashTagList, memberIdList, image_name, video_name, spin_privacy.getChoiceIndex() + "");

    }


    /**
     * The dialog opens only when OneTouchHelper.checkPermission returns true; its three buttons
     * choose gallery, camera photo or camera video.
     */
    public void showMediaDialog() {

        if (OneTouchHelper.checkPermission(getActivity())) {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pick_image(false);
                        }
                    })
                    .setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takePhoto();
                        }
                    })
                    .setNeutralButton(getString(R.string.activityfeed_addnewpost_camera_video), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takeVideo();
                        }
                    });

            mBuilder.show();

        }
    }

    /**
     * Both branches use PICK_IMAGE. onActivityResult tells them apart because the selector returns
     * paths in "selector_results", while the system picker returns a Uri in getData().
     */
    public void pick_image(boolean multiple) {
        if (multiple) { // multi_button
            Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
            // max number of images to be selected
            intent.putExtra("selector_max_image_number", MAX_IMAGE_NUMBER);
            // don't show camera button
            intent.putExtra("selector_show_camera", false);

            // start the selector
            startActivityForResult(intent, PICK_IMAGE);
        } else { // gallery
            Intent intent = null;
            // From KitKat on, the document picker offers images and videos together; older
            // versions offer only images through a chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                String[] mimetypes = {"image/*", "video/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            } else {
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent = Intent.createChooser(intent, "Select Image");
            }

            startActivityForResult(intent, PICK_IMAGE);


        }
    }

    /**
     * Capture target for the camera intents. The camera writes to the file given as EXTRA_OUTPUT,
     * so onActivityResult reads the path from here rather than from the result data.
     */
    public File mediaFile;

    public void takePhoto() {

        // Replaces the process-wide VM policy with an empty one, so VM-policy checks such as those
        // on file Uris no longer apply for the rest of the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File storageDir = new File(Constants.OneTouchFolder);

            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {

                    if (!storageDir.exists()) storageDir.mkdirs();

                    // createTempFile adds its own digits between the name and ".jpg", so each
                    // capture gets a new file that already exists, empty, before the camera writes
                    // to it.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "IMG_" + timeStamp;

                    mediaFile = File.createTempFile(imageFileName, ".jpg", storageDir);

                    if (mediaFile.exists()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // From Lollipop on, the file is shared through the app's provider
                            // authority, the package name plus ".provider"; older versions pass a
                            // file Uri.
                            Uri contentUri = GenericFileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", mediaFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        } else {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
                        }

                        startActivityForResult(takePictureIntent, TAKE_PIC);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records to a new file named by the current time in milliseconds. The ".mp4" ending is what
     * the rest of the class uses to treat the result as video. The file is not created beforehand
     * and is always shared through the provider.
     */
    public void takeVideo() {

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File storageDir = new File(Constants.OneTouchFolder);

            if (!storageDir.exists())
                storageDir.mkdirs();

            mediaFile = new File(storageDir, System.currentTimeMillis() + ".mp4");
            if (mediaFile != null) {
                Uri contentUri = GenericFileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".provider", mediaFile);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                startActivityForResult(takeVideoIntent, TAKE_VIDEO);
            }
        }
    }


    /**
     * Decodes the file, resizes it with the maxWidth and maxHeight limits, rotates it with
     * ExifUtil using the source file's metadata, and writes it as JPEG at photoQuality to
     * resultPath. When both paths are equal the photo is overwritten in place. If decoding fails
     * nothing is written and the source is left as it was.
     */
    private void editBitmapForUpload(String mediaPath, String resultPath, boolean isTakePhoto) {

        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(mediaPath);

        if (bitmap == null) {
            return;
        }
        Bitmap rBitmap = ExifUtil.rotateBitmap(mediaPath, BitmapHelper.getResizedBitmap(bitmap, maxWidth, maxHeight));
        bitmap = rBitmap;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(resultPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, photoQuality, fout);
            // Only camera photos are passed to the media scan after writing.
            if (isTakePhoto) {
                OneTouchHelper.scan_media(getActivity(), resultPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                // The rotated bitmap is recycled once written.
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera files are always named ".jpg", so a captured photo is always resized and rotated
        // before it becomes the chosen media.
        if (requestCode == TAKE_PIC && resultCode == Activity.RESULT_OK) {
            if (mediaFile != null) {
                String mediaPath = mediaFile.getAbsolutePath();
                Log("mediaPath: " + mediaPath);

                if (mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith(".jpeg") || mediaPath.toLowerCase().endsWith(".png")) {
                    editBitmapForUpload(mediaPath, mediaPath, true);
                }

                mediaPathToUpload = mediaPath;
                list_media.add(mediaPath);
            }
            updateUploadLayout();
        } else if (requestCode == TAKE_VIDEO && resultCode == Activity.RESULT_OK) {
            if (mediaFile != null) {
                final String mediaPath = mediaFile.getAbsolutePath();
                Log("mediaPath: " + mediaPath);
                mediaPathToUpload = mediaPath;
                list_media.add(mediaPath);
            }
            updateUploadLayout();
        } else if (requestCode == PICK_IMAGE && data != null) {

            if (data.getData() != null) {

                // A single pick from the system picker is resolved to a file path by FileHelper
                // and used as is, without resizing.
                mediaPathToUpload = FileHelper.getPath(getContext(), data.getData());

            } else {
                ArrayList<String> paths = data.getStringArrayListExtra("selector_results");

                // With the limit at one image the loop normally runs once, and if several paths
                // came back the last supported one wins. An unsupported extension only raises an
                // alert and leaves the previous media in place.
                for (String mediaPath : paths) {
                    Log("mediaPath: " + mediaPath);
                    if (mediaPath.endsWith(".mp4")) {
                        mediaPathToUpload = mediaPath;
                        list_media.add(mediaPathToUpload);
                    } else {
                        if (mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith(".jpeg") || mediaPath.toLowerCase().endsWith(".png")) {
                            File dir = new File(Constants.OneTouchFolder);
                            if (!dir.exists())
                                dir.mkdirs();

                            // The resized copy keeps the picked file's name but goes into the app
                            // folder, so a ".png" name can end up holding JPEG data.
                            // mediaPathToUpload keeps the picked path, while the copy's path goes
                            // into list_media.
                            String mediaPathNew = dir.getPath() + mediaPath.substring(mediaPath.lastIndexOf("/"));

                            editBitmapForUpload(mediaPath, mediaPathNew, false);
                            mediaPathToUpload = mediaPath;
                            list_media.add(mediaPathNew);

                        } else {
                            alert(getString(R.string.file_not_supported));
                        }
                    }
                }
            }
            updateUploadLayout();
        }
        // The superclass is called after this fragment has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the preview from the extension of mediaPathToUpload. Server files, those equal to the
     * post's own image or video, load through APIService.getFileUrl; local videos get a mini
     * thumbnail and local images a 512 by 512 centre-cropped thumbnail. Any other extension hides
     * the preview but keeps the path set, so submit stays enabled and the attachment row stays
     * disabled.
     */
    protected void updateUploadLayout() {
        if (mediaPathToUpload != null) {
            if (mediaPathToUpload.endsWith(".mp4")) {
                uploadImageViewPlay.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.VISIBLE);

                File file = new File(mediaPathToUpload);

                // A server video has no local file, so its preview uses the post's thumbnail name
                // instead.
                if (post != null && post.video != null && post.video.equals(mediaPathToUpload)) {
                    UrlImageViewHelper.setUrlDrawable(uploadImageView, APIService.getFileUrl(getToken(), post.thumbnail));
                } else {
                    uploadImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mediaPathToUpload, MediaStore.Video.Thumbnails.MINI_KIND));
                }
                uploadRemove.setVisibility(View.VISIBLE);
            } else {
                if (mediaPathToUpload.toLowerCase().endsWith(".jpg") || mediaPathToUpload.toLowerCase().endsWith(".jpeg") || mediaPathToUpload.toLowerCase().endsWith(".png")) {
                    uploadImageViewPlay.setVisibility(View.INVISIBLE);
                    uploadLayout.setVisibility(View.VISIBLE);

                    File file = new File(mediaPathToUpload);

                    if (post != null && post.image != null && post.image.equals(mediaPathToUpload)) {
                        UrlImageViewHelper.setUrlDrawable(uploadImageView, APIService.getFileUrl(getToken(), mediaPathToUpload));
                    } else {
                        uploadImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mediaPathToUpload), 512, 512));
                    }
                    uploadRemove.setVisibility(View.VISIBLE);
                } else {
                    uploadImageViewPlay.setVisibility(View.INVISIBLE);
                    uploadLayout.setVisibility(View.GONE);
                    uploadRemove.setVisibility(View.GONE);
                }
            }
        } else {
            uploadImageViewPlay.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.GONE);
            uploadRemove.setVisibility(View.GONE);
        }
        // Called at the end of every branch, because adding or removing media changes whether the
        // submit button looks enabled.
        setSubmitButtonAlpha();
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }
}
