/*
 * Shows a paged feed of news posts with title, teaser, images and comment, like and share counts,
 * and lets the user open, comment on, like or share each one. onCreateView binds the views, and
 * initView attaches the adapter and a read-more footer before the first page is requested with a
 * null id. Each page response is appended to list_ofnews, the one list the adapter reads. Like,
 * share and a pending updatePostId each end in onRefreshNews, which fetches one post's counters
 * and patches that entry in place through Adapter.updateNews.
 */
package com.belrovik.onetouch.main.onefamily;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.CommentShareLike;
import com.belrovik.onetouch.common.model.internal.OFNews;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.model.internal.Share;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class OneFamilyFragment extends _AbstractMainFragment {
    /**
     * Id of a post whose counters need reloading; it is read and cleared in onHiddenChanged when
     * this fragment is shown again.
     */
    public static String updatePostId;
    ListView lv_ofns;
    LinearLayout linearlayout_search_bar;
    SearchView searchView;
    String mTag;
    TextView tv_read_more;
    PullToRefreshListView listView;
    List<Post> postList;
    TextView emptyListTV;
    /**
     * Backing data for the adapter, grown one page at a time by getNewsList and edited in place by
     * updateNews, so rows and counters stay in step with it.
     */
    List<OFNews> list_ofnews = new ArrayList<>();
    /**
     * Each read-more click records the last post id it paged from, in click order.
     */
    List<String> list_history = new ArrayList<>();
    ImageView addNewPost;
    Adapter adapter;

    /**
     * Each call to the returned factory's getFragment builds a new instance through newInstance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    /**
     * The arguments bundle is empty, so the "tag" lookup in onCreateView falls back to its default
     * "".
     */
    public static Fragment newInstance() {
        OneFamilyFragment fragment = new OneFamilyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every view lookup below must happen before initView, which reads lv_ofns and uses
        // listView as the footer's inflate parent.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.one_family_fragment, null);
        GALogger.logScreenName(getActivity(), "OneFamilyNews");

        mTag = getArguments().getString("tag", "");

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(TitleHelper.getTitle("of_news"));
        lv_ofns = (ListView) rootView.findViewById(R.id.lv_ofns);
        linearlayout_search_bar = (LinearLayout) rootView.findViewById(R.id.linearlayout_search_bar);
        searchView = (SearchView) rootView.findViewById(R.id.searchview);

        addNewPost = (ImageView) rootView.findViewById(R.id.activityfeed_addnewpost);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.activityfeed_listview);
        emptyListTV = (TextView) rootView.findViewById(R.id.activityfeed_listview_empty);
        initView();
        // Starts after initView because the response handler writes to adapter and tv_read_more;
        // the null id asks for the first page.
        getNewsList(null);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The id is cleared after use, so later show events don't reload the same post again.
        if (!hidden && updatePostId != null) {
            onRefreshNews(updatePostId);
            updatePostId = null;
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_FAMILY;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    protected void initView() {
        setReadMore();
        // setReadMore runs first so the footer is added before the adapter is set, an order older
        // ListView versions require.
        adapter = new Adapter();
        lv_ofns.setAdapter(adapter);
    }

    private void setReadMore() {
        // listView is passed only so the footer gets layout params; attachToRoot is false, and the
        // view is added to lv_ofns instead.
        ViewGroup footerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.read_more_listview_footer, listView, false);
        tv_read_more = (TextView) footerView.findViewById(R.id.tv_read_more);
        // Hidden until a page response shows there may be more posts.
        tv_read_more.setVisibility(View.GONE);
        tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLastPostId needs a non-empty list; the footer is only made visible after a
                // non-empty page has been appended.
                list_history.add(adapter.getLastPostId());
                getNewsList(adapter.getLastPostId());
            }
        });
        lv_ofns.addFooterView(footerView);
    }

    /**
     * Requests the page that follows lastId, or the first page when lastId is null, and appends
     * the result rather than replacing it.
     */
    public void getNewsList(String lastId) {
        APIService.getOneFamilyNews(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String fragmentTag) {
                List<OFNews> temp = (List<OFNews>) result;
                if (temp.size() > 0) {
                    list_ofnews.addAll(temp);
                    adapter.notifyDataSetChanged();
                    // A page of fewer than 5 posts is taken as the last one: 3 posts hides read
                    // more, while 5 or more keeps it visible for another request.
                    if (temp.size() < 5) {
                        tv_read_more.setVisibility(View.GONE);
                    } else {
                        tv_read_more.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_read_more.setVisibility(View.GONE);
                }

            }
        }), getToken(), lastId);
    }

    /**
     * Reloads only the counters and flags of post nid, leaving the rest of the list and its order
     * untouched.
     */
    public void onRefreshNews(final String nid) {
        APIService.getOneFamilyNewsShareLike(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String fragmentTag) {
                CommentShareLike comment = (CommentShareLike) result;
                adapter.updateNews(nid, comment);
            }
        }), getToken(), nid);
    }

    /**
     * The local counts are not changed here; after the server records the like, onRefreshNews
     * pulls the new totals and flags.
     */
    private void likePosts(final String nid) {
        APIService.getOneFamilyNewsLike(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String fragmentTag) {
                onRefreshNews(nid);
            }
        }), getToken(), nid);
    }

    private void sharePosts(final String nid) {
        APIService.getOneFamilyNewsShare(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

            @Override
            public void onResponse(Object result, String fragmentTag) {
                Share share = (Share) result;
                // ACTION_SENDTO with a mailto: URI targets email apps; setData after setType
                // clears the type, so matching depends on the scheme.
                Intent i = new Intent(Intent.ACTION_SENDTO);

                i.setType("text/html");
                i.putExtra(Intent.EXTRA_SUBJECT, share.email.subject);
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share.email.body));
                i.setData(Uri.parse("mailto:"));
                // Skipping startActivity when no app can handle the intent avoids
                // ActivityNotFoundException.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(i);
                }

                // Counters are reloaded whether or not a mail app was opened.
                onRefreshNews(nid);
            }

        }), getToken(), nid);

    }

    /**
     * Opens the detail screen for the given post as a child fragment.
     */
    public void go_to_post_detil(OFNews ofNews) {
        Fragment targetFragment = OneFamilyDetailFragment.newInstance(ofNews);
        FragmentHelper.startChildFragment(getActivity(), targetFragment);
    }

    /**
     * Draws list_ofnews rows; every row's click handlers capture that row's post and position.
     */
    class Adapter extends BaseAdapter {
        public Adapter() {
        }

        @Override
        public int getCount() {
            return list_ofnews.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OFNews item = list_ofnews.get(position);
            // A new row is inflated on each call, so no state carries over from a recycled view.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.one_family_list_item, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            ImageView img_main = (ImageView) view.findViewById(R.id.img_main);
            ImageView img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            TextView tv_share = (TextView) view.findViewById(R.id.tv_share);
            TextView tv_like = (TextView) view.findViewById(R.id.tv_like);
            ImageView iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
            ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);
            ImageView iv_like = (ImageView) view.findViewById(R.id.iv_like);
            LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
            LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            LinearLayout ll_like = (LinearLayout) view.findViewById(R.id.ll_like);

            // display_position picks the layout: "1" shows a large main image with a centered,
            // larger title, "2" drops the thumbnail and enlarges the title, and any other value
            // shows the thumbnail only when one is given.
            if (item.display_position.equals("1")) {
                img_thumbnail.setVisibility(View.GONE);
                img_main.setVisibility(View.VISIBLE);
                tv_title.setGravity(Gravity.CENTER);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_21));
                // The extension check is case-insensitive, so "photo.PNG" loads as a still image;
                // any other ending, such as ".gif" or none, is loaded as a GIF.
                if (item.image.toLowerCase().endsWith(".jpg") || item.image.toLowerCase().endsWith(".jpeg")
                        || item.image.toLowerCase().endsWith(".png")) {
                    Glide.with(getContext())
                            .load(item.image).into(img_main);
                } else {
                    Glide.with(getContext())
                            .asGif()
                            .load(item.image).into(img_main);
                }
            } else if (item.display_position.equals("2")) {
                img_thumbnail.setVisibility(View.GONE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_21));
            } else {
                if (item.thumbnail != null && item.thumbnail.length() > 0) {
                    UrlImageViewHelper.setUrlDrawable(img_thumbnail, item.thumbnail);
                } else {
                    img_thumbnail.setVisibility(View.GONE);
                }
            }
            tv_title.setText(item.title);
            // The teaser is HTML; it is turned into plain text, and newlines and outer spaces are
            // removed for display.
            String description = Html.fromHtml(item.teaser).toString().replaceAll("\n", "").trim();
            // The 240 limit is checked on the converted text before newlines are stripped, so a
            // 250-character teaser with 20 newlines still gets the suffix even though only 230
            // characters are shown.
            if (Html.fromHtml(item.teaser).length() > 240) {

                Spannable spannableContent = new SpannableString(description);
                spannableContent.setSpan(new ForegroundColorSpan(Color.parseColor("#676767")), 0, spannableContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(spannableContent);

                // The read-more label is appended after the teaser in its own color; no text is
                // cut off.
                Spannable readMore = new SpannableString(" " + getActivity().getString(R.string.one_family_read_more));
                readMore.setSpan(new ForegroundColorSpan(Color.parseColor("#02A6E5")), 0, readMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.append(readMore);
            } else {
                tv_content.setText(description);
            }


            tv_date.setText(item.story_type.toUpperCase() + " " + item.publish_date);
            tv_comment.setText(item.total_comment + " " + getString(R.string.one_family_comments));
            tv_like.setText(item.total_like + " " + getString(R.string.one_family_like));

            // commented, liked and shared must hold integer strings, since parseInt throws on
            // anything else; any value above zero marks the action as done and turns its label
            // red.
            if (Integer.parseInt(item.commented) > 0) {
                tv_comment.setTextColor(Color.rgb(200, 0, 0));
            } else {
                tv_comment.setTextColor(Color.rgb(128, 128, 128));
            }
            if (Integer.parseInt(item.liked) > 0) {
                // The like icon is also swapped between on and off, so it shows the current user's
                // like state.
                Glide.with(getContext()).load(R.drawable.feed_btn_like_on).into(iv_like);
                tv_like.setTextColor(Color.rgb(200, 0, 0));
            } else {
                Glide.with(getContext()).load(R.drawable.feed_btn_like_off).into(iv_like);
                tv_like.setTextColor(Color.rgb(128, 128, 128));
            }
            if (Integer.parseInt(item.shared) > 0) {
                tv_share.setTextColor(Color.rgb(200, 0, 0));
            } else {
                tv_share.setTextColor(Color.rgb(128, 128, 128));
            }

            ll_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment targetFragment = OneFamilyCommentsFragment.newInstance(item.nid);
                    FragmentHelper.startChildFragment(getActivity(), targetFragment);
                }
            });
            ll_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePosts(item.nid);
                }
            });
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePosts(item.nid);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens detail by position, which indexes list_ofnews at the time of the
                    // click.
                    gotoDetail(position);
                }
            });
            return view;
        }

        private void gotoDetail(int position) {
            OFNews ofNews = list_ofnews.get(position);
            go_to_post_detil(ofNews);
        }

        /**
         * Finds the first post whose nid matches and copies over the two totals and the three
         * flags; if none matches, nothing changes but the list is still redrawn.
         */
        public void updateNews(String nid, CommentShareLike comment) {
            for (int i = 0; i < list_ofnews.size(); i++) {
                if (nid.equals(list_ofnews.get(i).nid)) {
                    list_ofnews.get(i).total_like = comment.total_like;
                    list_ofnews.get(i).total_comment = comment.total_comment;

                    list_ofnews.get(i).liked = comment.liked;
                    list_ofnews.get(i).commented = comment.commented;
                    list_ofnews.get(i).shared = comment.shared;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the nid of the last loaded post, the id that the next page request continues
         * from.
         */
        public String getLastPostId() {
            return list_ofnews.get(list_ofnews.size() - 1).nid;
        }
    }
}
