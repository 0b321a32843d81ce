/*
 * Lets the user edit their profile status, showing how many of 80 characters remain, and pick from
 * a locally stored list of earlier statuses. Save sends the typed text to the server. On success
 * it moves that text to the front of the stored list, reloads the profile, stores it and closes
 * the fragment. The inner list adapter shares the selectedStatus field with the fragment. A row
 * tap sets that field and fills the edit box, and deleting a row rewrites storage and rebuilds the
 * adapter.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.List;

public class EditStatusFragment extends _AbstractMainFragment {

    EditText statusET;
    TextView textLeftTV;
    ListView editStatusListView;

    TextView cancelTV;
    TextView saveTV;

    /**
     * The status marked with a tick. It starts as the profile's personal status and is replaced by
     * row taps. fillValues calls equals on it, so it must be non-null before the list draws.
     */
    String selectedStatus;

    /**
     * Attaches an empty arguments bundle; the fragment reads nothing from it.
     */
    public static Fragment newInstance (){
        EditStatusFragment fragment = new EditStatusFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editstatus_fragment,null);

        statusET = (EditText) view.findViewById(R.id.editstatus_status);
        textLeftTV = (TextView) view.findViewById(R.id.editstatus_text_left);
        editStatusListView = (ListView) view.findViewById(R.id.editstatus_listview);

        cancelTV = (TextView) view.findViewById(R.id.editstatus_cancel);
        saveTV = (TextView) view.findViewById(R.id.editstatus_save);

        // Only afterTextChanged does work, so the counter is recomputed after every edit,
        // including the setText done by a row tap.
        statusET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTextLeft();
            }
        });

        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfileStatus(statusET.getText().toString());
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.closeTopFragment(getActivity());
            }
        });

        // Set before the adapter is attached, because fillValues reads selectedStatus when rows
        // are drawn.
        selectedStatus = getProfileResponse().userDetail.personalStatus;
        StatusAdapter adapter = new StatusAdapter(getActivity(),SPManager.loadStatusList(getActivity()));
        editStatusListView.setAdapter(adapter);
        editStatusListView.setOnItemClickListener(adapter);
        // Called once here because the watcher fires only on later changes.
        updateTextLeft();

        return view;
    }

    private void updateTextLeft(){
        // For example, a 12-character status shows 68. Nothing here limits the length, so text
        // longer than 80 characters gives a negative count.
        int textleftCount = 80 - statusET.getText().toString().length();
        textLeftTV.setText(String.format(getString(R.string.editstatus_textleft), textleftCount));
    }

    private void updateProfileStatus (final String status){

        // onRequestStart shows the loading dialog. Every success or error path below closes it,
        // after the profile reload on the success path.
        APIService.updateProfile_status(this,
                new APIService.VolleyCallback() {
                    @Override
                    public void onResponse(Object result, String message) {

                        // save to status list
                        if (!status.isEmpty()) {
                            List<String> statusList = SPManager.loadStatusList(getActivity());
                            statusList.remove(status);
                            statusList.add(0, status);
                            SPManager.saveStatusList(getActivity(), statusList);
                        }

                        // Reloads the profile so the cached user detail holds the new status
                        // before the fragment closes.
                        APIService.getProfile(EditStatusFragment.this, new APIService.VolleyCallback() {
                            @Override
                            public void onResponse(Object result, String message) {
                                setMyUserDetail((ProfileResponse) result );
                                FragmentHelper.closeTopFragment(getActivity());
                                closeLoadingDialog();
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                closeLoadingDialog();
                                // Code 103 means the login expired. Any other error from the
                                // reload only closes the dialog, with no message shown, and the
                                // fragment stays open.
                                if(errorCode == 103){
                                    showLoginExpired();
                                }
                            }

                            @Override
                            public void onRequestStart() {

                            }
                        }, getToken(), getProfileResponse().userDetail.userId,null,null);
                    }

                    @Override
                    public void onError(String messages, int errorCode) {
                        closeLoadingDialog();
                        if(errorCode == 103){
                            showLoginExpired();
                        }
                        else {
                            // Any other failure of the update itself shows the network error
                            // alert.
                            alert(getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onRequestStart() {
                        showLoadingDialog();
                    }
                },
                getToken(),
                OneTouchHelper.encodeStringToUTF8(status));
    }

    @Override
    protected boolean isDetailPage(){ return true; }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }

    /**
     * Swipeable rows reveal a delete button. The same object also handles row taps, so each new
     * adapter is set both as adapter and as item click listener.
     */
    private class StatusAdapter extends BaseSwipeAdapter implements AdapterView.OnItemClickListener{

        List<String> mStatusList;

        public StatusAdapter( Context context, List<String> list) {
            mStatusList = list;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.editstatus_statuslist_swipelayout;
        }

        @Override
        public int getCount() {
            return mStatusList.size();
        }

        /**
         * getItem and getItemId return placeholders. Rows read their text from mStatusList by
         * position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * generateView only inflates the row; fillValues binds the text, tick and delete action
         * for the given position.
         */
        @Override
        public View generateView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.editstatus_statuslist_item,null);
            return view;
        }

        @Override
        public void fillValues(int position, View convertView) {

            final String status = mStatusList.get(position);

            TextView statusTV = (TextView) convertView.findViewById(R.id.editstatus_statuslist_status);
            ImageView tickIV = (ImageView) convertView.findViewById(R.id.editstatus_statuslist_tick);

            //delete button
            RelativeLayout deleteRL = (RelativeLayout) convertView.findViewById(R.id.editstatus_statuslist_delete);
            // Delete reloads the list from storage rather than using mStatusList, removes the
            // first equal entry and saves it. It then attaches a fresh adapter over the saved list
            // so the row disappears.
            deleteRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //delete from list
                    List<String> statusList = SPManager.loadStatusList(getActivity());
                    statusList.remove(status);
                    SPManager.saveStatusList(getActivity(), statusList);

                    StatusAdapter adapter = new StatusAdapter(getActivity(),statusList);
                    editStatusListView.setAdapter(adapter);
                    editStatusListView.setOnItemClickListener(adapter);
                }
            });

            // Only rows equal to selectedStatus show the tick as selected; every other row is
            // reset, so reused views do not keep an old tick.
            if (selectedStatus.equals(status)) {
                tickIV.setSelected(true);
            }
            else {
                tickIV.setSelected(false);
            }
            // Stored text is passed through the decode helper before it is displayed.
            statusTV.setText(OneTouchHelper.decodeUTF8String(status));

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String status = mStatusList.get(position);
            // A tap only fills the edit box and moves the tick; nothing is saved until Save is
            // pressed. notifyDataSetChanged redraws the rows so fillValues updates each tick.
            selectedStatus = status;

            statusET.setText(OneTouchHelper.decodeUTF8String(selectedStatus));

            notifyDataSetChanged();
        }
    }
}
