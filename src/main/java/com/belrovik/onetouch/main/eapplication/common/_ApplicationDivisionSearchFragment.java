/*
 * Division picker screen that filters a local list. A subclass fills LIST_FULL, and typing in the
 * search box copies the matching entries into list, which the inner Adapter draws as rows. Tapping
 * a row passes that entry to onItemSelectedListener. onCreateView runs findViewById, initView and
 * initData in that order, because each step uses views or the adapter set up by the one before.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class _ApplicationDivisionSearchFragment
        extends _AbstractMainFragment {


    SearchView searchview;
    ListView lv_detail;
    Adapter adapter = new Adapter();
    protected OnItemSelectedListener onItemSelectedListener;

    /**
     * LIST_FULL is the source that filter reads, and list holds the subset shown; the adapter and
     * the click handler both index into list, so row positions always match entries.
     */
    protected List<GeneralClaimChargeToDivision> LIST_FULL = new ArrayList<>();
    List<GeneralClaimChargeToDivision> list = new ArrayList<>();

    @Override
    protected boolean isDetailPage() {return true;}

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.application_division_search_fragment, null);
        findViewById(view);
        initView();
        initData();
        return view;
    }

    protected void findViewById(ViewGroup v) {
        searchview = (SearchView)v.findViewById(R.id.searchview);
        lv_detail=(ListView)v.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        searchview.setHint(getString(R.string.search_contact));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onSearchEditorActionPressed(String view) {
                hideKeyboard();
            }

            @Override
            public void onTextChanged(String view) {
                // Fewer than two characters clears the rows rather than showing everything: "a"
                // gives an empty list, while "ab" keeps each entry whose search text contains
                // "ab".
                if (view.length() < 2)
                    filter("");
                else
                    filter(view);
            }
        });

        lv_detail.setAdapter(adapter);
        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onItemSelectedListener has no default, so a subclass must assign it before the
                // user can tap a row.
                onItemSelectedListener.OnSelected(list.get(position));
            }
        });
        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and gets
                // clicks; the touch only hides the keyboard.
                return false;
            }
        });
    }

    protected void initData() {
        // Empty text gives an empty list, so the page opens with no rows even when LIST_FULL is
        // already filled.
        filter("");
    }

    private synchronized void filter(String text) {
        list.clear();
        // Both sides are lowercased and matched with contains, so typing "North" matches an entry
        // whose search is "northern division".
        if(!text.isEmpty()){
            for(GeneralClaimChargeToDivision item : LIST_FULL){
                if(item.search.toLowerCase().contains(text.toLowerCase())){
                    list.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            GeneralClaimChargeToDivision item = list.get(position);
            // A new row is inflated on every call, with convertView ignored, and it shows the
            // entry's toString().
            View v = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
            TextView tv_name = (TextView)v.findViewById(R.id.tv_name);
            tv_name.setText(item.toString());
            return v;
        }
    }

    public interface OnItemSelectedListener {
        void OnSelected(GeneralClaimChargeToDivision item);
    }

}
