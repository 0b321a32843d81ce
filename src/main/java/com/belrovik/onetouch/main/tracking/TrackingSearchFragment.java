/*
 * Shows a searchable pick list for one kind of tracking record (factory, PO, article or supplier),
 * chosen by `type`, and hands the tapped item to a listener before closing itself. While the query
 * is shorter than two characters it shows the preloaded `LIST_FULL`. From two characters on, a
 * 1500 ms debounce sends a server request through `APIService`, and stale responses are dropped by
 * comparing against `mRequestKeyword`. `list` is the one collection the adapter reads, and both
 * the local filter and the server callbacks rewrite it. The fields must be set through
 * `newInstance` before `onCreateView`, since `initView` and `getAPIList` read `type` there.
 */
package com.belrovik.onetouch.main.tracking;

import android.app.Activity;
import android.location.Location;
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
import com.belrovik.onetouch.common.model.internal.OTSArticle;
import com.belrovik.onetouch.common.model.internal.OTSFactory;
import com.belrovik.onetouch.common.model.internal.OTSPO;
import com.belrovik.onetouch.common.model.internal.OTSSupplier;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TrackingSearchFragment<T> extends _AbstractMainFragment {
    TextView tv_search_title;
    SearchView searchview;
    ListView lv_detail;

    /**
     * Row source for `lv_detail`. It reads `list` directly, so every change to `list` must be
     * followed by `notifyDataSetChanged`.
     */
    TrackingSearchFragment<T>.Adapter adapter = new Adapter();

    /**
     * Selects the record kind: 1 factory, 2 PO, 3 article, 4 supplier. With the default -1,
     * `initView` sets no title or hint and `getAPIList` sends no request.
     */
    int type = -1;
    /**
     * Not read here except as an extra parameter forwarded with the PO and article requests.
     */
    int searchType = 0;
    String factory_code = "";
    String search_po = "";
    String search_article_number = "";

    /**
     * Latest query of at least two characters, stored before each debounced search.
     */
    private String mKeyword = "";
    /**
     * Query of the most recently sent request; each response is applied only if its own keyword
     * still equals this.
     */
    private String mRequestKeyword = "";
    /**
     * Holds the pending debounced search; it is replaced on every keystroke and nulled in
     * `onPause`.
     */
    private Handler mSearchDelayHandler;

    /**
     * Passes `mKeyword`, but `getAPIList` replaces its argument with the live search text, so
     * whatever is typed when the delay ends is what gets sent.
     */
    private Runnable mSearchDelayRunnable = new Runnable() {
        @Override
        public void run() {
            getAPIList(mKeyword);
        }
    };

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRACKING;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Assigns the fields directly on a raw-typed instance, so the list and listener are not
     * type-checked against `T`.
     */
    public static <T> Fragment newInstance(
            int type,
            int searchType,
            List<T> list,
            String factory_code,
            String search_po,
            String search_article_number,
            OnItemSelectedListener onItemSelectedListener) {
        TrackingSearchFragment fragment = new TrackingSearchFragment();

        fragment.LIST_FULL = list;
        fragment.factory_code = factory_code;
        fragment.search_po = search_po;
        fragment.searchType = searchType;
        fragment.search_article_number = search_article_number;
        fragment.type = type;

        fragment.onItemSelectedListener = onItemSelectedListener;

        return fragment;
    }
    /**
     * When non-null, factory searches go to the location-based endpoint with latitude and
     * longitude sent as strings.
     */
    private Location location;
    public static <T> Fragment newInstance(
            int type,
            int searchType,
            List<T> list,
            String factory_code,
            String search_po,
            String search_article_number,
            Location location,
            OnItemSelectedListener onItemSelectedListener) {
        TrackingSearchFragment fragment = new TrackingSearchFragment();

        fragment.LIST_FULL = list;
        fragment.factory_code = factory_code;
        fragment.search_po = search_po;
        fragment.searchType = searchType;
        fragment.search_article_number = search_article_number;
        fragment.type = type;
        fragment.onItemSelectedListener = onItemSelectedListener;
        fragment.location=location;
        return fragment;
    }


    /**
     * Preloaded items shown whenever the query is shorter than two characters.
     */
    protected List<T> LIST_FULL = new ArrayList<>();
    /**
     * Items currently displayed, filled either from `LIST_FULL` or from a server response.
     */
    protected List<T> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_company_search_fragment, null);

        GALogger.logScreenName(getActivity(), "TrackingSearch");

        // The order matters: views must be looked up before `initView` uses them, and `initData`
        // then fills the list.
        findViewById(root);
        initView();
        initData();

        return root;
    }

    protected void findViewById(ViewGroup root) {
        tv_search_title = (TextView) root.findViewById(R.id.tv_search_title);
        searchview = (SearchView) root.findViewById(R.id.searchview);
        lv_detail = (ListView) root.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        // Picks the title and hint for the record kind; a `type` outside 1 to 4 keeps the layout's
        // own text.
        if(type == 1){
            tv_search_title.setText(getString(R.string.tracking_select_factory));
            searchview.setHint(getString(R.string.tracking_search_factory));
        }
        else if(type == 2){
            tv_search_title.setText(getString(R.string.tracking_select_po));
            searchview.setHint(getString(R.string.tracking_search_po));
        }
        else if(type == 3){
            tv_search_title.setText(getString(R.string.tracking_select_item));
            searchview.setHint(getString(R.string.tracking_search_item));
        }
        else if(type == 4){
            tv_search_title.setText(getString(R.string.tracking_select_supplier));
            searchview.setHint(getString(R.string.tracking_search_supplier));
        }

        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String s) {
                // For example, typing "a" shows the whole preloaded list. Typing "ab" stores the
                // keyword and restarts the delay. A search already pending is not cancelled on the
                // short branch, but `getAPIList` rechecks the length and returns.
                if(s.length() < 2) {
                    filter("");
                } else {
                    mKeyword = s;
                    search();
                }
            }

            @Override
            public void onSearchEditorActionPressed(String s) {
                hideKeyboard();
            }
        });
        // Posted so focusing the field and forcing the soft keyboard run after `onCreateView` has
        // returned the layout.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                searchview.get_AutoCompleteTextView().requestFocus();

                // 使 SoftInputKeyboard 立刻顯示
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        lv_detail.setAdapter(adapter);
        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item from `list`, the displayed rows, so positions match what was
                // tapped. It then closes this fragment; `onItemSelectedListener` must be non-null
                // here.
                onItemSelectedListener.OnSelected(list.get(position));
                FragmentHelper.closeTopFragment(getActivity());
            }
        });

        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();

                // Returning false lets the list still scroll and deliver item clicks after the
                // keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Debounce: each call cancels the pending search and schedules a new one. Typing "a", "ab",
     * "abc" quickly therefore sends one request, 1500 ms after the last change.
     */
    void search() {
        if (this.mSearchDelayHandler != null) {
            this.mSearchDelayHandler.removeCallbacks(this.mSearchDelayRunnable);
        }
        this.mSearchDelayHandler = new Handler();
        this.mSearchDelayHandler.postDelayed(this.mSearchDelayRunnable, 1500);
    }

    private void setList(List<T> newList) {
        // Drops the results if the query was cut below two characters after the request was sent,
        // so they don't replace the full list restored by `filter("")`.
        if (searchview.getText().toString().length() < 2) {
            return;
        }

        list.clear();
        list.addAll(newList);
        adapter.notifyDataSetChanged();
    }

    private void getFactory(final String keyword) {
        // Without a location the plain factory endpoint is used; otherwise the same callback logic
        // runs against the location-based call.
        if(location==null) {
            APIService.getOTSFactory(this,  new APIService.VolleyCallback() {
                @Override
                public void onResponse(Object response, String timestamp) {
                    // Stale guard: if "ab" was requested and then "abc", a late "ab" response sees
                    // `mRequestKeyword` equal to "abc" and is ignored.
                    if (keyword.equals(mRequestKeyword)) {
                        setList((ArrayList<T>) response);
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Error code 103 is treated as an expired login; any other error shows its
                    // message.
                    if (errorCode == 103) {
                        showLoginExpired();
                    } else {
                        alert(msg);
                    }
                }

                @Override
                public void onRequestStart() {
                    // Clears the rows as soon as a request starts, so earlier results are not
                    // shown while waiting.
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }, getToken(), "3.2", getUserCode(), keyword);
        }else{
            APIService.getOTSFactoryForLocation(this,  new APIService.VolleyCallback() {
                @Override
                public void onResponse(Object response, String timestamp) {
                    // Same stale-response check as the non-location branch.
                    if (keyword.equals(mRequestKeyword)) {
                        setList((ArrayList<T>) response);
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // Same error handling as the non-location branch: code 103 shows an expired
                    // login, anything else shows the message.
                    if (errorCode == 103) {
                        showLoginExpired();
                    } else {
                        alert(msg);
                    }
                }

                @Override
                public void onRequestStart() {
                    // Clears the rows as soon as a request starts, as in the non-location branch.
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }, getToken(), "3.2", getUserCode(), keyword,String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Same request pattern as the factory search, sending only the keyword.
     */
    private void getSupplier(final String keyword) {
        APIService.getOTSSupplier(this,  new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String timestamp) {
                // Applied only if this keyword is still the latest requested one.
                if (keyword.equals(mRequestKeyword)) {
                    setList((ArrayList<T>) response);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 103) {
                    showLoginExpired();
                } else {
                    alert(msg);
                }
            }

            @Override
            public void onRequestStart() {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), "3.2", getUserCode(), keyword);
    }

    /**
     * Forwards `searchType`, `factory_code` and `search_article_number` from `newInstance` along
     * with the keyword.
     */
    private void getPO(final String keyword) {
        APIService.getOTSPO(this,  new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String timestamp) {
                // Applied only if this keyword is still the latest requested one.
                if (keyword.equals(mRequestKeyword)) {
                    setList((ArrayList<T>) response);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 103) {
                    showLoginExpired();
                } else {
                    alert(msg);
                }
            }

            @Override
            public void onRequestStart() {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), "3.2", getUserCode(), searchType, factory_code, search_article_number, keyword);
    }

    /**
     * Same as the PO search, but forwards `search_po` in place of the article number.
     */
    private void getArticle(final String keyword) {
        APIService.getOTSArticleNumber(this,  new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String timestamp) {
                // Applied only if this keyword is still the latest requested one.
                if (keyword.equals(mRequestKeyword)) {
                    setList((ArrayList<T>) response);
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (errorCode == 103) {
                    showLoginExpired();
                } else {
                    alert(msg);
                }
            }

            @Override
            public void onRequestStart() {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), "3.2", getUserCode(), searchType, factory_code, search_po, keyword);
    }

    private void getAPIList(String keyword) {
        // Reads the live text because it may have changed during the 1500 ms delay. The length is
        // checked again since the user may have deleted characters meanwhile.
        keyword = this.searchview.getText().toString();
        if(keyword.length() < 2) {
            return;
        }
        // Set before the request goes out, so the callbacks compare against the keyword actually
        // sent.
        mRequestKeyword = keyword;
        switch (type) {
            case 1: //廠商
                getFactory(keyword);
                break;
            case 2: //PO
                getPO(keyword);
                break;
            case 3: //型號
                getArticle(keyword);
                break;
            case 4: //供應商
                getSupplier(keyword);
                break;
        }
    }

    /**
     * Rebuilds `list` from `LIST_FULL`. Empty text or an empty full list copies everything. The
     * size check also guarantees that `initFilterByType` can read element 0.
     */
    private synchronized void filter(final String text) {
        list.clear();

        if(text.isEmpty() || LIST_FULL.size() <= 0) {
            list.addAll(LIST_FULL);
        } else {
            initFilterByType(LIST_FULL, text);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Infers the record kind from the first element, so it assumes every item in the list has the
     * same class.
     */
    private void initFilterByType(List<T> lstFull, String filterName) {
        if(lstFull.get(0) instanceof OTSFactory) {
            handleFactoryFilter(filterName);
        }
        if(lstFull.get(0) instanceof OTSPO) {
            handlePOFilter(filterName);
        }
        if(lstFull.get(0) instanceof OTSArticle) {
            handleArticleFilter(filterName);
        }
    }

    private void handleFactoryFilter(String filterName) {
        for(T t : LIST_FULL) {
            OTSFactory factory = (OTSFactory) t;

            // Case-insensitive substring match; for example "abc" matches a factory named "XABCY".
            if(factory.factory_name.toLowerCase().contains(filterName.toLowerCase())) {
                list.add(t);
            }
        }
    }

    private void handlePOFilter(String filterName) {
        for(T t : LIST_FULL) {
            OTSPO po = (OTSPO) t;

            if(po.po.toLowerCase().contains(filterName.toLowerCase())) {
                list.add(t);
            }
        }
    }

    private void handleArticleFilter(String filterName) {
        for(T t : LIST_FULL) {
            OTSArticle article = (OTSArticle) t;

            if(article.article_number.toLowerCase().contains(filterName.toLowerCase())) {
                list.add(t);
            }
        }
    }

    /**
     * Starts with the whole preloaded list shown, before any typing.
     */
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
            // Inflates a fresh row on every call and picks the displayed field by the item's
            // runtime class.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_name);

            if(list.get(position) instanceof OTSFactory) {
                textView.setText(((OTSFactory) list.get(position)).factory_name);
            }
            if(list.get(position) instanceof OTSPO) {
                textView.setText(((OTSPO) list.get(position)).po);
            }
            if(list.get(position) instanceof OTSArticle) {
                textView.setText(((OTSArticle) list.get(position)).article_number);
            }
            if(list.get(position) instanceof OTSSupplier) {
                textView.setText(((OTSSupplier) list.get(position)).supplier_name);
            }

            return view;
        }
    }

    /**
     * Receives the tapped item; it is set only through `newInstance`.
     */
    protected OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener<T> {
        void OnSelected(T obj);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-runs the same short-or-search decision as typing. A search is rescheduled because
        // `onPause` cancelled any pending one.
        if(searchview.getText().toString().length() < 2) {
            filter("");
        } else {
            this.mKeyword = searchview.getText().toString();
            search();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending search and drops the handler, so no request fires while the fragment
        // is paused.
        if (this.mSearchDelayHandler != null) {
            mSearchDelayHandler.removeCallbacks(mSearchDelayRunnable);
            mSearchDelayHandler = null;
        }
    }
}
