/*
 * Shows the outcome of a QR scan as a list of events, taking the scanned code and the scan
 * response from the fragment arguments. onCreateView reads those arguments, binds the views and
 * wires the buttons, then onViewCreated builds the EventListAdapter from the response and fills in
 * its title, header type and counts. Tapping a row narrows the adapter to that one event and
 * rewires the edit and back controls, and back restores the list. eventId is shared by the buttons
 * and listeners and holds the event that edit and bulk update act on; screens that return here
 * push new data in through searchResultBackUpdate and eventEditBackUpdate.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.EditEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.SaveEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.ScanQRCodeEventResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.OpenSansButton;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.List;

public class EventListFragment extends _AbstractMainFragment {
    private RecyclerView recyclerView;
    private EventListAdapter mAdapter;
    private OpenSansButton btn_scan_new_qr;
    private OpenSansButton btn_bulk_update;
    private OpenSansTextView tv_edit;
    private OpenSansTextView tvTitle;

    /**
     * Taken from the first event of the response or from the event tapped in the list; bulk update
     * does nothing while it is null or empty.
     */
    private String eventId; //this event_id is used when continue scanning.
    private String qrCode;
    /**
     * Scan result passed in the arguments and later replaced by searchResultBackUpdate; most of
     * the view state is derived from it.
     */
    private ScanQRCodeEventResponse response;

    public String getEventId() {
        return eventId;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * Builds the fragment with an empty argument bundle, so response and qrCode stay null and the
     * list starts with no events.
     */
    public static Fragment newInstance() {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both values go into the arguments so that onCreateView can read them back.
     */
    public static Fragment newInstance(String qrCode, ScanQRCodeEventResponse response) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putString("qrCode", qrCode);
        args.putSerializable("response", response);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that produces the variant with no arguments shown above.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.event_list_fragment, null);

        // Arguments are read before init_view and set_funtion because set_funtion uses response to
        // choose the title; an empty qrCode string is treated like a missing one and leaves qrCode
        // null.
        if (this.getArguments().getSerializable("response") != null)
            this.response = (ScanQRCodeEventResponse) this.getArguments().getSerializable("response");
        if (this.getArguments().getString("qrCode") != null && !this.getArguments().getString("qrCode").isEmpty())
            this.qrCode = this.getArguments().getString("qrCode");

        this.setQREventPage(true); // hide top nav bar and show the qr top bar
        this.setQREventHideBackBtn(true); // hide the top qr bar back button

        // init_view has to run before set_funtion, which attaches listeners to the views that
        // init_view finds.
        init_view(contentView);
        set_funtion();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here, after the views exist. The edit link is shown only when the
        // scan returned exactly one event: one event shows it, three events hide it.
        init_date();
        if (this.response != null && this.response.events != null) {
            if (this.response.events.size() == 1)
                this.tv_edit.setVisibility(View.VISIBLE);
            else tv_edit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void set_funtion() {
        // Only a result with one event gets the division code in the title; otherwise the title
        // from the layout stays.
        if (response != null && response.events != null && response.events.size() == 1) {
            tvTitle.setText("Scan Result(" + response.division_code + ")");
        }

        this.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the first event's id again at click time so a refreshed response is used;
                // if there are no events, the current eventId is passed on as it is, which may be
                // null.
                if (response.events != null && response.events.size() >= 1 && response.events.get(0).event_id != null && !response.events.get(0).event_id.isEmpty()) {
                    eventId = response.events.get(0).event_id;
                }
                apiEditEvent(eventId);
            }
        });

        this.btn_scan_new_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this screen from the back stack and returns to the fragment beneath it.
                getFragmentManager().popBackStack();
                onResume();
            }
        });

        this.btn_bulk_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an event id there is nothing to search styles for, so the tap is
                // ignored.
                if (eventId == null || eventId.isEmpty())
                    return;
                FragmentHelper.startChildFragment(getActivity(), SearchStylesFragment.newInstance(eventId));
            }
        });

    }

    public void init_view(ViewGroup v) {
        this.recyclerView = (RecyclerView) v.findViewById(R.id.rv_main);
        this.btn_scan_new_qr = (OpenSansButton) v.findViewById(R.id.btn_scan_new_qr);
        this.btn_bulk_update = (OpenSansButton) v.findViewById(R.id.btn_bulk_update);
        this.tv_edit = (OpenSansTextView) v.findViewById(R.id.tv_edit);
        this.tvTitle = (OpenSansTextView) v.findViewById(R.id.tvTitle);
    }

    public void init_date() {
        // A new adapter is made on each call, so any earlier single-event state is dropped.
        mAdapter = new EventListAdapter();
        mAdapter.context = getActivity();
        if (response != null) mAdapter.rvTitle = response.event_name;

        if (response != null && response.events != null && response.events.size() >= 1) {

            if (response.events.get(0).event_id != null && !response.events.get(0).event_id.isEmpty()) {
                eventId = response.events.get(0).event_id;
            }
            mAdapter.topTitle = titleForTop();

            mAdapter.setEvents(response.events);

            // Header type is 0 when nothing failed, 1 when nothing succeeded and 2 when mixed. For
            // example, success "3" and fail "0" give 0, success "0" and fail "2" give 1, and
            // success "2" and fail "1" give 2. fail is checked first, so if both are "0" the type
            // is 0.
            if ("0".equalsIgnoreCase(response.fail)) {
                mAdapter.setHeaderMsgType(0);
            } else if ("0".equalsIgnoreCase(response.success)) {
                mAdapter.setHeaderMsgType(1);
            } else {
                mAdapter.setHeaderMsgType(2);
            }

            // Counts are parsed only when both strings are present; a value that is not a whole
            // number makes Integer.parseInt throw NumberFormatException.
            if (response.success != null && response.fail != null) {
                mAdapter.successNum = Integer.parseInt(response.success);
                mAdapter.failNum = Integer.parseInt(response.fail);
            }
        }

        mAdapter.setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
            // Switches the screen to a detail view of the tapped event: the list buttons are
            // hidden, the back button and edit link are shown, and the adapter is narrowed to that
            // event.
            public void onItemSelected(final EventForQR event) {
                if (response.events.size() > 1)
                    tvTitle.setText("Event");
                btn_bulk_update.setVisibility(View.GONE);
                btn_scan_new_qr.setVisibility(View.GONE);
                setQREventHideBackBtn(false);    // show back button and click to switch back
                onResume();
                tv_edit.setVisibility(View.VISIBLE);
                // Replaces the edit listener set in set_funtion so that the tapped event, not the
                // first one, is opened for editing.
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        //call api get data then notifyDataSetChanged and share data
                        apiEditEvent(event.event_id);
                    }
                });

                // Undoes the detail view: restores the buttons and top bar, hides the edit link,
                // and recomputes the header title and type from the success flags of the adapter's
                // events rather than from response.
                getBackButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        if (response.events.size() > 1)
                            tvTitle.setText("Scan Result");
                        btn_bulk_update.setVisibility(View.VISIBLE);
                        btn_scan_new_qr.setVisibility(View.VISIBLE);
                        setQREventHideBackBtn(true);
                        onResume();
                        tv_edit.setVisibility(View.GONE);
                        mAdapter.closeTopColorBar = false;
                        mAdapter.setSingleEvent(false, event);
                        mAdapter.topTitle = titleForTop(mAdapter.getEvents());
                        mAdapter.setHeaderMsgType(typeForTop(mAdapter.getEvents()));
                        mAdapter.notifyDataSetChanged();
                    }
                });

                // Points bulk update at the event being viewed.
                if (event.event_id != null && !event.event_id.isEmpty())
                    eventId = event.event_id;

                mAdapter.context = getActivity();
                mAdapter.closeTopColorBar = true;  // the scanned single unit no need to show top bar and the top title
                mAdapter.setSingleEvent(true, event);
                mAdapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Called when the search screen returns a new scan response; mAdapter must already exist, so
     * this works only after onViewCreated.
     */
    public void searchResultBackUpdate(ScanQRCodeEventResponse response) {
        // Assigned first because titleForTop reads this.response.
        this.response = response;
        mAdapter.rvTitle = response.event_name;
        if (this.response.events != null && this.response.events.size() >= 1) {
            if (this.response.events.size() == 1)
                tv_edit.setVisibility(View.VISIBLE);
            else tv_edit.setVisibility(View.GONE);

            if (this.response.events.get(0).event_id != null && !this.response.events.get(0).event_id.isEmpty()) {
                eventId = this.response.events.get(0).event_id;
            }
            mAdapter.topTitle = titleForTop();

            mAdapter.setEvents(this.response.events);
            // The results show as a list, even after one event was edited on its own.
            mAdapter.setSingleEvent(false, null);

            if ("0".equalsIgnoreCase(this.response.fail)) {
                mAdapter.setHeaderMsgType(0);
            } else if ("0".equalsIgnoreCase(this.response.success)) {
                mAdapter.setHeaderMsgType(1);
            } else {
                mAdapter.setHeaderMsgType(2);
            }

            if (this.response.success != null && this.response.fail != null) {
                mAdapter.successNum = Integer.parseInt(this.response.success);
                mAdapter.failNum = Integer.parseInt(this.response.fail);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands a saved-event result to the adapter so it can update its rows, then redraws the list.
     */
    public void eventEditBackUpdate(SaveEventResponse response) {
        mAdapter.saveEventUpdate(response);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the header from the response counts. With one event it gives the "done before" line
     * when nothing succeeded and the success line otherwise. With three events, success "3" and no
     * failures give "You have successfully updated 3 events", while success "2" and one failure
     * give "2 out of 3 events are updated". Requires response and its events to be non-null.
     */
    public String titleForTop() {
        int scanCount = response.events.size();
        String title = "";
        if (scanCount == 1) {
            if (response.getSuccessNum() == 0) title = "All submission were done before";
            else title = "You have successfully updated the event";
        } else {
            if (response.getSuccessNum() != 0) {
                if (response.getFailNum() == 0) {
                    title = "You have successfully updated " + response.success + " events";
                } else {
                    title = response.success + " out of " + String.valueOf(response.events.size()) + " events are updated";
                }
            } else title = "All submission were done before";
        }
        return title;
    }


    /**
     * Builds the same header but counts from the events themselves: an event is a success only
     * when its success field is 1, and any other value counts as a failure. For example, flags 1,
     * 0, 1 give the "out of" message with 2 out of 3.
     */
    public String titleForTop(List<EventForQR> events) {
        int successNum = 0;
        int failNum = 0;
        for (EventForQR queryEvent : events) {
            if (queryEvent.success == 1) successNum++;
            else failNum++;
        }
        if (successNum == 0) return "All submision were done before";
        else {
            if (failNum == 0) return String.format("You have sucessfully updated %s events.", String.valueOf(successNum));
            else
                return String.format("%s out of %s events are updated.", String.valueOf(successNum), String.valueOf(events.size()));
        }
    }

    /**
     * Counts the events the same way and returns the same codes as init_date (0 all succeeded, 1
     * none succeeded, 2 mixed); here the success count is checked first, so an empty list gives 1.
     */
    public int typeForTop(List<EventForQR> events) {
        int successNum = 0;
        int failNum = 0;
        for (EventForQR queryEvent : events) {
            if (queryEvent.success == 1) successNum++;
            else failNum++;
        }
        if (successNum == 0) return 1;
        else {
            if (failNum == 0) return 0;
            else return 2;
        }
    }


    /**
     * Fetches the event's edit data and opens EventEditFragment with the id and the response; the
     * loading dialog is closed on both success and error.
     */
    public void apiEditEvent(final String eventId) {
        showLoadingDialog();
        APIService.editEvent(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object res, String message) {
                closeLoadingDialog();
                // The result arrives as Object and is cast here; a result of any other type throws
                // ClassCastException.
                EditEventResponse response = (EditEventResponse) res;
                FragmentHelper.startChildFragment(getActivity(), EventEditFragment.newInstance(eventId, response));
            }

            @Override
            public void onError(String message, int response) {
                closeLoadingDialog();
                // The toast is skipped when the fragment is no longer attached, since there is no
                // activity to show it in.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestStart() {
            }
        }, getToken(), getUserCode(), eventId);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }
}
