/*
 * Lets the user arrange a four-slot menu bar, choose a landing page and send that choice to the
 * server. Two CustomiseMenuLayout lists are used: the current bar, and a "more" list of every
 * other item. Both are filled from lists read off MainActivity. Taps on either list come back
 * through listeners that move items between the two lists, mark the screen as edited and call
 * upDateLayout to refresh icons, the save button and the more list's height. The static
 * currentHome is shared with CustomiseMenuLayout's adapter, which reads it to draw each row's home
 * icon, so it must be set before the lists are rebound.
 */
package com.belrovik.onetouch.main.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.MenuBarItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.Map;

public class CustomiseControlFragment extends _AbstractMainFragment {

    /**
     * Section number of the chosen landing page, -1 until onCreateView loads it. It is static so
     * the list adapter can read it without holding a reference to this fragment.
     */
    public static int currentHome = -1;
    CustomiseMenuLayout layout_current_menu, layout_more_menu;
    IndexedLinkedHashMap<String, MenuBarItem> full_menubar_function = new IndexedLinkedHashMap<>();
    ArrayList<MenuBarItem> current_menubar_function = new ArrayList<>();
    ArrayList<MenuBarItem> bottom_menubar_function = new ArrayList<>();
    ArrayList<MenuBarItem> default_menubar_function = new ArrayList<>();
    ImageView img_staffcard_home;
    TextView tv_back, tv_save, tv_reset;
    float scale;
    /**
     * hasChange drives the discard prompt in onBackPressed; enableSave gates the save button and
     * is recomputed by upDateLayout.
     */
    boolean hasChange = false;
    boolean enableSave = false;
    LinearLayout ll_other;

    public static Fragment newInstance() {
        Fragment fragment = new CustomiseControlFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Always returns true, so the back event is consumed here. With unsaved edits it asks first,
     * and only the Yes button sets MainActivity.canLeave back to true before closing. No leaves
     * both the screen and the blocked state unchanged.
     */
    @Override
    protected boolean onBackPressed() {
        if (hasChange) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.tracking_back_warning)
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.canLeave = true;
                            FragmentHelper.closeTopFragment(getActivity());
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        } else {
            FragmentHelper.closeTopFragment(getActivity());
        }
        return true;
    }

    /**
     * Called by every edit handler; clearing MainActivity.canLeave records that unsaved edits
     * exist.
     */
    private void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_SETTING;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.customise_control_fragment, null);
        GALogger.logScreenName(getActivity(), "CustomiseMenu");
        // Views must be bound before initView, which attaches listeners to them and sets the scale
        // that upDateLayout uses later.
        findViewById(rootView);
        initView();
        // currentHome and full_menubar_function must be loaded before getDefault, because initData
        // hands currentHome to both lists and reloadMenuList builds the more list from the full
        // map.
        currentHome = SPManager.getLandingPage(getContext());
        full_menubar_function = ((MainActivity) getContext()).getFullMeanItems();

        // false keeps the user's current menu instead of the defaults.
        getDefault(false);
        return rootView;
    }

    private void findViewById(ViewGroup rootView) {
        layout_current_menu = (CustomiseMenuLayout) rootView.findViewById(R.id.layout_current_menu);
        layout_more_menu = (CustomiseMenuLayout) rootView.findViewById(R.id.layout_more_menu);
        tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        tv_save = (TextView) rootView.findViewById(R.id.tv_save);
        tv_reset = (TextView) rootView.findViewById(R.id.tv_reset);
        img_staffcard_home = (ImageView) rootView.findViewById(R.id.img_staffcard_home);
        ll_other = (LinearLayout) rootView.findViewById(R.id.ll_other);
    }

    private void initView() {
        scale = getContext().getResources().getDisplayMetrics().density;

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until upDateLayout has seen four items in the current bar, which
                // updateMenuAPI depends on.
                if (enableSave) updateMenuAPI();
            }
        });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset discards edits without asking: the flags are cleared and both lists are
                // rebuilt from the default menu.
                hasChange = false;
                MainActivity.canLeave = true;
                getDefault(true);
            }
        });

        layout_current_menu.setOnItemUpdateListener(new CustomiseMenuLayout.OnItemUpdateListener() {
            @Override
            public void OnUpate(Boolean isMore, int position, MenuBarItem item) {
                onDataChanged();

                // Removing appends the passed item to the end of the more list, then drops that
                // same item from the current list.
                if (!layout_current_menu.getList().isEmpty()) {
                    layout_more_menu.getList().add(item);
                    layout_current_menu.getList().remove(item);
                    // Dropping below four items makes upDateLayout re-enable the more list and
                    // disable save.
                    upDateLayout();
                }
            }

            @Override
            public void OnUpateHome(int home) {
                onDataChanged();
                currentHome = home;
                upDateLayout();
            }
        });

        layout_more_menu.setOnItemUpdateListener(new CustomiseMenuLayout.OnItemUpdateListener() {
            @Override
            public void OnUpate(Boolean isMore, int position, MenuBarItem item) {
                // Adds only while the bar has room, and takes the moved item by position from the
                // more list, not from the item argument. Example: with three items in the bar,
                // tapping position 2 of the more list appends that entry as the fourth item and
                // removes it from the more list. upDateLayout then disables further adds and
                // enables save.
                if (layout_current_menu.getList().size() < 4) {
                    onDataChanged();
                    layout_current_menu.getList().add(layout_more_menu.getList().get(position));
                    layout_more_menu.getList().remove(position);
                    upDateLayout();
                }
            }

            @Override
            public void OnUpateHome(int home) {
                onDataChanged();
                currentHome = home;
                upDateLayout();
            }
        });

        // Section 19 is the staff card landing page
        img_staffcard_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping while this is already home does nothing, so it is not counted as an
                // edit.
                if (currentHome != 19) {
                    onDataChanged();
                    currentHome = 19;
                    upDateLayout();
                }
            }
        });

        // The staff card row is shown only when the profile grants a digital staff card.
        if (((MainActivity) getActivity()).getProfileResponse().access.hasDigitalStaffCard) {
            ll_other.setVisibility(View.VISIBLE);
        } else {
            ll_other.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes everything that depends on the two lists and currentHome; each edit handler calls
     * it after changing them.
     */
    private void upDateLayout() {
        if (currentHome == 19) {
            Glide.with(getContext()).load(R.drawable.icon_cus_home).into(img_staffcard_home);
        } else {
            Glide.with(getContext()).load(R.drawable.icon_cus_home_line).into(img_staffcard_home);
        }

        // Saving is only allowed once the menu bar holds four items
        if (layout_current_menu.getList().size() >= 4) {
            layout_more_menu.setEnable(false);
            enableSave = true;
            tv_save.setAlpha(1.0f);
        } else {
            layout_more_menu.setEnable(true);
            enableSave = false;
            tv_save.setAlpha(0.4f);
        }
        // Both lists are rebound, so every row redraws its home icon from the new currentHome and
        // gets click listeners for its new position.
        layout_current_menu.notifyDataSetChanged();
        layout_more_menu.notifyDataSetChanged();
        // Sizes the more list to fit every row at 41dp each, rounded to pixels. Example: at
        // density 2.0, 41 * 2.0 + 0.5 = 82.5 truncates to 82, so five items give 410 pixels.
        layout_more_menu.getLayoutParams().height = layout_more_menu.getList().size() * (int) (41 * scale + 0.5f);
    }

    /**
     * Both lists are reread from MainActivity on every call. When modify is true, the current list
     * is then replaced by the defaults, which is how reset works.
     */
    private void getDefault(Boolean modify) {
        current_menubar_function.clear();
        default_menubar_function.clear();
        current_menubar_function.addAll(((MainActivity) getContext()).getCurrentMeanItems());
        default_menubar_function.addAll(((MainActivity) getContext()).getDefaultMeanItems());

        if (modify) {
            current_menubar_function.clear();
            current_menubar_function.addAll(default_menubar_function);
        }
        initData();
    }

    /**
     * setList copies the items into each layout's own list, so later moves change the layouts'
     * lists and not current_menubar_function. The bar is given an init size of 4 and the more list
     * 50.
     */
    private void initData() {
        layout_current_menu.setList(current_menubar_function);
        layout_current_menu.setIsMore(false);
        layout_current_menu.setInitSize(4);
        layout_current_menu.setHome(currentHome);

        // Must run before the more list is set, since it rebuilds bottom_menubar_function.
        reloadMenuList();
        layout_more_menu.setList(bottom_menubar_function);
        layout_more_menu.setInitSize(50);
        layout_more_menu.setHome(currentHome);
        layout_more_menu.setIsMore(true);

        upDateLayout();
    }

    // Fills the "more" list with every item not already in the current menu bar
    private void reloadMenuList() {
        bottom_menubar_function.clear();

        for (Map.Entry<String, MenuBarItem> entry : full_menubar_function.entrySet()) {
            bottom_menubar_function.add(entry.getValue());

        }

        // Items are matched by title_res, not by object identity.
        for (int i = 0; i < current_menubar_function.size(); i++) {
            MenuBarItem filtered_item = current_menubar_function.get(i);

            for (int
                 j = 0; j < bottom_menubar_function.size(); j++) {
                if (bottom_menubar_function.get(j).title_res == filtered_item.title_res) {
                    bottom_menubar_function.remove(j);
                    // Steps back so the element shifted into slot j is also checked; every entry
                    // with a matching title_res is removed, not just the first.
                    j--;
                }
            }
        }

    }

    /**
     * Builds the request from the bar layout's own list. It reads exactly the first four sections,
     * so it needs at least four items, which the enableSave check on the save button ensures.
     */
    protected void updateMenuAPI() {
        String menu_string = "";
        String home_string = null;
        for (int i = 0; i < 4; i++) {
            int section = layout_current_menu.getAPIFrontMenu().get(i);
            // For each of the four sections, every entry in the unfiltered map with that section
            // appends its key, so keys come out in bar order and comma-separated. Example:
            // sections whose keys are a, b, c, d give "a,b,c,d".
            for (Map.Entry<String, MenuBarItem> entry : MainActivity.no_filter_full_menubar_function.entrySet()) {

                // home_string ends as the key of the last map entry whose section equals
                // currentHome. The check repeats on each of the four passes with the same result.
                if (entry.getValue().section == currentHome) {
                    home_string = entry.getKey();
                }

                if (section == entry.getValue().section) {
                    if (!menu_string.isEmpty())
                        menu_string += ",";
                    menu_string += entry.getKey();
                }
            }
        }

        // When no map entry carries the home section, the staff card home falls back to a fixed
        // key; any other unmatched home is sent as null.
        if (home_string == null && currentHome == 19) {
            home_string = "staff_card";
        }

        // On success the profile is refreshed first, and only after that succeeds are the flags
        // cleared and the menu bar rebuilt.
        APIService.updateMenu(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String time) {

                ((MainActivity) getActivity()).updateProfile(new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object wsLoginMessageResponse) {
                        hasChange = false;
                        MainActivity.canLeave = true;
                        ((MainActivity) getActivity()).updateMenuBar();
                        full_menubar_function = ((MainActivity) getContext()).getFullMeanItems();
                        // hasChange is now false, so this closes the screen without the discard
                        // prompt.
                        onBackPressed();
                    }
                });
            }
        }), getToken(), menu_string, home_string);
    }

}
