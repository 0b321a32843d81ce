/*
 * Builds the home screen: the signed-in user's profile view sits as a list header above one group
 * of favourite contacts that cannot be collapsed, with an alphabet index bar beside the list.
 * onCreateView wires the search box, the profile callbacks and the index bar, then sends three
 * independent API requests whose responses may arrive in any order. The favourites response
 * refills mFavouriteList in place, refreshes the adapter and feeds names to the index bar; the
 * holiday and leave responses only mark the profile view. The adapter reads the same list object
 * the fragment fills, and its notifyDataSetChanged re-expands group 0 through the list view stored
 * by setAutoGroupExpand, so that setter must run before any refresh.
 */
package com.belrovik.onetouch.main.landing;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetFavouriteResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffLeaveResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTodayHolidayResponse;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.ListViewIndexBar;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.profile_detail.SummaryFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditStatusFragment;
import com.belrovik.onetouch.main.profile.profile_upper.ProfileView;
import com.belrovik.onetouch.main.profile.profile_upper.UploadPhotoFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share.QRCodeShowFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card.StaffCardFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar.TeamMovementCalendarFragment;
import com.belrovik.onetouch.main.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class LandingFragment extends _AbstractMainFragment {

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HOME;
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static Fragment newInstance() {
        Fragment f = new LandingFragment();

        // Supply input as an argument.
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * View references assigned in onCreateView; they are null before it runs, and the API
     * callbacks and scroll listener assume they are set.
     */
    SearchView searchView;
    FloatingGroupExpandableListView contactListView;
    ListViewIndexBar listViewIndexBar;
    ProfileView profileView;
    UserDetailsExpandableAdapter adapter;


    /**
     * The same list object is handed to the adapter, so getFavourite clears and refills it in
     * place instead of assigning a new list, keeping the adapter's reference valid.
     */
    List<Favourite> mFavouriteList;

    @Override
    public View onCreateView(final LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflator.inflate(R.layout.landing_fragment, null);

        GALogger.logScreenName(getActivity(), "Home");

        searchView = (SearchView) view.findViewById(R.id.landing_searchview);
        contactListView = (FloatingGroupExpandableListView) view.findViewById(R.id.landing_listview);
        listViewIndexBar = (ListViewIndexBar) view.findViewById(R.id.landing_listview_indexbar);

        // The index bar reports a favourite index, which is mapped to its flat list position.
        listViewIndexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
            @Override
            public void onIndexSeleted(int index, String selectedString) {
                // Turns the index into a child of the only group, then into a flat list position,
                // which also counts the profile header and the group row; e.g. index 3 gives 1
                // header + 1 group row + 3 = position 5. This relies on the index bar's strings
                // being in the same order as mFavouriteList.
                contactListView.setSelection(contactListView.getFlatListPosition(
                        ExpandableListView.getPackedPositionForChild(0, index)));
            }
        });

        searchView.setHint(getString(R.string.people_search));
        searchView.setSearchViewCallback(new SearchView.SearchViewCallback() {
            // Typing alone does nothing; only the editor action below starts a search.
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onSearchEditorActionPressed(String text) {
                // Search replaces the whole section through changeSection, unlike the profile
                // actions, which push child fragments.
                Fragment fragment = SearchFragment.newInstance(text);
                FragmentHelper.changeSection(getActivity(), fragment);
            }
        });


        // Built in code and added as a list header below, so it scrolls away with the list, which
        // is what updateIndexBarHeight compensates for.
        profileView = new ProfileView(getActivity());
        profileView.setBackgroundResource(R.drawable.profile_bg);
        profileView.init(true, new ProfileView.ProfileViewCallback() {
            @Override
            public void onEditStatusClick() {
                Fragment fragment = EditStatusFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onQRClick() {
                getProfileResponse();
            }

            @Override
            public void onSummaryClick() {
                Fragment fragment = SummaryFragment.newInstance(getProfileResponse().userDetail.userId);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onFavoriteClick() {
                Fragment fragment = QRCodeShowFragment.newInstance(1, getProfileResponse());
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onAddFriendClick(boolean isFavourite) {
            }

            @Override
            public void onSnapReviewClick() {
            }

            @Override
            public void onProfileClick(String userId, String avatarId) {
                Fragment fragment = UploadPhotoFragment.newInstance(userId, avatarId, "");
                FragmentHelper.startChildFragment((FragmentActivity) getContext(), fragment);
            }

            @Override
            public void onTeamMovementClick() {
                // Hides the keyboard first, since the search box may still hold focus when the
                // calendar opens.
                hideKeyboard();
                Fragment fragment = TeamMovementCalendarFragment.newInstance(getProfileResponse().userDetail.userId);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onStaffCardClick() {
                Fragment fragment = StaffCardFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onLocationClick() {
            }

            @Override
            public void onVoicemailClick() {
            }

            @Override
            public void onVcardClick() {
            }
        });

        // Starts empty; the adapter reports zero children until the favourites response fills this
        // list.
        mFavouriteList = new ArrayList<>();
        adapter = new UserDetailsExpandableAdapter(this, mFavouriteList);

        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        contactListView.addHeaderView(profileView);
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        contactListView.setAdapter(wrapperAdapter);
        // Only stores the list view; group 0 is not expanded until the adapter's first
        // notifyDataSetChanged, which normally happens when the favourites response arrives.
        adapter.setAutoGroupExpand(contactListView);

        contactListView.setFastScrollEnabled(true);

        // The holiday and leave calls read getProfileResponse().userDetail, so a profile response
        // must already be loaded when this view is created.
        getFavourite();
        getUserHoliday(getProfileResponse().userDetail.userId);
        getStaffLeave(getProfileResponse().userDetail.userId);

        profileView.putInfo(getToken(), getProfileResponse());

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so the index bar tracks the header's visible edge
                // frame by frame.
                updateIndexBarHeight();
            }
        });

        return view;
    }

    /**
     * Keeps the index bar's top 30dp below the visible part of the profile header. If the first
     * visible row is the header, its visible height is added: with a 400px header scrolled up
     * 150px, getTop is -150, scrolly is 150 and the margin becomes 30dp in pixels + 250. Once the
     * header scrolls off, the first child is another row and the margin stays at 30dp.
     */
    private void updateIndexBarHeight() {
        View v = contactListView.getChildAt(0);
        int marginTop = DP.dpToPixel(30, getActivity());

        // Compares by identity, so this only matches the header instance, never a recycled contact
        // row.
        if (v == profileView) {
            int scrolly = -v.getTop();
            Log("scrollY: " + scrolly + "height: " + v.getHeight());

            marginTop = marginTop + v.getHeight() - scrolly;
        }
        Log("marginTop: " + marginTop);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listViewIndexBar.getLayoutParams();
        lp.setMargins(0, marginTop, 0, 0);
        listViewIndexBar.setLayoutParams(lp);
    }

    /**
     * Call api get the favourite list
     */
    private void getFavourite() {
        APIService.getFavourite(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String apiUrl) {
                GetFavouriteResponse response = (GetFavouriteResponse) result;

                // Clears before adding so a repeated call replaces the favourites rather than
                // appending duplicates.
                mFavouriteList.clear();
                mFavouriteList.addAll(response.list);

                // The adapter's override also re-expands group 0, so the new children become
                // visible.
                adapter.notifyDataSetChanged();

                // Names are collected in list order so that index i in the bar matches child i in
                // the list, as the index listener expects.
                List<String> indexList = new ArrayList<>();
                // Index list for alphabet
                for(Favourite item : mFavouriteList) {
                    indexList.add(item.name);
                }
                listViewIndexBar.updateStringList(indexList);

            }

            @Override
            public void onError(String apiUrl, int errorCode) {
                // Only error code 103 brings up the login-expired prompt; any other error is
                // ignored and the current list stays as it was.
                if (errorCode == 103) {
                    showLoginExpired();
                }
            }

        }, getToken());
    }

    private void getUserHoliday(String userId) {
        APIService.getTodayHoliday(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String apiUrl) {
                GetTodayHolidayResponse response = (GetTodayHolidayResponse) result;
                // Only the first holiday's name is shown; an empty list leaves the profile view
                // unchanged.
                if (response.list.size() > 0){
                    profileView.setHoliday(true,response.list.get(0).name, true);
                }
            }

            @Override
            public void onError(String apiUrl, int errorCode) {
                if (errorCode == 103) {
                    showLoginExpired();
                }
            }

        }, getToken(), userId);
    }

    private void getStaffLeave(String userId) {
        APIService.getStaffLeave(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String apiUrl) {
                GetStaffLeaveResponse response = (GetStaffLeaveResponse) result;

                // Only a value of exactly 1 marks the user as on leave; any other value leaves the
                // profile view unchanged.
                if (response.is_leave == 1){
                    profileView.setLeave(true, response.message, true);
                }
            }

            @Override
            public void onError(String apiUrl, int errorCode) {
                if (errorCode == 103) {
                    showLoginExpired();
                }
            }

        }, getToken(), userId);
    }

    /**
     * Presents exactly one group, the favourites header, whose children are the entries of the
     * shared favourite list.
     */
    public class UserDetailsExpandableAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mLayoutInflater;
        private _AbstractMainFragment mFragment;
        ExpandableListView eListView;
        List<Favourite> favouriteList;

        public void autoGroupExpand(ExpandableListView expandableListView) {
            // Returning true consumes every group click, so the default collapse on tap never
            // happens.
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    return true; // This way the expander cannot be collapsed
                }
            });

            // Favourite section expanded
            expandableListView.expandGroup(0);
        }

        /**
         * Keeps a reference to the caller's list, not a copy, and takes the inflater from the
         * fragment's activity, so the adapter must be built while the fragment is attached.
         */
        public UserDetailsExpandableAdapter(_AbstractMainFragment fragment, List<Favourite> list) {
            mFragment = fragment;
            mLayoutInflater = (LayoutInflater) mFragment.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            favouriteList = list;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // No model objects are exposed; getChildView reads the list directly, so anything
            // calling getChild gets null.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // IDs are just positions; hasStableIds returns false, so the list view does not rely
            // on them across data changes.
            return childPosition;
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 boolean isExpanded,
                                 View convertView,
                                 ViewGroup parentView) {
            // Inflated fresh on every call, ignoring convertView, so the shown count always
            // reflects favouriteList.size() at bind time.
            View view = mLayoutInflater.inflate(
                    R.layout.contact_list_header, parentView, false);

            LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.contact_header_edit_layout);
            LinearLayout numpplLayout = (LinearLayout) view.findViewById(R.id.contact_header_numppl_layout);
            TextView numpplTextView = (TextView) view.findViewById(R.id.contact_header_numppl);
            TextView titleTextView = (TextView) view.findViewById(R.id.contact_header_text);
            ImageView arrowImageView = (ImageView) view.findViewById(R.id.contact_header_arrow);

            String title = mFragment.getString(R.string.landing_favourite_contacts);
            titleTextView.setText(title);
            // The header hides its edit control and arrow and shows the person count, matching a
            // group that cannot be collapsed.
            editLayout.setVisibility(View.GONE);
            numpplLayout.setVisibility(View.VISIBLE);
            numpplTextView.setText(favouriteList.size() + "");
            arrowImageView.setVisibility(View.GONE);

            view.setBackgroundColor(mFragment.getResources().getColor(R.color.red));

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition,
                                 int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {

            // A recycled row is reused as is; every field and the click listener are reset below,
            // so nothing from the previous favourite shows through.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.contact_item, null);
            }

            ImageView profileImageView = (ImageView) convertView.findViewById(R.id.contact_item_profile);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.contact_item_name);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.contact_item_title);
            TextView companyNameTextView = (TextView) convertView.findViewById(R.id.contact_item_company);

            // Reads the outer mFavouriteList while getChildrenCount uses favouriteList; both name
            // the same object because onCreateView passes mFavouriteList into the constructor.
            final Favourite favourite = mFavouriteList.get(childPosition);
            // The avatar URL is built from the session token and the favourite's avatar id, and
            // the image is loaded asynchronously into the row.
            UrlImageViewHelper.setUrlDrawable(profileImageView, APIService.getAvatarUrl(getToken(), favourite.avatarId));
            nameTextView.setText(favourite.name);
            titleTextView.setText(favourite.jobTitle);
            companyNameTextView.setText(favourite.companyName);

            // The listener is replaced on each bind, so a recycled row always opens the favourite
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoUser(favourite.userId);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return favouriteList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // A single group means position 0 in expandGroup and in the index listener's packed
            // positions always refers to the favourites.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; taps are handled by the OnClickListener set in getChildView
            // instead.
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshes the views first and then re-expands group 0; eListView is null until
            // setAutoGroupExpand has been called, so a refresh before that would fail.
            super.notifyDataSetChanged();
            this.autoGroupExpand(eListView);
        }

        /**
         * Stores the list view that notifyDataSetChanged expands; onCreateView calls it right
         * after setAdapter, before any API response can arrive.
         */
        public void setAutoGroupExpand(ExpandableListView expandableListView) {
            this.eListView = expandableListView;
        }
    }
}
