/*
 * Division picker screen that asks the server instead of filtering locally. Once the box holds at
 * least two characters, typing is debounced and getDivision sends wf_name, the token, the
 * company's loc_id and code, and the box text. latestRequest numbers the lookups so a late
 * response from an older one is ignored. setList shows the results, and a trailing entry with no
 * division is shown as a message in tv_msg. A subclass must set company, wf_name and
 * onItemSelectedListener before the user searches.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class _ApplicationWorkflowDivisionSearchFragment
        extends _AbstractMainFragment {


    SearchView searchview;
    ListView lv_detail;
    Adapter adapter = new Adapter();
    protected OnItemSelectedListener onItemSelectedListener;

    List<GeneralClaimChargeToDivision> LIST_FULL = new ArrayList<>();
    List<GeneralClaimChargeToDivision> list = new ArrayList<>();
    protected Company company;
    protected String wf_name;
    protected String token;
    TextView tv_msg;
    String search = "";
    /**
     * Counts lookups that have been sent; each getDivision call takes the next value and remembers
     * it.
     */
    private int latestRequest;

    @Override
    protected boolean isDetailPage() {
        return true;
    }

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
        searchview = (SearchView) v.findViewById(R.id.searchview);
        lv_detail = (ListView) v.findViewById(R.id.lv_detail);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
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
                // A short entry hides the message and empties the rows. A lookup still pending
                // will fire, but getAPIList reads the box again and stops.
                if (view.length() < 2) {
                    tv_msg.setVisibility(View.GONE);
                    filter("");
                } else {
                    mKeyword = view;
                    search();
                }
            }
        });
        // Posting delays the focus and forced keyboard until after onCreateView returns and the
        // view is in place.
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
                // Positions index list, the same list the adapter draws, so the chosen entry is
                // the one shown.
                onItemSelectedListener.OnSelected(list.get(position));
            }
        });
        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and gets
                // clicks.
                return false;
            }
        });

    }

    protected void initData() {
        filter("");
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
            View v = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_name.setText(item.toString());
            return v;
        }
    }

    public interface OnItemSelectedListener {
        void OnSelected(GeneralClaimChargeToDivision item);
    }

    private String mKeyword = "";

    // Uses the current search box text rather than the passed keyword
    private void getAPIList(String keyword) {
        keyword = searchview.getText().toString();
        // The box is checked again because the text may have been shortened during the delay.
        if (keyword.length() < 2) {
            return;
        }
        tv_msg.setVisibility(View.GONE);
        getDivision(keyword);
    }


    private synchronized void filter(String text) {
        list.clear();
        if (!text.isEmpty()) {
            for (GeneralClaimChargeToDivision item : LIST_FULL) {
                if (item.search.toLowerCase().contains(text.toLowerCase())) {
                    list.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    // Debounces typing: the lookup runs 1.5 s after the last change
    void search() {
        // Each keystroke cancels the pending run and restarts the 1500 ms wait. For example, "ab"
        // followed by "abc" one second later gives a single lookup, 1.5 s after "abc".
        if (mSearchDelayHandler != null)
            mSearchDelayHandler.removeCallbacks(mSearchDelayRunnable);
        mSearchDelayHandler = new Handler();
        mSearchDelayHandler.postDelayed(mSearchDelayRunnable, 1500);
    }

    private Handler mSearchDelayHandler;
    private Runnable mSearchDelayRunnable = new Runnable() {
        @Override
        public void run() {
            getAPIList(mKeyword);
        }
    };

    private void setList(List<GeneralClaimChargeToDivision> org_unit_list) {
        // If the box was cut below two characters while the lookup ran, the result is dropped and
        // the rows that onRequestStart cleared stay empty.
        if (searchview.getText().toString().length() < 2) {
            tv_msg.setVisibility(View.GONE);
            return;
        }
        list.clear();
        // A trailing entry without a division carries a message to show instead of a result
        if (!org_unit_list.isEmpty() && TextUtils.isEmpty(org_unit_list.get(org_unit_list.size() - 1).division)) {
            // For a response of A, B and a last entry with an empty division, tv_msg shows that
            // entry's org_unit, the entry is removed from the passed list, and only A and B are
            // listed.
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(org_unit_list.get(org_unit_list.size() - 1).org_unit);
            org_unit_list.remove(org_unit_list.size() - 1);
        } else {
            tv_msg.setVisibility(View.GONE);
        }
        list.addAll(org_unit_list);
        adapter.notifyDataSetChanged();
    }

    private void getDivision(String keyword) {
        // The number is captured per call so the callback can tell whether a newer lookup has
        // started since.
        final int request = ++latestRequest;
        APIService.getWorkflowChargeToDivision(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                // Rows are cleared as soon as a lookup starts, so the old results vanish while it
                // runs.
                list.clear();
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onResponse(Object response, String tag) {
                // With lookups 1 and 2 in flight, a late answer to 1 sees request 1 against
                // latestRequest 2 and is ignored.
                if (request != latestRequest) {
                    return;
                }
                setList((ArrayList<GeneralClaimChargeToDivision>) response);
            }


            @Override
            public void onError(String message, int request_id) {
                // An error with request id 103 opens the login-expired screen; any other error
                // shows its message in an alert.
                if (request_id == 103) {
                    showLoginExpired();
                } else
                    alert(message);
            }
        }, wf_name, getToken(), company.loc_id, company.code, keyword);
    }
}
