/*
 * Lets the user edit one QR-scanned event and save it. The fragment gets an event id and an
 * EditEventResponse through its arguments. It passes the response to an EventEditAdapter, which
 * draws one RecyclerView row per entry of typeList. The adapter and this fragment hold the same
 * response object, so the Save tap reads the response as the adapter holds it, flattens it with
 * getMap and sends it with the event id through APIService.saveEvent. After a successful save the
 * result goes to the EventListFragment found by tag and the screen is popped; on error an alert is
 * shown and editing continues.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.EditEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.SaveEventResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.view.OpenSansEditText;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventEditFragment extends _AbstractMainFragment {
    //UI
    private ImageView back_btn;
    private OpenSansTextView tv_save;
    private OpenSansTextView tvSubTitle;
    private RecyclerView rv_main;
    /**
     * Built in init_date only when a response is present; the Save handler reads the adapter back
     * from rv_main rather than from this field.
     */
    private EventEditAdapter mAdapter;
    //free text UI
    private RelativeLayout rl_free_text;
    private OpenSansTextView free_text_top_title;
    private ImageView free_text_back_btn;
    private OpenSansTextView free_text_save_btn;
    private OpenSansEditText et_free_text_context;
    //Data
    private EditEventResponse editEventResponse;
    /**
     * Event id sent with the save request; it stays null when the argument is missing.
     */
    private String eventId;

    /**
     * The keys "eventId" and "json" must match the ones read in onViewCreated, and the response is
     * stored as a Serializable in the argument bundle.
     */
    public static Fragment newInstance(String idForAPI, EditEventResponse editEventResponse) {
        Fragment eventEditFragment = new EventEditFragment();
        Bundle args = new Bundle();
        args.putString("eventId", idForAPI);
        args.putSerializable("json", editEventResponse);
        eventEditFragment.setArguments(args);
        return eventEditFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_edit_fragment, null);
        ViewGroup root = (ViewGroup) view;

        init_view(root);
        // Base-class flags for the QR event page; onResume sets the same values again so they are
        // restored whenever this fragment returns to the front.
        this.setQREventPage(true);
        this.setQREventHideBackBtn(false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By now init_view has bound the views in onCreateView, so init_date can fill them
        // straight after the arguments are read.
        if (getArguments().getSerializable("json") != null) {
            this.editEventResponse = (EditEventResponse) getArguments().getSerializable("json");
        }
        if (getArguments().getString("eventId") != null) {
            this.eventId = getArguments().getString("eventId");
        }

        // Without a response no adapter is attached, so rv_main.getAdapter() stays null and a Save
        // tap does nothing.
        if (this.editEventResponse != null) {
            init_date();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Leaving needs confirmation: only Yes pops the screen, while No just closes the
                // dialog and keeps the edits.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to discard your changes?").setNegativeButton(EventEditFragment.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton(EventEditFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        //save button
        tv_save.setText("Save");
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This adapter holds the same editEventResponse object that init_date set, so the
                // values saved are the ones it holds at the moment of the tap.
                EventEditAdapter mAdapter = (EventEditAdapter)rv_main.getAdapter();

                if (mAdapter != null && mAdapter.editEventResponse != null) {
                    String actual_date = mAdapter.editEventResponse.actual_date;
                    String plan_date = mAdapter.editEventResponse.plan_date;
                    HashMap<String, String> mp = getMap(mAdapter.editEventResponse);
                    apiSaveEvent(eventId, mp);
                }
            }
        });
    }

    /**
     * Flattens the response into form fields. Dates are copied as they are, and each read-only
     * boolean becomes "Y" or "N". For example, plan_date_read_only true and actual_date_read_only
     * false give plan_date_read_only=Y and actual_date_read_only=N. Additional fields are sent as
     * one JSON array string.
     */
    public HashMap<String, String> getMap(EditEventResponse editEventResponse) {
        HashMap<String, String> mp = new HashMap<String, String>();
        mp.put("plan_date", editEventResponse.plan_date);
        if (editEventResponse.plan_date_read_only) {
            mp.put("plan_date_read_only", "Y");
        }
        else {
            mp.put("plan_date_read_only", "N");
        }

        mp.put("actual_date", editEventResponse.actual_date);
        if (editEventResponse.actual_date_read_only) {
            mp.put("actual_date_read_only", "Y");
        }
        else {
            mp.put("actual_date_read_only", "N");
        }

        // Each additional field is reduced to code, value and a Y/N readOnly. The Additional_field
        // member names become the JSON keys, and Gson by default leaves out null members, so a
        // null value drops its key.
        List<Additional_field> lst = new ArrayList<Additional_field>();
        for (FieldForAdditional fieldForAdditional : editEventResponse.additional_fields) {
            Additional_field additional_field = new Additional_field();
            additional_field.code = fieldForAdditional.additional_field_Code;
            additional_field.value = fieldForAdditional.value;
            if (fieldForAdditional.read_only) {
                additional_field.readOnly = "Y";
            }
            else {
                additional_field.readOnly = "N";
            }
            lst.add(additional_field);
        }
        Gson gson = new Gson();
        mp.put("additional_fields", gson.toJson(lst).toString());
        return mp;
    }

    /**
     * Shows the loading dialog before the request, and both callbacks close it.
     */
    public void apiSaveEvent(String eventId, HashMap<String, String> mp) {
        this.showLoadingDialog();
        APIService.saveEvent(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object object, String result) {
                EventEditFragment.this.closeLoadingDialog();
                SaveEventResponse response = (SaveEventResponse) object;

                // The list screen is looked up by the tag it was added with; if it is absent or of
                // another type the update is skipped, but the screen is still popped.
                Fragment fragment = getFragmentManager().findFragmentByTag("EventListFragment");
                if (fragment instanceof EventListFragment) {
                    EventListFragment eventListFragment = (EventListFragment) fragment;
                    eventListFragment.eventEditBackUpdate(response);
                }
                getActivity().onBackPressed();
            }

            @Override
            public void onError(String message, int statusCode) {
                closeLoadingDialog();
                // On failure the server message appears in a non-cancelable alert, and the user
                // stays on this screen with the edits intact.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int state) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }

            // Nothing to do here because the loading dialog is already shown before the call is
            // made.
            @Override
            public void onRequestStart() {

            }
        }, this.getToken(), this.getUserCode(), eventId, mp);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setQREventPage(true);
        this.setQREventHideBackBtn(false);
    }

    /**
     * Binds the header, Save button and list views, then the free-text panel; onViewCreated relies
     * on back_btn and tv_save being bound here first.
     */
    public void init_view(ViewGroup root) {
        tvSubTitle = (OpenSansTextView)root.findViewById(R.id.tvSubTitle);
        back_btn = (ImageView)root.findViewById(R.id.navi_back_button);
        tv_save = (OpenSansTextView)root.findViewById(R.id.tv_save);
        rv_main = (RecyclerView)root.findViewById(R.id.rv_main);
        freeText_UISetting(root);
    }

    public void freeText_UISetting(ViewGroup root) {
        rl_free_text = (RelativeLayout)root.findViewById(R.id.rl_free_text_ui);
        free_text_top_title = (OpenSansTextView)root.findViewById(R.id.free_text_top_title);
        free_text_back_btn = (ImageView)root.findViewById(R.id.free_text_back_button);
        free_text_save_btn = (OpenSansTextView)root.findViewById(R.id.tv_save_free_text);
        et_free_text_context = (OpenSansEditText)root.findViewById(R.id.et_free_text_context);
        rl_free_text.setVisibility(View.GONE);
    }

    /**
     * The subtitle is replaced only when event_name is non-null and non-empty; otherwise the
     * layout's own text stays.
     */
    public void init_date() {

        if (editEventResponse.event_name != null) {
            if (!editEventResponse.event_name.isEmpty()) {
                tvSubTitle.setText(editEventResponse.event_name);
            }
        }
        mAdapter = new EventEditAdapter();
        mAdapter.setContext(getActivity());
        mAdapter.editEventResponse = editEventResponse;
        // positionTypeList gives the row-type code for each adapter position.
        mAdapter.positionTypeList = typeList(editEventResponse);
        mAdapter.setFreeTextUI(rl_free_text, free_text_back_btn, free_text_save_btn, et_free_text_context, free_text_top_title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_main.setLayoutManager(linearLayoutManager);
        rv_main.setAdapter(mAdapter);
    }

    /**
     * Returns one row-type code per row: four fixed rows, then one per entry of fields, then one
     * per entry of additional_fields. Its size is therefore 4 + fields.size() +
     * additional_fields.size().
     */
    public List<Integer> typeList(EditEventResponse data) {
        List<Integer> list = new ArrayList<Integer>();
        // Rows 0 and 1 are always read-only (3). Row 2 follows plan_date_read_only and row 3
        // follows actual_date_read_only, each giving 1 when the date is editable.
        for (int index = 0; index < 4; index++) {
            if (index == 0 || index == 1) {
                list.add(3);
            }
            else if (index == 2) {
                //plan date
                if (data.plan_date_read_only) {
                    list.add(3);
                }
                else {
                    list.add(1);
                }
            }
            else {
                //actual date
                if (data.actual_date_read_only) {
                    list.add(3);
                }
                else {
                    list.add(1);
                }
            }
        }
        for (FieldForQR fieldForQR : data.fields) {
            //0.free text  1.easy pick date picker  2.type list  3.read only
            list.add(3);
        }
        // Matching ignores case. Text with at least one dropdown option gives 2, plain Text gives
        // 0, Numeric gives 4, and any other data_type gives 1. For example, plan editable, actual
        // read-only, two fields, then Text with two options, Numeric and Date give
        // [3,3,1,3,3,3,2,4,1].
        for (FieldForAdditional fieldForAdditional : data.additional_fields) {
            String data_type = fieldForAdditional.data_type;
            if ("Text".equalsIgnoreCase(data_type))
            {
                if (fieldForAdditional.additional_field_dropdown.size() >= 1)
                {
                    list.add(2);
                }
                else
                {
                    list.add(0);
                }
            }
            else if ("Numeric".equalsIgnoreCase(data_type))
            {
                list.add(4);
            }
            else
            {
                list.add(1);
            }
        }
        return list;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    //additional field class
    class Additional_field {
        /**
         * These member names are the JSON keys sent under additional_fields.
         */
        public String code;
        public String value;
        public String readOnly;
    }
}
