/*
 * A picker that lists the items handed to newInstance, filters them by name as the user types, and
 * returns the tapped item to a listener before closing. LIST_FULL is the caller's list and list is
 * the filtered subset the inner Adapter draws; filter rebuilds list from LIST_FULL and notifies
 * the adapter. Although the class is generic in T, handleTimeZone and Adapter cast every item to
 * BridgeTimeZone, so the items must be BridgeTimeZone. After onCreateView returns, a posted task
 * focuses the search field and shows the soft keyboard.
 */
package com.belrovik.onetouch.main.useful_info;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.BridgeTimeZone;
import com.belrovik.onetouch.common.model.internal.ETravelAppChargeToDivision;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class ConferenceBridgeSearchFragment<T> extends _AbstractMainFragment {

    TextView tv_search_title;
    SearchView searchview;
    ListView lv_detail;


    /**
     * Reads the outer fragment's list, so it always draws the current filter result.
     */
    Adapter adapter = new Adapter();

    /**
     * Replaced by newInstance with the caller's list object; filter reads it but never changes it.
     */
    protected List<T> LIST_FULL = new ArrayList<>();
    protected List<T> list = new ArrayList<>();

    protected OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener<T> {
        void OnSelected(T item);
    }

    /**
     * The list and listener are kept only in fields. A copy rebuilt by the system through the
     * default constructor starts with an empty LIST_FULL and no listener.
     */
    public static <T> Fragment newInstance(List<T> list,
                                       OnItemSelectedListener onItemSelectedListener) {
        ConferenceBridgeSearchFragment f = new ConferenceBridgeSearchFragment();
        f.LIST_FULL = list;
        f.onItemSelectedListener = onItemSelectedListener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_company_search_fragment, null);
        findViewById(rootView);
        initView();
        initData();
        return rootView;
    }

    protected void findViewById(ViewGroup rootView) {
        tv_search_title = rootView.findViewById(R.id.tv_search_title);
        searchview = rootView.findViewById(R.id.searchview);
        lv_detail = rootView.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        // The title is a fixed string, not a resource.
        tv_search_title.setText("Time Zone");
        searchview.setHint(getString(R.string.search_time_zone));

        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String text) {
                // An empty LIST_FULL is checked before get(0) is read.
                // ETravelAppChargeToDivision items filter from one character. Other items need
                // two, and shorter text shows the whole list.
                if ((!LIST_FULL.isEmpty() && LIST_FULL.get(0) instanceof ETravelAppChargeToDivision) || text.length() >= 2)
                    filter(text);
                else filter("");
            }

            @Override
            public void onSearchEditorActionPressed(String searchText) {
                // The editor action only hides the keyboard; the filter already ran as the text
                // changed.
                hideKeyboard();
            }
        });

        // Posting defers the focus request and the keyboard toggle until after the view is
        // returned and attached. getActivity must still be non-null when the task runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchview.get_AutoCompleteTextView().requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });

        lv_detail.setAdapter(adapter);
        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list. The listener is called before the screen
                // closes.
                onItemSelectedListener.OnSelected(list.get(position));
                FragmentHelper.closeTopFragment(getActivity());
            }
        });

        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the ListView, so scrolling and item clicks
                // still work.
                hideKeyboard();
                return false;
            }
        });

    }

    /**
     * Empty text copies every item. Otherwise only matches are kept, and an empty LIST_FULL leaves
     * the list empty.
     */
    private synchronized void filter(String text) {
        list.clear();
        if (!text.isEmpty() && LIST_FULL.size() > 0) {
            initFilterByType(LIST_FULL, text);
        } else {
            list.addAll(LIST_FULL);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands off to handleTimeZone, which reads LIST_FULL itself.
     */
    private void initFilterByType(List list2, String text) {
        handleTimeZone(text);
    }

    private void handleTimeZone(String text) {
        for (T item : LIST_FULL) {
            BridgeTimeZone tplItem = (BridgeTimeZone) item;
            // A case-insensitive substring test on name, so text "bcd" keeps a name "aBcDe".
            if (tplItem.name.toLowerCase().contains(text.toLowerCase())) {
                list.add(item);
            }
        }
    }

    protected void initData() {
        // Fills list with every item so the full list shows before anything is typed.
        filter("");
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and id 0; the click handler goes to list by position instead of using
            // these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and shows the zone's name and timezone fields.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.conference_bridge_search_time_zone_fragment_lv_item, null);
            TextView tv_name, tv_value;
            tv_name = rootView.findViewById(R.id.tv_name);
            tv_value = rootView.findViewById(R.id.tv_value);

            BridgeTimeZone timeZone = (BridgeTimeZone) list.get(position);
            tv_name.setText(timeZone.name);
            tv_value.setText(timeZone.timezone);

            return rootView;
        }
    }
}
