/*
 * Shows the comments of one post and lets the user add a new comment, edit one of theirs, or
 * delete one. The post id comes from the fragment arguments. getCommentList fills commentList,
 * which the list adapter holds, and also sets source. Comment text is typed into one of two
 * tag-aware fields, commentET or edit_commentET, and the post flag records which field is active.
 * Member and hashtag spans are turned into HTML links before being sent. Opening a comment for
 * editing does the reverse: it parses the stored HTML back into plain text with red,
 * non-underlined URLSpans over each tag.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Comment;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.model.internal.Tag;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.TagEditText;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.MemberAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Detail-page fragment for the activity feed section; all views, lists and adapters are bound in
 * onCreateView, and the network callbacks update them in place.
 */
public class ActivityFeedCommentsFragment extends _AbstractMainFragment {
    ListView listView;
    TagEditText commentET;
    TagEditText edit_commentET;
    TextView postButton;
    TextView saveButton;
    RelativeLayout rl_menu;

    ListView hashTagListView;
    ListView memberListView;

    /**
     * The same list instance is given to the comments adapter, so it is cleared and refilled
     * rather than replaced.
     */
    List<Comment> commentList;
    ActivityFeedCommentsAdapter adapter;
    /**
     * Post id read from the "postID" argument that newInstance stores.
     */
    String mPostID;
    /**
     * Id of the comment opened for editing, set by the dialog's first option and read by the save
     * button.
     */
    String mCommentID;
    String staff_id;
    /**
     * Source of the post with spaces removed and lower-cased, set only when a getCommentList
     * response arrives; editPosts sends it, so it is null until then.
     */
    String source;

    LinearLayout ll_save;
    LinearLayout ll_post;

    TextView tv_back;

    /**
     * True while the new-comment field is active, false while a comment is being edited;
     * tag-choice clicks insert into the field this selects.
     */
    Boolean post = true;
    String email;

    /**
     * originalMemberList holds the last server result; showingMemberList is the instance bound to
     * memberAdapter and must be mutated, not reassigned.
     */
    List<MemberInfo> originalMemberList;
    List<MemberInfo> showingMemberList;
    MemberAdapter memberAdapter;

    /**
     * originalHashTagList holds every known hashtag from the server; showingHashTagList is the
     * filtered subset bound to hashTagAdapter.
     */
    List<Tag> originalHashTagList;
    List<Tag> showingHashTagList;
    HashTagChoiceAdapter hashTagAdapter;

    /**
     * Maps a mention's display name, without '@', to its member id; filled while parsing a comment
     * for editing and read when rebuilding its spans.
     */
    public HashMap<String, String> memberIdList = new HashMap<>();
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Shared by both edit fields: it switches which choice list is visible and refreshes that list
     * for the text typed after '#' or '@'.
     */
    class PostTagListener implements TagEditText.TagListener {
        @Override
        public void triggerTagSelection(TagEditText.TagMode mode, String tagToSearch) {
            if (mode == TagEditText.TagMode.HASH_TAG) {
                showTagChoice(TagEditText.TagMode.HASH_TAG);
                localSearchHashTag(tagToSearch);
            } else if (mode == TagEditText.TagMode.MEMBER_TAG) {
                showTagChoice(TagEditText.TagMode.MEMBER_TAG);
                // Members are only queried from the server once the search text has at least three
                // characters; shorter text empties the visible list instead of sending a request.
                if (tagToSearch.length() > 2) {
                    getStaffList(tagToSearch);
                } else {
                    showingMemberList.clear();
                    memberAdapter.notifyDataSetChanged();
                }
            } else {
                showTagChoice(TagEditText.TagMode.NORMAL_INPUT);
            }
        }
    }

    /**
     * The post id travels in the arguments bundle, so it can be read back when the view is
     * created.
     */
    public static Fragment newInstance(String postID) {
        ActivityFeedCommentsFragment fragment = new ActivityFeedCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("postID", postID);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the views and wires their listeners, then creates the comment adapter and starts
     * loading comments. The adapter must exist before getCommentList runs, because the response
     * refreshes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.feed_comments_fragment, null);
        GALogger.logScreenName(getActivity(), "LFFeed_Comments");

        mPostID = getArguments().getString("postID");
        tv_back = (TextView) rootView.findViewById(R.id.tv_back);

        ll_post = (LinearLayout) rootView.findViewById(R.id.ll_post);
        ll_save = (LinearLayout) rootView.findViewById(R.id.ll_save);
        listView = (ListView) rootView.findViewById(R.id.feed_comment_listview);
        commentET = (TagEditText) rootView.findViewById(R.id.feed_comment_edittext);
        edit_commentET = (TagEditText) rootView.findViewById(R.id.feed_comment_edit_edittext);
        postButton = (TextView) rootView.findViewById(R.id.feed_comment_post);
        saveButton = (TextView) rootView.findViewById(R.id.feed_comment_save);
        rl_menu = (RelativeLayout) rootView.findViewById(R.id.rl_menu);

        hashTagListView = (ListView) rootView.findViewById(R.id.feed_comment_tag_choice_listview);
        memberListView = (ListView) rootView.findViewById(R.id.feed_comment_member_choice_listview);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });
        // Both watchers only refresh the button alpha, so each button dims or brightens as its
        // field is emptied or filled.
        commentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPostButtonAlpha();
            }
        });
        edit_commentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPostButtonAlpha();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays clickable while dimmed; this length check is what stops an
                // empty comment from being sent.
                if (commentET.getText().toString().length() > 0) {
                    hideKeyboard();
                    addComment((Spannable) commentET.getText());
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_commentET.getText().toString().length() > 0) {
                    // editPosts reads the field's spans into HTML before it returns, so cancelEdit
                    // can clear the field right afterwards without losing the text being sent.
                    editPosts(mCommentID, staff_id, email, (Spannable) edit_commentET.getText(), "0");
                    cancelEdit();
                }
            }
        });

        // Sets the tag listeners on both fields and starts loading hashtags, so the hashtag list
        // can be filtered once the user types '#'.
        setupForTagChoice();

        commentList = new ArrayList<>();
        // Takes the current user's id, and opens the action dialog for a comment when its down
        // arrow is pressed.
        adapter = new ActivityFeedCommentsAdapter(getActivity(), getToken(), getProfileResponse().userDetail.userId, commentList, new ActivityFeedCommentsAdapter.PostAdapterListener() {
            @Override
            public void onDownArrowPressed(Comment comment, int index) {
                downArrowDialog(comment, index);
            }
        });
        listView.setAdapter(adapter);

        getCommentList();
        setPostButtonAlpha();

        return rootView;
    }

    /**
     * Full opacity when a field has text, 0.3 when it is empty; both buttons are updated on every
     * call, whichever field changed.
     */
    private void setPostButtonAlpha() {
        if (commentET.getText().toString().length() > 0) {
            postButton.setAlpha(1);
        } else {
            postButton.setAlpha(0.3f);
        }

        if (edit_commentET.getText().toString().length() > 0) {
            saveButton.setAlpha(1);
        } else {
            saveButton.setAlpha(0.3f);
        }
    }

    /**
     * Offers the actions from a string array: item 0 puts the comment into the edit field, and
     * item 1 sends a delete request through editPosts.
     */
    private void downArrowDialog(final Comment comment, final int position) {
        Resources res = getResources();
        String[] actionArray = res.getStringArray(R.array.activityfeed_edit_comment_list_opition);
        List<String> actionList = Arrays.asList(actionArray);
        final CharSequence[] items = actionList.toArray(new String[actionList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Edit mode hides the post row and the menu, shows the save row and the back
                // control, and sets post to false so tag picks go into edit_commentET.
                if (which == 0) {
                    post = false;
                    ll_post.setVisibility(View.GONE);
                    ll_save.setVisibility(View.VISIBLE);
                    tv_back.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);

                    // Staff id, comment id and lower-cased email are kept for the save button's
                    // later editPosts call.
                    staff_id = comment.member_info.staff_id;
                    mCommentID = comment.id;
                    email = comment.member_info.email.toLowerCase();

                    //For Tag Decoration
                    List<String> tagList = new ArrayList<String>();
                    String content = OneTouchHelper.decodeUTF8String(comment.content);

                    // Each '#' or '@' that begins the text of a link is collected up to its
                    // "</a>". For example, <a href="...">#sale</a> adds "#sale". A '#' that is not
                    // link text is skipped.
                    int indexHashForwarded = 0;
                    int indexMentionForwarded = 0;
                    for (int i = 0; i < content.length(); i++) {
                        if (content.charAt(i) == '#') {
                            int indexHashStart = i;
                            int indexHashEnd = content.indexOf("</a>", indexHashStart);
                            if (isLinkText(content, indexHashStart, indexHashEnd)) {
                                tagList.add(content.substring(indexHashStart, indexHashEnd).trim());
                                indexHashForwarded = indexHashEnd;
                            }
                        }

                        // A mention is a link ending in "</a>" and carrying "m_id=" before ">@". An
                        // '@' that is not link text (such as a plain address) is skipped, as a '#' is.
                        if (content.charAt(i) == '@') {
                            int indexMentionStart = i;
                            int indexMentionEnd = content.indexOf("</a>", indexMentionStart);
                            if (!isLinkText(content, indexMentionStart, indexMentionEnd)) continue;
                            tagList.add(content.substring(indexMentionStart, indexMentionEnd).trim());

                            int indexMemberIDStart = content.indexOf("m_id=", indexMentionForwarded);
                            int indexMentionIDEnd = content.indexOf(">@", indexMemberIDStart);

                            // For ...m_id=42">@Ann</a>, the key is "Ann" and the value is "42".
                            // The -1 drops the character just before ">@", here the closing quote.
                            // A mention whose own link has no "m_id=" keeps no id.
                            if (indexMemberIDStart >= 0 && indexMentionIDEnd == indexMentionStart - 1)
                            memberIdList.put(content.substring(indexMentionStart + 1, indexMentionEnd).trim(),
                                    content.substring(indexMemberIDStart + "m_id=".length(), indexMentionIDEnd - 1).trim());
                            indexMentionForwarded = indexMentionEnd;
                        }
                    }

                    Log.d("Sam", "tagList :" + tagList.toString());
                    Log.d("Sam", "memberIdList : " + memberIdList.toString());

                    // Turns stored HTML into editable text. For example, hi<br /><a
                    // href="x">#sale</a> becomes "hi", a newline, then "#sale", so each tag's text
                    // stays in place with its link markup removed.
                    String modifiedText = content.replaceAll("<br />", "\n")
                            .replaceAll("<a[^>]*>", "")
                            .replaceAll("</a>", "");
                    modifiedText = EmojiMapUtil.replaceCheatSheetEmojis(modifiedText);
                    if (tagList.size() < 1) {
                        edit_commentET.setText(modifiedText);
                    } else {
                        // frequencyForwarded is the offset in modifiedText just past the previous
                        // tag. end is the offset in the edit field just past the previous span. A
                        // tag that occurs more than once is searched from these offsets, so each
                        // occurrence gets its own span. A tag that occurs once is also searched
                        // from these offsets.
                        edit_commentET.setText("");
                        int frequencyForwarded = 0;
                        int end = 0;
                        for (int i = 0; i < tagList.size(); i++) {
                            int tagLength = tagList.get(i).length();
                            int indexStart;
                            if (Collections.frequency(tagList, tagList.get(i)) > 1) {
                                indexStart = modifiedText.indexOf(tagList.get(i), frequencyForwarded);
                            } else {
                                indexStart = modifiedText.indexOf(tagList.get(i), frequencyForwarded);
                            }
                            int tagEnd = indexStart + tagLength;

                            // Copies the untagged text since the previous tag, then the tag
                            // itself. For "hi #sale now" with tag "#sale", this appends "hi " and
                            // then "#sale".
                            edit_commentET.append(modifiedText.substring(frequencyForwarded, indexStart));
                            edit_commentET.append(tagList.get(i));

                            // The span URL is the tag without its first character ('#' or '@'),
                            // or for a mention the member id from memberIdList. editPosts sends
                            // this value in hashTagList or mentionList.
                            String spanUrl = tagList.get(i).substring(1, tagList.get(i).length());
                            if (tagList.get(i).charAt(0) == '@' && memberIdList.containsKey(spanUrl)) {
                                spanUrl = memberIdList.get(spanUrl);
                            }
                            // A span with no underline, drawn in red; its URL is what editPosts
                            // later reads back.
                            URLSpan hashTag = new URLSpan(spanUrl) {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setUnderlineText(false);
                                    ds.setColor(getActivity().getResources().getColor(R.color.red));
                                }
                            };

                            // The span start is searched in the field's current text from end. In
                            // the "hi #sale now" example, "#sale" is found at 3, so the span
                            // covers 3 to 8.
                            Editable edit_content = edit_commentET.getText();
                            int start;
                            if (Collections.frequency(tagList, tagList.get(i)) > 1) {
                                start = edit_commentET.getText().toString().indexOf(tagList.get(i), end);
                            } else {
                                start = edit_commentET.getText().toString().indexOf(tagList.get(i), end);
                            }

                            end = start + tagList.get(i).length();
                            edit_content.setSpan(hashTag, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The field's text is set again from its own Editable after each span
                            // is added, before the next tag is appended.
                            edit_commentET.setText((Editable)edit_content);
                            frequencyForwarded = indexStart + tagList.get(i).length();
                            // After the last tag, any text past it is appended; in the example, "
                            // now" follows offset 8 of a 12-character text.
                            if (i == tagList.size() - 1 && tagEnd != modifiedText.length()) {
                                edit_commentET.append(modifiedText.substring(frequencyForwarded, modifiedText.length()));
                            }
                        }
                    }

                    // Passes the edited row's position to the adapter; cancelEdit passes -1 for
                    // the same call.
                    adapter.alphaItems(position);

                    edit_commentET.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_commentET, 1);

                } else if (which == 1) {
                    // A delete passes null content and the action "1", so editPosts sends an empty
                    // body and empty tag lists.
                    editPosts(comment.id, comment.member_info.staff_id, comment.member_info.email, null, "" + which);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Whether the text from start to end is a link's whole text: it follows the opening tag's '>'
     * and runs to the next tag, at end.
     */
    static boolean isLinkText(String content, int start, int end) {
        return start > 0 && start < end && content.charAt(start - 1) == '>'
                && content.indexOf("<", start) == end;
    }

    /**
     * Returns to new-comment mode: clears the edit field, restores the post row and menu, hides
     * the save row and the back control, and sets post to true.
     */
    private void cancelEdit() {
        //cancel alpha
        adapter.alphaItems(-1);
        //close keyboard
        hideKeyboard();
        //show post
        post = true;
        edit_commentET.setText("");
        ll_post.setVisibility(View.VISIBLE);
        rl_menu.setVisibility(View.VISIBLE);
        ll_save.setVisibility(View.GONE);
        adapter.alphaItems(-1);
        tv_back.setVisibility(View.GONE);
    }

    /**
     * Sends an edit or delete of one comment. With content, the spans are converted to HTML as
     * addComment does and action "0" is sent. With null content, an empty HTML string is sent. The
     * email parameter shadows the field of the same name.
     */
    private void editPosts(
            String commentID,
            String staffID,
            String email,
            final Spannable content,
            String action

    ) {
        List<String> hashTagList = new ArrayList<>();
        List<String> mentionList = new ArrayList<>();

        String htmlString = "";
        // An edit whose text produces an empty HTML string returns before any request is made; a
        // delete skips this whole block and is always sent.
        if (content != null) {
            final int contentLength = content.length();

            // URLSpan
            List<URLSpan> spans = Arrays.asList(content.getSpans(0, contentLength, URLSpan.class));

            // Sort by starting position
            Collections.sort(spans, new Comparator<URLSpan>() {
                @Override
                public int compare(URLSpan o1, URLSpan o2) {
                    return content.getSpanStart(o1) - content.getSpanStart(o2);
                }
            });
            // At this point the spans are sorted properly.
            try {
                // Walks the spans in start order. Each one adds the plain text since the previous
                // span, then the link HTML in place of the span's text.
                int end = 0;
                for (URLSpan span : spans) {
                    int start = content.getSpanStart(span);
                    Log("end: " + end + " start: " + start);
                    htmlString += content.subSequence(end, start);
                    end = content.getSpanEnd(span);

                    // A mention span over "@Ann" with URL "42" becomes member HTML built from "42"
                    // and "Ann", and "42" goes into mentionList. A hashtag's HTML is built from
                    // its URL alone. A span that starts with any other character adds nothing, so
                    // its text is left out.
                    if (content.charAt(start) == '@') {
                        String middle = content.subSequence(start + 1, end).toString();
                        htmlString += OneTouchHelper.getMemberHtmlTag(getActivity(), span.getURL(), middle, true);
                        Log("htmlString: " + htmlString);
                        mentionList.add(span.getURL());
                    } else if (content.charAt(start) == '#') {
                        htmlString += OneTouchHelper.getHashHtmlTag(getActivity(), span.getURL());
                        Log("htmlString: " + htmlString);
                        hashTagList.add(span.getURL());
                    }
                }
                // Appends the text after the last span, or the whole text when there are no spans.
                if (end <= content.length())
                    htmlString += content.subSequence(end, content.length());
                Log("htmlString: " + htmlString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (htmlString.length() == 0) {
                return;
            }
            // Newlines become <br />, the reverse of the conversion done when a comment is opened
            // for editing.
            htmlString = htmlString.replace("\n", "<br />");
            htmlString = OneTouchHelper.encodeStringToUTF8(htmlString);
        }

        // On success the edit field is cleared, and comments and hashtags are reloaded, because
        // the edit may have added new hashtags.
        APIService.EditPostsComment(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object object, String message) {
                edit_commentET.setText("");
                getCommentList();
                getHashTagList();
            }
        }),
                getToken(),
                source,
                staffID,
                email,
                commentID,
                htmlString,
                hashTagList,
                mentionList,
                "" + action);
    }

    /**
     * Both fields get their own listener. Each choice list starts empty and hidden, and the full
     * hashtag list is requested once here.
     */
    private void setupForTagChoice() {
        commentET.setTagListener(new PostTagListener());
        edit_commentET.setTagListener(new PostTagListener());

        // List for @member choice
        originalMemberList = new ArrayList<>();
        showingMemberList = new ArrayList<>();
        memberAdapter = new MemberAdapter(getActivity(), getToken(), showingMemberList, true, false, getProfileResponse().userDetail.userId);
        memberListView.setAdapter(memberAdapter);

        // The post flag decides which field receives the picked member, so choices made during an
        // edit go into edit_commentET.
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (post) {
                    commentET.selectMemberTag(showingMemberList.get(position));
                } else {
                    edit_commentET.selectMemberTag(showingMemberList.get(position));
                }
            }
        });

        // List for #hashtag choice
        originalHashTagList = new ArrayList<>();
        showingHashTagList = new ArrayList<>();
        hashTagAdapter = new HashTagChoiceAdapter(getActivity(), showingHashTagList);
        hashTagListView.setAdapter(hashTagAdapter);
        hashTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (post) {
                    commentET.selectHashTag(showingHashTagList.get(position).name);
                } else {
                    edit_commentET.selectHashTag(showingHashTagList.get(position).name);
                }

            }
        });

        // Until this response arrives, originalHashTagList is the empty list created above, so
        // hashtag search finds nothing.
        getHashTagList();
        showTagChoice(TagEditText.TagMode.NORMAL_INPUT);
    }

    /**
     * Filters the full hashtag list with OneTouchHelper.matchString into the list the adapter
     * holds. The null check covers a response that carried no list.
     */
    private void localSearchHashTag(String tagToSearch) {
        showingHashTagList.clear();

        if (originalHashTagList != null) {
            for (Tag tag : originalHashTagList) {
                if (OneTouchHelper.matchString(tag.name, tagToSearch)) {
                    showingHashTagList.add(tag);
                }
            }
        }

        hashTagAdapter.notifyDataSetChanged();
    }

    /**
     * Shows at most one choice list: the hashtag list for HASH_TAG, the member list for
     * MEMBER_TAG, and neither for normal input.
     */
    private void showTagChoice(TagEditText.TagMode mode) {
        switch (mode) {
            case HASH_TAG:
                memberListView.setVisibility(View.GONE);
                hashTagListView.setVisibility(View.VISIBLE);
                break;

            case MEMBER_TAG:
                memberListView.setVisibility(View.VISIBLE);
                hashTagListView.setVisibility(View.GONE);
                break;

            case NORMAL_INPUT:
                memberListView.setVisibility(View.GONE);
                hashTagListView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the server for members matching name; errors are ignored and leave the visible list
     * unchanged.
     */
    private void getStaffList(String name) {
        APIService.getStaffList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object object, String message) {
                List<MemberInfo> memberList = (ArrayList<MemberInfo>) object;

                originalMemberList = memberList;

                // Clears and refills the adapter's own list instance instead of assigning the
                // result to it, because memberAdapter keeps a reference to showingMemberList.
                showingMemberList.clear();

                if (originalMemberList != null) {
                    for (MemberInfo info : originalMemberList) {
                        showingMemberList.add(info);
                    }
                }

                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String data, int status_code) {

            }

            @Override
            public void onRequestStart() {

            }
        }, getToken(), getProfileResponse().userDetail.userId, name);
    }

    /**
     * Replaces the full hashtag list with the server's list for an empty search string; errors
     * leave the previous list in place.
     */
    private void getHashTagList() {
        APIService.getTagList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object object, String message) {
                List<Tag> tagList = (ArrayList<Tag>) object;
                originalHashTagList = tagList;
            }

            @Override
            public void onError(String data, int status_code) {
            }

            @Override
            public void onRequestStart() {
            }
        }, getToken(), getProfileResponse().userDetail.userId, "");
    }

    /**
     * Reloads the post and copies its comments into the adapter's list. Errors are shown with
     * alert.
     */
    private void getCommentList() {
        APIService.getPostsDetail(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object object, String message) {
                Post mPost = (Post) object;
                commentList.clear();
                commentList.addAll(mPost.comment_list);
                // For example, a source of "Local Feed" is stored as "localfeed".
                source = mPost.source.replace(" ", "").toLowerCase();

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String data, int status_code) {
                alert(data);
            }

            @Override
            public void onRequestStart() {
            }
        }, getToken(), mPostID);
    }

    /**
     * Converts the new comment's spans to HTML and posts it, with the member ids and hashtags it
     * contains. A loading dialog is shown for the duration of the request.
     */
    private void addComment(final Spannable content) {
        final int contentLength = content.length();

        // URLSpan
        List<URLSpan> spans = Arrays.asList(content.getSpans(0, contentLength, URLSpan.class));

        // Sort by starting position
        Collections.sort(spans, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan o1, URLSpan o2) {
                return content.getSpanStart(o1) - content.getSpanStart(o2);
            }
        });
        // At this point the spans are sorted properly.
        String htmlString = "";
        int end = 0;
        List<String> hashTagList = new ArrayList<>();
        List<String> mentionList = new ArrayList<>();

        try {
            // Same span walk as in editPosts. For "hi #sale now" with a span over 3 to 8, the
            // result is "hi ", then the hashtag HTML, then " now".
            for (URLSpan span : spans) {
                int start = content.getSpanStart(span);
                Log("end: " + end + " start: " + start);
                htmlString += content.subSequence(end, start);
                end = content.getSpanEnd(span);

                if (content.charAt(start) == '@') {
                    String middle = content.subSequence(start + 1, end).toString();
                    htmlString += OneTouchHelper.getMemberHtmlTag(getActivity(), span.getURL(), middle, true);
                    Log("htmlString: " + htmlString);
                    mentionList.add(span.getURL());
                } else if (content.charAt(start) == '#') {
                    htmlString += OneTouchHelper.getHashHtmlTag(getActivity(), span.getURL());
                    Log("htmlString: " + htmlString);
                    hashTagList.add(span.getURL());
                }
            }
            if (end <= content.length())
                htmlString += content.subSequence(end, content.length());
            Log("htmlString: " + htmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A comment whose conversion produced nothing, for example because the span walk threw, is
        // not sent.
        if (htmlString.length() == 0) {
            return;
        }

        htmlString = htmlString.replace("\n", "<br />");

        htmlString = OneTouchHelper.encodeStringToUTF8(htmlString);
        // On success the field is cleared and comments and hashtags are reloaded. On error the
        // dialog is closed and the server's message is shown.
        APIService.addPostsComment(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object object, String message) {
                closeLoadingDialog();
                commentET.setText("");
                getCommentList();
                getHashTagList();
            }

            @Override
            public void onError(String data, int status_code) {
                closeLoadingDialog();
                alert(data);
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken(), mPostID, htmlString, hashTagList, mentionList);
    }

}
//end of class
