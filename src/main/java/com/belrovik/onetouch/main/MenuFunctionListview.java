/*
 * Builds an expandable side menu from the signed-in profile and reports which section the user
 * taps. updateMenuFunctionList reads the profile's access flags and the server's menu list. It
 * builds candidate items, some holding child maps, then copies the ones the server lists, in the
 * server's order, into list_menu_function and hands a snapshot of its values to the adapter. Click
 * listeners turn a group or child position back into an integer section key and pass it to
 * onFunctionSelectedListener. Only one group stays expanded at a time, and row heights split the
 * measured view height among the visible rows.
 */
package com.belrovik.onetouch.main;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.MenuFunctionItem;
import com.belrovik.onetouch.common.model.internal.MenuItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.LanguageHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFunctionListview extends ExpandableListView {
	/**
	 * Height of this view, read once after the first layout pass; until then it is 0, so every row
	 * height computed from it is 0.
	 */
	public int parentHeight;

	public MenuFunctionListview(Context context) {
		super(context);
		init();
	}

	public MenuFunctionListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuFunctionListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Receives the Constants section key of a tapped leaf item; it is called without a null check,
	 * so it must be set before the user can tap.
	 */
	OnStatusChangedListener onFunctionSelectedListener;
	/**
	 * Field initializers run after super(...) returns and before the constructor body, so mAdapter
	 * and list_menu_function already exist when init() attaches them.
	 */
	MenuFunctionAdapter mAdapter = new MenuFunctionAdapter();
    /**
     * Section key to item, in display order; group position i is the i-th entry here and also the
     * i-th entry of the adapter's list.
     */
    IndexedLinkedHashMap<Integer, MenuFunctionItem> list_menu_function = new IndexedLinkedHashMap<>();

	/**
	 * Passed to the camera permission check on a QR child tap, so it must be assigned before that
	 * child can be tapped.
	 */
	public MainActivity activity;

	public void setOnFunctionSelectedListener(
			OnStatusChangedListener onFunctionSelectedListener) {
		this.onFunctionSelectedListener = onFunctionSelectedListener;
	}

	private void init() {
		setAdapter(mAdapter);
		setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Positions map to keys by insertion index, which holds because the adapter list
				// was built from this map's values in the same order.
				int key = list_menu_function.getKey(groupPosition);
				MenuFunctionItem item = list_menu_function.getValue(groupPosition);
				// A group without children is a leaf: its key is reported and true consumes the
				// click so nothing expands; returning false lets ExpandableListView expand or
				// collapse a parent.
				if (item.map_child == null || item.map_child.isEmpty()) {
					onFunctionSelectedListener.OnSuccess(key);
					return true;
				} else
					return false;
			}
		});
		setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
                // Child keys come from the group's map_child, whose order matches the rows drawn
                // by getChildView.
                int key = list_menu_function.getValue(groupPosition).map_child.getKey(childPosition);
				if (key == Constants.SECTION_QRSCANNER_EVENT) {
                    // QR code scanning needs the camera permission first
                    if (OneTouchHelper.checkPermission(activity, 103)) {
                        onFunctionSelectedListener.OnSuccess(list_menu_function.getValue(groupPosition).map_child.getKey(childPosition));
						return true;
					} else
						return false;
				} else {
                    onFunctionSelectedListener.OnSuccess(list_menu_function.getValue(groupPosition).map_child.getKey(childPosition));
					return true;
				}
			}
		});
		setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps a single group open by collapsing every other group.
				for (int i = 0; i < list_menu_function.size(); i++) {
					if (i != groupPosition) {
						collapseGroup(i);
					}
				}
                // Set after the loop, because collapsing another group can fire onGroupCollapse
                // and reset the count to 0. map_child is non-null here, since leaf clicks are
                // consumed and never expand. Example: 8 groups and an expanded group with 3
                // children give rows of parentHeight / 11.
                mAdapter.setChildExpandedCount(list_menu_function.getValue(groupPosition).map_child.size());
			}
		});
		setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// With no group open, rows go back to parentHeight / groupCount.
				mAdapter.setChildExpandedCount(0);
			}
		});
		// The default arrow is removed; getGroupView shows iv_expand instead.
		setGroupIndicator(null);
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener right after the first read fixes parentHeight at
                        // that first measured height; later resizes do not update it.
                        parentHeight = getHeight();
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

	}

    public void updateMenuFunctionList() {

        // The cast requires the view's context to be MainActivity, and its profile response must
        // already hold access and menu data.
        ProfileResponse profileResponse = ((MainActivity)getContext()).getProfileResponse();

		// Maps a server menu key to its name in the current language. It is filled only on SDK 21
		// and above, where toLanguageTag exists; below that it stays empty and every lookup
		// returns null.
		HashMap<String, String> more_name_table = new HashMap<>();
		if (Build.VERSION.SDK_INT >= 21) {
			String curLangTag ="en";
			if(getContext()!=null)
				curLangTag = LanguageHelper.getLanguage(getContext()).toLanguageTag();
			for (MenuItem mi : profileResponse.menu.more) {
				// Tags are compared whole, ignoring case: "zh-CN" uses more_name_sc, "zh-TW" uses
				// more_name_ch, and any other tag, such as "zh-HK" or "en-US", uses more_name.
				if("zh-CN".equalsIgnoreCase(curLangTag))
					more_name_table.put(mi.key, mi.more_name_sc);
				else if("zh-TW".equalsIgnoreCase(curLangTag))
					more_name_table.put(mi.key, mi.more_name_ch);
				else
					more_name_table.put(mi.key, mi.more_name);
			}
			// Submenu entries of parents whose is_parent is "1" are added too, so child items can
			// resolve their titles; a key already present is overwritten by the later put.
			for (MenuItem mi : profileResponse.menu.more)
				if ("1".equalsIgnoreCase(mi.is_parent))
					for (MenuItem m : mi.submenu) {
						if("zh-CN".equalsIgnoreCase(curLangTag))
							more_name_table.put(m.key,m.more_name_sc);
						else if("zh-TW".equalsIgnoreCase(curLangTag))
							more_name_table.put(m.key, m.more_name_ch);
						else
							more_name_table.put(m.key, m.more_name);
					}
		}

        // Collects the allowed candidates in code order; the final order is set by the loop before
        // the adapter update.
        IndexedLinkedHashMap<Integer, MenuFunctionItem> tmp_list = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();

        // Cleared so that a repeated call rebuilds the menu rather than adding to it.
        list_menu_function.clear();
        // Build Menu function
        if (profileResponse.access.allowSearch)
            tmp_list.put(Constants.SECTION_SEARCH, new MenuFunctionItem("search",
                    R.drawable.menu_icon_search, more_name_table.get("search"), null));

        if (profileResponse.access.allowProfile)
            tmp_list.put(Constants.SECTION_MYPROFILE, new MenuFunctionItem ("profile",
					R.drawable.menu_icon_profile, more_name_table.get("profile"), null));

		if (profileResponse.access.allowFeed)
			tmp_list.put(Constants.SECTION_ACTIVITY_FEED, new MenuFunctionItem ("feed",
					R.drawable.menu_icon_activity_feed, more_name_table.get("feed"), null));

		if (profileResponse.access.allowOfNews)
			tmp_list.put(Constants.SECTION_FAMILY, new MenuFunctionItem ("of_news",
					R.drawable.menu_icon_one_family, more_name_table.get("of_news"), null));

        if (profileResponse.access.allowLogistics)
            tmp_list.put(Constants.SECTION_LOGISTICS, new MenuFunctionItem ("lf_logistics",
                    R.drawable.icon_ldgrey, more_name_table.get("lf_logistics"), null));

        if (profileResponse.access.allowEventCalendar)
            tmp_list.put(Constants.SECTION_EVENT_CALENDAR, new MenuFunctionItem ("event_calendar",
                    R.drawable.menu_icon_event_calendar, more_name_table.get("event_calendar"), null));

        if (profileResponse.access.allowDelegation)
            tmp_list.put(Constants.SECTION_DELEGATION, new MenuFunctionItem ("delegatioin",
                    R.drawable.menu_icon_delegation, more_name_table.get("delegatioin"), null));

		if (profileResponse.access.allowApproval)
			tmp_list.put(Constants.SECTION_MYAPPROVALS, new MenuFunctionItem ("approval",
					R.drawable.menu_icon_my_approvals, more_name_table.get("approval"), null));

        // Candidate children of the "application" group, each gated by its own access flag.
        IndexedLinkedHashMap<Integer, MenuFunctionItem> eApps = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        if (profileResponse.access.allowELeave)
            eApps.put(Constants.SECTION_LEAVE_APPLICATION, new MenuFunctionItem("e_leave",
                    R.drawable.menu_icon_child, more_name_table.get("e_leave"), null));
        if (profileResponse.access.allowETravelApp)
            eApps.put(Constants.SECTION_TRAVEL_APPLICATION, new MenuFunctionItem("e_travel_app",
                    R.drawable.menu_icon_child, more_name_table.get("e_travel_app"), null));

        // Keep only the allowed children listed by the server, in the server's order
        IndexedLinkedHashMap<Integer, MenuFunctionItem> childMap = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        // childMap keeps only keys found both in the server submenu and in eApps, in the submenu's
        // order. Example: submenu [e_travel_app, e_leave] with both allowed gives travel first,
        // then leave.
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            MenuItem mi = profileResponse.menu.more.get(i);
            if (mi.key.equals("application") && mi.is_parent.equals("1")) {
                for (MenuItem m : mi.submenu) {
                    for (int j = 0; j < eApps.size(); j++) {
                        if (m.key.equals(eApps.getValue(j).key)) {
                            childMap.put(eApps.getKey(j), eApps.getValue(j));
                            break;
                        }
                    }
                }
            }
        }
        // The parent is added only when at least one allowed child matched the server submenu.
        if (childMap.size() > 0)
            tmp_list.put(Constants.SECTION_APPLICATION, new MenuFunctionItem("application",
                    R.drawable.menu_icon_application, more_name_table.get("application"), childMap));

        // Candidate children of the "claim" group, filtered and ordered below the same way as the
        // application children.
        IndexedLinkedHashMap<Integer, MenuFunctionItem> eClaims = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        if (profileResponse.access.allowETravelClaim)
            eClaims.put(Constants.SECTION_TRAVEL_CLAIM, new MenuFunctionItem("e_travel_claim",
                    R.drawable.menu_icon_child, more_name_table.get("e_travel_claim"), null));
        if (profileResponse.access.allowGeneralClaim)
            eClaims.put(Constants.SECTION_GENERAL_CLAIM, new MenuFunctionItem("general_claim",
                    R.drawable.menu_icon_child, more_name_table.get("general_claim"), null));
        if (profileResponse.access.allowPettyCashClaim)
            eClaims.put(Constants.SECTION_PETTY_CASH_CLAIM, new MenuFunctionItem("petty_cash_claim",
                    R.drawable.menu_icon_child, more_name_table.get("petty_cash_claim"), null));

        IndexedLinkedHashMap<Integer, MenuFunctionItem> childMap4moreClaim = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            MenuItem mi = profileResponse.menu.more.get(i);
            if(mi.key.equals("claim") && mi.is_parent.equals("1"))
                for (MenuItem m : mi.submenu) {
                    for (int j = 0; j < eClaims.size(); j++) {
                        if(m.key.equals(eClaims.getValue(j).key)){
                            childMap4moreClaim.put(eClaims.getKey(j), eClaims.getValue(j));
                            break;
                        }
                    }
                }
        }

        // Its position in tmp_list does not matter, since the ordering loop rebuilds the order
        // from menu.more.
        if(profileResponse.access.allowOneService)
            tmp_list.put(Constants.SECTION_ONE_SERVICE, new MenuFunctionItem ("one_service",
                    R.drawable.icon_one_service, more_name_table.get("one_service"), null));

        if (childMap4moreClaim.size() > 0)
            tmp_list.put(Constants.SECTION_CLAIM, new MenuFunctionItem("claim",
					R.drawable.menu_icon_claim, more_name_table.get("claim"), childMap4moreClaim));

        IndexedLinkedHashMap<Integer, MenuFunctionItem> eTracks = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        // Unlike the other children, tracking is added without an access check; the QR scanner
        // child still needs allowOTSScan.
        eTracks.put(Constants.SECTION_TRACKING, new MenuFunctionItem("tracking",
                R.drawable.menu_icon_child, more_name_table.get("tracking"), null));
        if(profileResponse.access.allowOTSScan){
            eTracks.put(Constants.SECTION_QRSCANNER_EVENT, new MenuFunctionItem("qr_code_scanning",
                    R.drawable.menu_icon_child, more_name_table.get("qr_code_scanning"), null));
        }

        IndexedLinkedHashMap<Integer, MenuFunctionItem> childMap4moreOTS = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            MenuItem mi = profileResponse.menu.more.get(i);
            if(mi.key.equals("ots") && mi.is_parent.equals("1"))
                for (MenuItem m : mi.submenu) {
                    for (int j = 0; j < eTracks.size(); j++) {
                        if(m.key.equals(eTracks.getValue(j).key)){
                            // OTS children take their title from the matching submenu entry
                            // through moreTitleChange, which changes the eTracks item in place,
                            // rather than relying only on more_name_table.
                            MenuFunctionItem changedItem = moreTitleChange(eTracks.getValue(j), m);
                            childMap4moreOTS.put(eTracks.getKey(j), changedItem);
                            break;
                        }
                    }
                }
        }

        // Unlike the other parents, this is added whenever allowOTS holds, even with no matching
        // children; then it acts as a leaf and a tap reports Constants.SECTION_TRACKING.
        if (profileResponse.access.allowOTS)
            tmp_list.put(Constants.SECTION_TRACKING, new MenuFunctionItem("ots",
                    R.drawable.menu_icon_tracking, more_name_table.get("ots"), childMap4moreOTS));

        // Candidate children of the "analytic" group, filtered and ordered below like the other
        // child groups.
        IndexedLinkedHashMap<Integer, MenuFunctionItem> eAnalytic = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        if (profileResponse.access.allowExecutiveDashboard)
            eAnalytic.put(Constants.SECTION_EXECUTIVE_DASHBOARD, new MenuFunctionItem("executive_dashboard",
                    R.drawable.menu_icon_child, more_name_table.get("executive_dashboard"), null));
        if (profileResponse.access.allowHRAnalytic)
            eAnalytic.put(Constants.SECTION_HR_ANALYRIC, new MenuFunctionItem("hr_dashboard",
                    R.drawable.menu_icon_child, more_name_table.get("hr_dashboard"), null));
        if (profileResponse.access.allowCEODashboard)
            eAnalytic.put(Constants.SECTION_CEO_ANALYRIC, new MenuFunctionItem("ceo_dashboard",
                    R.drawable.menu_icon_child, more_name_table.get("ceo_dashboard"), null));

        IndexedLinkedHashMap<Integer, MenuFunctionItem> childMap4moreAnalatyic = new IndexedLinkedHashMap<Integer, MenuFunctionItem>();
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            MenuItem mi = profileResponse.menu.more.get(i);
            if(mi.key.equals("analytic") && mi.is_parent.equals("1")){
                for (MenuItem m : mi.submenu) {
                    for (int j = 0; j < eAnalytic.size(); j++) {
                        if(m.key.equals(eAnalytic.getValue(j).key)){
                            childMap4moreAnalatyic.put(eAnalytic.getKey(j), eAnalytic.getValue(j));
                            break;
                        }
                    }
                }
            }
        }
        if (childMap4moreAnalatyic.size() > 0)
            tmp_list.put(Constants.SECTION_ANALYRIC, new MenuFunctionItem("analytic",
					R.drawable.icon_analytic, more_name_table.get("analytic"), childMap4moreAnalatyic));

		// The remaining items are plain leaves with no child map.
		if (profileResponse.access.allowOffice)
			tmp_list.put(Constants.SECTION_GLOBALOFFICES, new MenuFunctionItem("office",
					R.drawable.menu_icon_global_office, more_name_table.get("office"), null));

        if (profileResponse.access.allowInformation)
			tmp_list.put(Constants.SECTION_HELPDESK, new MenuFunctionItem("information",
					R.drawable.menu_icon_help_desk, more_name_table.get("information"), null));

        if (profileResponse.access.allowOtherApps)
			tmp_list.put(Constants.SECTION_OTHER_APPS, new MenuFunctionItem("other_apps",
					R.drawable.icon_otherapps, more_name_table.get("other_apps"), null));

        if (profileResponse.access.allowWebexCreate)
			tmp_list.put(Constants.SECTION_ConferenceBridgeCreate_EVENT, new MenuFunctionItem("webex_create",
					R.drawable.webex_64, more_name_table.get("webex_create"), null));

        if (profileResponse.access.allowCtChatbot)
			tmp_list.put(Constants.SECTION_CT_CHAT_BOT, new MenuFunctionItem("ct_chatbot",
					R.drawable.icon_chatbot, more_name_table.get("ct_chatbot"), null));

        // Order the menu as the server lists it
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            // For each server entry in order, the first candidate with the same key is moved into
            // list_menu_function, so server entries with no allowed candidate add nothing.
            // Example: menu.more keys [feed, search], both allowed, give SECTION_ACTIVITY_FEED
            // then SECTION_SEARCH.
            MenuItem mi = profileResponse.menu.more.get(i);
            for (Map.Entry<Integer, MenuFunctionItem> item : tmp_list.entrySet()) {
				if (item.getValue().key.equals(mi.key)) {
					// The parent title is replaced with the server name: "en" takes more_name,
					// "sc" takes more_name_sc, and any other value takes more_name_ch.
					if(APIService.getLangToServer(getContext()).equals("en"))
						item.getValue().title_res = mi.more_name;
					else if(APIService.getLangToServer(getContext()).equals("sc"))
						item.getValue().title_res = mi.more_name_sc;
					else
						item.getValue().title_res = mi.more_name_ch;

					list_menu_function.put(item.getKey(), item.getValue());
					break;
				}
			}
        }
        // The adapter receives a new list of the same item objects, so later changes to an item's
        // notification show after notifyDataSetChanged.
        mAdapter.updateList(new ArrayList<>(list_menu_function.values()));

    }

	/**
	 * This changes and returns the given item. The title is left as it was whenever the server name
	 * for the current language is null.
	 */
	public MenuFunctionItem moreTitleChange(MenuFunctionItem menuChangeItem, MenuItem item){
        // Uses the same language mapping as the ordering loop, but skips a null name, so the title
        // from more_name_table stays.
        if(APIService.getLangToServer(getContext()).equals("en")) {
        	if(item.more_name!=null){
				menuChangeItem.title_res = item.more_name;
			}

		}else if(APIService.getLangToServer(getContext()).equals("sc")){
			if(item.more_name_sc!=null){
				menuChangeItem.title_res = item.more_name_sc;
			}
		}else{
			if(item.more_name_ch!=null){
				menuChangeItem.title_res = item.more_name_ch;
			}
        }
		return menuChangeItem;
	}

    public void updateNotification(int key, int num_notification) {
		// A key that is not a top-level section is ignored, but the adapter is still refreshed.
		if(list_menu_function.get(key) != null)
		{
			// For the analytic group the count goes to its CEO dashboard child rather than the
			// group row. map_child is non-null there, because that group is added only with
			// children.
			if(key == Constants.SECTION_ANALYRIC)
			{
				if (list_menu_function.get(key).map_child.get(Constants.SECTION_CEO_ANALYRIC) != null)
					list_menu_function.get(key).map_child.get(Constants.SECTION_CEO_ANALYRIC).notification = num_notification;
			}
			else
				list_menu_function.get(key).notification = num_notification;
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Collapses every group, which can fire onGroupCollapse and reset childExpandedCount.
	 */
	public void collapseGroup() {
        for (int i = 0; i < list_menu_function.size(); i++)
            collapseGroup(i);
    }

	public class MenuFunctionAdapter  extends BaseExpandableListAdapter {

		/**
		 * Snapshot of the menu items from the last updateList call; its positions match
		 * list_menu_function.
		 */
		List<MenuFunctionItem> _list = new ArrayList<>();
        public int childExpandedCount = 0;      // number of child rows of the expanded group, used for row height

        public void setChildExpandedCount(int childExpandedCount) {
            this.childExpandedCount = childExpandedCount;
        }

		public void updateList(List<MenuFunctionItem> a_list) {
			// The given list is kept as is, and notifyDataSetChanged makes the view redraw from
			// it.
			_list = a_list;
			notifyDataSetChanged();
		}

        @Override
        public int getGroupCount() {
            return _list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            IndexedLinkedHashMap<Integer, MenuFunctionItem> map_child = _list.get(groupPosition).map_child;
            // A null child map counts as no children, which is how leaf items are built.
            return map_child == null ? 0 : map_child.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Rows are built straight from _list, so the group and child accessors return no
            // objects and every id is 0.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            MenuFunctionItem menuFuncItem = _list.get(groupPosition);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_function_list_item, null);
            LinearLayout bg = (LinearLayout)view.findViewById(R.id.layout_bg);
            // The selected state lets the layout show a different background for the expanded
            // group.
            bg.setSelected(isExpanded);
			ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
			iv_icon.destroyDrawingCache();
			iv_icon.setImageResource(menuFuncItem.icon_res);
			TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_title.setText(menuFuncItem.title_res);
			TextView tv_notification = (TextView)view.findViewById(R.id.tv_notification);
			// The badge shows only for a count above 0; zero hides it with GONE, so it takes no
			// space.
			if (menuFuncItem.notification > 0) {
				tv_notification.setVisibility(View.VISIBLE);
				tv_notification.setText("" + menuFuncItem.notification);
			}
			else
				tv_notification.setVisibility(View.GONE);

            // Only groups with children show the expand arrow, and its selected state follows
            // isExpanded; leaf rows leave iv_expand as the layout defines it.
            if (menuFuncItem.map_child != null && menuFuncItem.map_child.size() > 0) {
                ImageView iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
                iv_expand.setVisibility(View.VISIBLE);
                iv_expand.setSelected(isExpanded);
            }
            // Width -1 is MATCH_PARENT. The height divides the view among the groups plus the
            // children of the open group, with integer division. Example: parentHeight 1200, 6
            // groups and 3 open children give 1200 / 9 = 133 px per row. The divisor is at least 1
            // here, since this is only called when a group exists.
            LayoutParams param = new AbsListView.LayoutParams(-1, parentHeight / (getGroupCount()+ childExpandedCount));
            view.setLayoutParams(param);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The child index reads from the group's map_child in insertion order, the same order
            // onChildClick uses to look up keys.
            MenuFunctionItem menuFuncItem = _list.get(groupPosition).map_child.getValue(childPosition);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_function_list_item, null);
            LinearLayout bg = (LinearLayout)view.findViewById(R.id.layout_bg);
            // Child rows always use the selected background, matching the expanded group above
            // them.
            bg.setSelected(true);
            ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
            iv_icon.destroyDrawingCache();
            iv_icon.setImageResource(menuFuncItem.icon_res);
            TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_title.setText(menuFuncItem.title_res);
            TextView tv_notification = (TextView)view.findViewById(R.id.tv_notification);
            if (menuFuncItem.notification > 0) {
                tv_notification.setVisibility(View.VISIBLE);
                tv_notification.setText("" + menuFuncItem.notification);
            }
            else
                tv_notification.setVisibility(View.GONE);

            // Same height formula as group rows, so groups and open children together fill the
            // measured height.
            LayoutParams param = new AbsListView.LayoutParams(-1, parentHeight / (getGroupCount()+ childExpandedCount));
            view.setLayoutParams(param);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child taps reach onChildClick.
            return true;
        }
    }
}
