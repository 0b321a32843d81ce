/*
 * Drives a people-search screen that switches between recent searches stored on the device and
 * paged results fetched from a server. Typed text, the search button and the two advanced search
 * child screens all feed searchUser. searchUser splits the query into comma-separated key:value
 * filters and sends either an advanced request or a plain free-text request. Responses fill the
 * shared mSearchListToShow list that the inner adapter renders, and a scroll listener asks for
 * further pages. changeMode toggles the recent-versus-results layout, while
 * string_last_search_keyword and haveMoreToSearch decide whether a late or extra page is accepted.
 */
package com.belrovik.onetouch.main.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.SearchUserResponse;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.BreakdownDialog;
import com.belrovik.onetouch.common.view.ListViewIndexBar;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends _AbstractMainFragment {
    SearchView searchView;
    ImageView iv_info;
    RelativeLayout rl_no_of_people;
    TextView tv_rencent_search_no;
    ListView searchListView;
    LinearLayout greyBar;
    LinearLayout recentSearchClear;
    ListViewIndexBar listViewIndexBar;
    RelativeLayout noResultLayout;
    ImageView searchButton;
    ImageView infoIcon;
    TextView numPplTV;
    TextView tv_search_btn, tv_org_search;
    protected LinearLayout ll_advance;

    /**
     * Starts false, so the first changeMode(true) call in onCreateView really applies the
     * recent-search layout instead of returning early.
     */
    boolean isRecentSearchMode;
    /**
     * The last query taken from the search view or an advanced screen; the scroll listener reuses
     * it to fetch later pages.
     */
    String searchString = "";
    /**
     * Set only by newInstance when a non-empty keyword is passed, and reported through
     * isDetailPage().
     */
    boolean isDetailPage = false;

    SearchAdapter mSearchAdapter;
    /**
     * This one list is shared with SearchAdapter and holds either recent searches or server
     * results, depending on the mode. Every change to it is followed by notifyDataSetChanged.
     */
    List<Favourite> mSearchListToShow;
    /**
     * True when the last response returned a full page of 30 rows; searches that are not new are
     * dropped while it is false.
     */
    private boolean haveMoreToSearch;

    /**
     * Builds instances with an empty keyword, so a factory-built screen starts in recent-search
     * mode and is not a detail page.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance("");
            }
        };
    }

    @Override
    protected boolean isDetailPage() {
        return isDetailPage;
    }

    /**
     * prefilledKeyword must be non-null, since its length is read here and again in onCreateView.
     * A non-empty keyword such as "smith" marks the fragment as a detail page and is later put
     * into the search view.
     */
    public static Fragment newInstance(String prefilledKeyword) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("prefilledKeyword", prefilledKeyword);
        fragment.setArguments(args);
        if (prefilledKeyword.length() > 0) {
            fragment.isDetailPage = true;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        checkOfficeUpdate();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.search_fragment, null);
        GALogger.logScreenName(getActivity(), "Search");

        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvTitle.setText(TitleHelper.getTitle("search"));

        searchView = (com.belrovik.onetouch.common.view.SearchView) root.findViewById(R.id.search_searchview);
        iv_info = (ImageView) root.findViewById(R.id.iv_info);
        rl_no_of_people = (RelativeLayout) root.findViewById(R.id.rl_no_of_people);
        tv_rencent_search_no = (TextView) root.findViewById(R.id.tv_rencent_search_no);
        searchListView = (ListView) root.findViewById(R.id.search_listview);
        greyBar = (LinearLayout) root.findViewById(R.id.search_recent_bar);
        recentSearchClear = (LinearLayout) root.findViewById(R.id.search_recent_clear);
        listViewIndexBar = (ListViewIndexBar) root.findViewById(R.id.search_listview_indexbar);
        noResultLayout = (RelativeLayout) root.findViewById(R.id.search_listview_noresult_layout);
        searchButton = (ImageView) root.findViewById(R.id.search_search_btn);
        infoIcon = (ImageView) root.findViewById(R.id.search_infoicon);
        numPplTV = (TextView) root.findViewById(R.id.search_numberofpeople);
        tv_search_btn = (TextView) root.findViewById(R.id.tv_search_btn);
        tv_org_search = (TextView) root.findViewById(R.id.tv_org_search);
        ll_advance = (LinearLayout) root.findViewById(R.id.ll_advance);

        searchView.setHint(getString(R.string.people_search));
        // Typing starts a fresh search once the text has at least two characters, while shorter
        // text returns to the recent list. The list is cleared before searchUser runs so that
        // stale rows vanish while the request is pending.
        searchView.setSearchViewCallback(new com.belrovik.onetouch.common.view.SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String s) {
                searchString = searchView.getText();
                if (searchString.length() < 2) {
                    changeMode(true);
                } else {
                    changeMode(false);
                    mSearchListToShow.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    searchUser(searchString, 0, true);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String s) {
                hideKeyboard();
            }
        });

        noResultLayout.setVisibility(View.GONE);
        mSearchListToShow = new ArrayList<Favourite>();
        mSearchAdapter = new SearchAdapter(getActivity(), mSearchListToShow);
        searchListView.setAdapter(mSearchAdapter);
        // The scroll listener pages through results by calling searchUser with the current item
        // count as the start offset.
        searchListView.setOnScrollListener(new EndlessScrollListener());


        // Tapping a letter in the index bar jumps the list to the position the bar reports.
        listViewIndexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
            @Override
            public void onIndexSeleted(int position, String letter) {
                searchListView.setSelection(position);
            }
        });

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchInfoDialog();
            }
        });

        // Unlike typing, the button searches on any non-empty text, but searchUser's free-text
        // branch still sends nothing for a single character.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideKeyboard();
                searchString = searchView.getText();
                if (searchString.length() == 0) {
                    changeMode(true);
                } else {
                    changeMode(false);
                    mSearchListToShow.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    searchUser(searchString, 0, true);
                }
            }
        });

        // A single callback serves both advanced screens: it switches to result mode and starts a
        // new search with the composed query. It also overwrites the field so that later pages use
        // that query.
        final SearchAdvancedFragment.OnStateChangeListener onSearchListener = new SearchAdvancedFragment.OnStateChangeListener() {
            @Override
            public void onSearch(String searchString) {
                changeMode(false);
                mSearchListToShow.clear();
                mSearchAdapter.notifyDataSetChanged();
                SearchFragment.this.searchString = searchString;
                searchUser(SearchFragment.this.searchString, 0, true);
            }
        };

        tv_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the current query already contains the advanced type filter, the advanced
                // screen reopens with it so earlier filters show again; otherwise it starts from
                // the bare type filter.
                String searchString = "type:advance";
                if (SearchFragment.this.searchString.contains(searchString)) {
                    searchString = SearchFragment.this.searchString;
                }
                Fragment fragment = SearchAdvancedFragment.newInstance(searchString, onSearchListener);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        tv_org_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the advanced button, but for the org-unit type filter.
                String searchString = "type:org_unit";
                if (SearchFragment.this.searchString.contains(searchString)) {
                    searchString = SearchFragment.this.searchString;
                }
                Fragment fragment = SearchAdvancedFragment.newInstance(searchString, onSearchListener);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        // Must run after the adapter is created, because entering recent mode calls
        // refreshRecentList on mSearchListToShow.
        changeMode(true);

        Bundle data = getArguments();
        String prefilledKeyword = data.getString("prefilledKeyword");
        if (prefilledKeyword.length() > 0) {
            searchView.setText(prefilledKeyword);
        } else {
            refreshRecentList();
        }

        recentSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored recent searches and then reloads, so the list, count and index
                // bar all show the empty state.
                SPManager.clearRecentSearch(getActivity());
                refreshRecentList();
            }
        });
        return root;
    }

    /**
     * Sends the user to the profile section only when the office floor flag is set and false; a
     * null flag leaves the screen as it is.
     */
    protected void checkOfficeSet() {
        if (ProfileFragment.isOfficeFloorSet != null && !ProfileFragment.isOfficeFloorSet) {
            gotofragment(Constants.SECTION_MYPROFILE);
        }
    }

    /**
     * Opens a non-cancellable dialog with no title bar, which only its cancel text dismisses.
     */
    public void showSearchInfoDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.search_info_dialog);

        TextView cancel = (TextView) dialog.findViewById(R.id.search_info_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Replaces the shared list with the recent searches stored on the device and updates the count
     * label. It then feeds their names to the index bar so that letters map to list positions.
     */
    private void refreshRecentList() {
        Log("refreshRecentList");
        mSearchListToShow.clear();
        mSearchListToShow.addAll(SPManager.loadRecentSearch(getActivity()));
        mSearchAdapter.notifyDataSetChanged();
        tv_rencent_search_no.setText(mSearchListToShow.size() + "");
        List<String> list = new ArrayList<>();
        for (Favourite favourite : mSearchListToShow) {
            list.add(favourite.name);
        }
        listViewIndexBar.updateStringList(list);
    }

    /**
     * The early return stops the recent list from reloading on every keystroke once that mode is
     * already active. Recent mode hides the result count and shows the grey clear bar and the
     * index bar. Result mode reverses this and leaves the list contents for the next search to
     * replace.
     */
    private void changeMode(boolean isRecentSearchMode) {
        if (this.isRecentSearchMode == isRecentSearchMode) return;

        this.isRecentSearchMode = isRecentSearchMode;
        if (isRecentSearchMode) {
            rl_no_of_people.setVisibility(View.GONE);
            searchListView.setFastScrollEnabled(true);
            greyBar.setVisibility(View.VISIBLE);
            refreshRecentList();
            listViewIndexBar.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else {
            rl_no_of_people.setVisibility(View.VISIBLE);
            searchListView.setFastScrollEnabled(false);
            greyBar.setVisibility(View.GONE);
            listViewIndexBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the keyword of the most recently started request; a response whose keyword differs is
     * dropped, so a slow reply for an older query cannot overwrite newer results.
     */
    private String string_last_search_keyword = "";

    /**
     * start is the offset of the first row wanted, which is 0 for a new search. isNewSearch skips
     * the haveMoreToSearch check, so page one is requested for any non-empty input.
     */
    public void searchUser(final String keywordIn, final int start, final boolean isNewSearch) {
        if (!isNewSearch && !haveMoreToSearch) {
            return;
        }

        String keyword = keywordIn;
        if (keyword.length() == 0) {
            return;
        }

        // Each comma-separated part is matched case-insensitively against a known prefix.
        // Unmatched parts become free text, and a later part of the same kind replaces an earlier
        // one. For example, "type:advance, job:Engineer, anna" gives type "advance", job
        // "Engineer" and free text "anna".
        String[] sets = keyword.split(",");
        String advance_keyword_type = "";
        String advance_keyword_div = "";
        String advance_keyword_job = "";
        String advance_keyword_hub = "";
        String advance_keyword_location = "";
        String advance_keyword_country = "";
        String advance_keyword_free = "";
        String advance_keyword_phone = "";
        String advance_keyword_skill = "";
        String advance_keyword_operation_group = "";
        String advance_keyword_stream = "";
        String advance_keyword_product_group = "";
        String advance_keyword_division = "";
        String advance_keyword_company = "";
        for (String set : sets) {
            if (set.trim().toLowerCase().startsWith("div:")) {
                advance_keyword_div = set.trim().substring("div:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("job:")) {
                advance_keyword_job = set.trim().substring("job:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("hub:")) {
                advance_keyword_hub = set.trim().substring("hub:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("location:")) {
                advance_keyword_location = set.trim().substring("location:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("country:")) {
                advance_keyword_country = set.trim().substring("country:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("phone:")) {
                advance_keyword_phone = set.trim().substring("phone:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("skill:")) {
                advance_keyword_skill = set.trim().substring("skill:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("operation_group:")) {
                advance_keyword_operation_group = set.trim().substring("operation_group:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("stream:")) {
                advance_keyword_stream = set.trim().substring("stream:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("product_group:")) {
                advance_keyword_product_group = set.trim().substring("product_group:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("division:")) {
                advance_keyword_division = set.trim().substring("division:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("type:")) {
                advance_keyword_type = set.trim().substring("type:".length()).trim();
            } else if (set.trim().toLowerCase().startsWith("company:")) {
                advance_keyword_company = set.trim().substring("company:".length()).trim();
            } else {
                advance_keyword_free = set.trim();
            }
        }

        // Any filter other than free text selects the advanced request; free text alone goes
        // through the plain request.
        if (advance_keyword_type.length() > 0
                || advance_keyword_div.length() > 0
                || advance_keyword_job.length() > 0
                || advance_keyword_hub.length() > 0
                || advance_keyword_location.length() > 0
                || advance_keyword_country.length() > 0
                || advance_keyword_phone.length() > 0
                || advance_keyword_skill.length() > 0
                || advance_keyword_operation_group.length() > 0
                || advance_keyword_stream.length() > 0
                || advance_keyword_product_group.length() > 0
                || advance_keyword_division.length() > 0
                || advance_keyword_company.length() > 0) {
            // The advanced branch uses the whole original query as its keyword, so all pages of
            // the same query compare equal.
            final String finalKeyword = keywordIn;
            APIService.searchUserAdvance(this, new APIService.VolleyCallback() {

                @Override
                public void onRequestStart() {
                    string_last_search_keyword = finalKeyword;
                }

                @Override
                public void onResponse(Object response, String message) {
                    SearchUserResponse res = (SearchUserResponse) response;
                    if (!string_last_search_keyword.equals(finalKeyword)) {
                        return;
                    }
                    // A later page is kept only while its offset still equals the list size. For
                    // example, after 30 rows two scroll-triggered requests with start 30 both pass
                    // the keyword check. Once the first one appends, the list size is 60, so the
                    // second is ignored.
                    if (start > 0 && start != mSearchListToShow.size()) {
                        return;
                    }

                    if (start == 0) {
                        mSearchListToShow.clear();
                    }
                    mSearchListToShow.addAll(res.list);
                    mSearchAdapter.notifyDataSetChanged();

                    numPplTV.setText(res.resultCount);
                    // Exactly 30 rows is taken as a full page, meaning more may follow; fewer rows
                    // stop paging until the next new search.
                    if (res.list.size() == 30) {
                        haveMoreToSearch = true;
                    } else {
                        haveMoreToSearch = false;
                    }

                    if (!isRecentSearchMode) {
                        // The empty-result layout appears only for a first page with no rows, and
                        // never in recent mode.
                        if (isNewSearch && (res.list.size() == 0)) {
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            noResultLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noResultLayout.setVisibility(View.GONE);
                    }

                    checkResultBreakdown(res);
                }

                @Override
                public void onError(String message, int errorCode) {
                    // Error code 103 shows the login-expired prompt; any other error leaves the
                    // list as it was.
                    if (errorCode == 103) {
                        showLoginExpired();
                    }
                }

            }, getToken(),
                    advance_keyword_type,
                    advance_keyword_free,
                    start,
                    OneTouchHelper.removeSpecialChar(advance_keyword_div),
                    OneTouchHelper.removeSpecialChar(advance_keyword_job),
                    OneTouchHelper.removeSpecialChar(advance_keyword_hub),
                    OneTouchHelper.removeSpecialChar(advance_keyword_location),
                    OneTouchHelper.removeSpecialChar(advance_keyword_country),
                    advance_keyword_phone,
                    advance_keyword_skill,
                    advance_keyword_operation_group,
                    advance_keyword_stream,
                    advance_keyword_product_group,
                    advance_keyword_division,
                    advance_keyword_company
            );
        } else {
            // Plain searches need at least two characters of free text, matching the typing
            // threshold, so a button press with one character sends nothing.
            if (advance_keyword_free.length() <= 1) {
                return;
            }

            // Here the keyword is the free text alone, and the response check compares against
            // that rather than the raw query.
            final String finalKeyword = advance_keyword_free;
            APIService.searchUser(getActivity(), new APIService.VolleyCallback() {

                @Override
                public void onRequestStart() {
                    string_last_search_keyword = finalKeyword;

                }

                @Override
                public void onResponse(Object response, String message) {
                    SearchUserResponse res = (SearchUserResponse) response;
                    if (!string_last_search_keyword.equals(finalKeyword)) {
                        return;
                    }
                    if (start > 0 && start != mSearchListToShow.size()) {
                        return;
                    }

                    if (start == 0) {
                        mSearchListToShow.clear();
                    }
                    mSearchListToShow.addAll(res.list);
                    mSearchAdapter.notifyDataSetChanged();

                    numPplTV.setText(res.resultCount);
                    if (res.list.size() == 30) {
                        haveMoreToSearch = true;
                    } else {
                        haveMoreToSearch = false;
                    }

                    Log("onResponse");
                    if (!isRecentSearchMode) {
                        // Same rule as the advanced branch, written the other way round: the empty
                        // layout shows only for a new search that returned zero rows.
                        if (!isNewSearch || (res.list.size() != 0)) {
                            noResultLayout.setVisibility(View.GONE);
                        } else {
                            noResultLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noResultLayout.setVisibility(View.GONE);
                    }

                    checkResultBreakdown(res);
                }

                @Override
                public void onError(String message, int errorCode) {
                    if (errorCode == 103) {
                        showLoginExpired();
                    }
                }

            }, getToken(), advance_keyword_free, start);
        }
    }

    /**
     * Shows the info icon only when the response carries a grouping title. The click listener is
     * replaced on each response, so the breakdown dialog shows the latest response's grouping
     * data.
     */
    private void checkResultBreakdown(final SearchUserResponse res) {
        if (res.groupby_title == null) {
            iv_info.setVisibility(View.INVISIBLE);
            return;
        } else {
            iv_info.setVisibility(View.VISIBLE);
        }
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BreakdownDialog.show(getContext(), res.groupby_title, res.groupby_information);
            }
        });
    }

    /**
     * Hides the keyboard before opening the chosen user's profile.
     */
    public void onUserItemClick(Favourite item) {
        hideKeyboard();
        gotoUser(item.userId);
    }

    /**
     * Requests the next page whenever the last item is visible, using totalItemCount as the start
     * offset. With an empty list, 0 + 0 equals 0, so it fires then too. searchUser returns early
     * unless the last response was a full page, and its keyword and offset checks drop repeated
     * requests.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (isRecentSearchMode) return;
                searchUser(searchString, totalItemCount, false);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_SEARCH;
    }

    /**
     * SearchAdapter
     */

    public class SearchAdapter extends BaseAdapter implements SectionIndexer {
        List<Favourite> mSearchList;
        LayoutInflater inflater;
        /**
         * The letters A to Z serve as fast-scroll sections, and section index i corresponds to
         * character i of this string.
         */
        private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        /**
         * Keeps a reference to the fragment's list, so the fragment's changes appear after
         * notifyDataSetChanged. The inflater comes from the fragment's activity, not from the
         * context argument.
         */
        public SearchAdapter(Context context, List<Favourite> searchList) {
            this.mSearchList = searchList;
            inflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return mSearchList.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public int getSectionForPosition(int i) {
            return 0;
        }

        /**
         * Reuses the recycled row view when one is given, and resets the click listener each time
         * so that it refers to this row's current item.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.contact_item, null);
            }

            ImageView iv = (ImageView) view.findViewById(R.id.contact_item_profile);
            TextView name = (TextView) view.findViewById(R.id.contact_item_name);
            TextView title = (TextView) view.findViewById(R.id.contact_item_title);
            TextView company = (TextView) view.findViewById(R.id.contact_item_company);

            final Favourite favourite = mSearchList.get(i);
            // Loads the avatar from its URL into the row image, with the default profile icon as
            // placeholder.
            UrlImageViewHelper.setUrlDrawable(iv, APIService.getAvatarUrl(getToken(), favourite.avatarId), Constants.PROFILE_ICON_DEFAULT);
            name.setText(favourite.name);
            title.setText(favourite.jobTitle);
            company.setText(favourite.companyName);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped person in the stored recent searches, then opens their
                    // profile.
                    SPManager.putRecentSearch_alphabet(getActivity(), favourite);
                    onUserItemClick(favourite);
                }
            });

            return view;
        }

        /**
         * Searches backwards from the requested letter for the first row whose name starts with
         * it, so a letter with no names maps to the nearest earlier letter that has one. For
         * example, section 2 ("C") over Adam, Bob, Dan returns 1 for Bob. The match is
         * case-sensitive, and with no match at all the result is 0.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = sectionIndex; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    if (mSearchList.get(j).name.startsWith(String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }
    }

}
