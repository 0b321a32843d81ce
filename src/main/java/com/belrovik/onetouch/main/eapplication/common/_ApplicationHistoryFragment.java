/*
 * Base screen for an application history list. Subclasses supply the workflow name, form type,
 * title and the row-click action. On creation it loads the history unfiltered, and later loads
 * again with the status the user picks in a FilterDialog. A successful response replaces both the
 * status list and the history, then rebuilds the dialog. An error empties the history and drops
 * the dialog. int_status is the shared index into list_status: the dialog rows set it and the
 * request reads it.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.view.FilterDialog;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class _ApplicationHistoryFragment extends _AbstractMainFragment
        implements AdapterView.OnItemClickListener, DefaultVolleyCallback.OnCallBackListener {

    ImageView iv_filter;
    TextView tv_title;

    protected ListView lv_history;
    protected ApplicationHistoryAdapter adapter;
    protected List<ApplicationHistoryListItem> list_history = new ArrayList<>();
    /**
     * Status names from the last response; index 0 is sent to the server as no filter (null).
     */
    protected List<String> list_status = new ArrayList<>();
    protected FilterDialog filterDialog;
    protected int int_status;
    /**
     * Passed unchanged as the last request argument; it stays null unless a subclass sets it.
     */
    protected String leave_type = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.application_history_fragment, null);
        findViewById(view);
        initView();
        initData();
        return view;
    }

    protected void findViewById(ViewGroup v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        iv_filter = (ImageView) v.findViewById(R.id.iv_filter);
        lv_history = (ListView) v.findViewById(R.id.lv_history);
    }

    protected void initView() {
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog exists only after a successful response, so before the first load or
                // after an error the filter icon does nothing.
                if (null != filterDialog)
                    filterDialog.show();
            }
        });


        // The adapter wraps list_history itself, so later code refills that same list and calls
        // notifyDataSetChanged instead of replacing the adapter.
        adapter = new ApplicationHistoryAdapter(getContext(), list_history);

        lv_history.setAdapter(adapter);
        lv_history.setOnItemClickListener(this);
    }

    /**
     * A new dialog is built on each response so its rows match the current list_status and
     * highlight the current int_status.
     */
    protected void updateFilterDialog() {
        filterDialog = new FilterDialog(getContext());
        filterDialog.setTitle(getString(R.string.status_filter_title));
        filterDialog.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list_status.size();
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
                View v = LayoutInflater.from(getContext()).inflate(R.layout.status_filter_item, null);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_name.setText(list_status.get(position));
                // Only rows other than the current status get a click action. Picking one stores
                // its index, closes the dialog and reloads with first_time false, so the chosen
                // index is kept and sent.
                if (int_status != position) {
                    tv_name.setSelected(false);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int_status = position;
                            filterDialog.dismiss();
                            getApplicationHistoryList(false);
                        }
                    });
                } else {
                    tv_name.setSelected(true);
                }
                return v;
            }
        });
    }

    protected void initData() {
        tv_title.setText(getTitle());
        // first_time true resets int_status to 0, so the first load always asks for all statuses.
        getApplicationHistoryList(true);
    }

    protected abstract String getWfName();

    protected abstract String getFormType();

    protected abstract String getTitle();


    @Override
    protected boolean isDetailPage() {
        return true;
    }

    protected void getApplicationHistoryList(Boolean first_time) {
        // With a null workflow name no request is made and the list stays empty.
        if (null == getWfName())
            return;
        if (first_time)
            int_status = 0;
        // Status index 0 means no status filter
        APIService.getApplicationHistoryList(this, new DefaultVolleyCallback((MainActivity) getActivity(), this) {
            @Override
            public void onError(String message, int request_id) {
                super.onError(message, request_id);
                // After the default error handling, the dialog is dropped and the rows are cleared
                // so stale history and statuses are not left on screen.
                filterDialog = null;
                list_history.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), getWfName(), getFormType(), int_status == 0 ? null : list_status.get(int_status), leave_type);
    }

    @Override
    public void onResponse(Object response, String request_id) {
        GetApplicationHistoryListResponse resp = (GetApplicationHistoryListResponse) response;
        list_status.clear();
        list_status.addAll(resp.status_list);
        // The dialog is rebuilt only after list_status is refilled, so its row count matches the
        // new statuses.
        updateFilterDialog();
        list_history.clear();
        list_history.addAll(resp.app_history);
        adapter.notifyDataSetChanged();
        // An empty history also raises an alert, besides showing an empty list.
        if (resp.app_history.isEmpty())
            alert(getString(R.string.application_history_list_empty));
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
