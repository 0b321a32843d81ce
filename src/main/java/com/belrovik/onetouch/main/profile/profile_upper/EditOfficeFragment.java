/*
 * Fetches the user's offices from the server and lists them with one row marked as selected. The
 * selection lives in EditOfficeListAdapter and moves when a row is tapped. The button listeners
 * are attached only after the fetch returns, because they read the adapter and the list. Next
 * opens EditOfficeFloorFragment as a child for the chosen office. Its onSave closes this screen as
 * well, and its onBack redraws this list. Cancel leaves in one of two ways, depending on
 * ProfileFragment.isOfficeFloorSet.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class EditOfficeFragment extends _AbstractMainFragment {

    /*
     * Const
     */
    public static int DEFAULT_INDEX = -1;

    /*
     * View
     */
    ListView office_list;
    TextView btn_cancel;
    TextView btn_next;

    EditOfficeListAdapter _adapter;
    /**
     * This is static, null until the first response, and replaced by each fetch.
     */
    public static List<Office> list_office;

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_EDIT_OFFICE;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    public static FragmentFactory getFragmentFactory(){
        return new FragmentFactory() {

            @Override
            public Fragment getFragment() {
                return EditOfficeFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {

        EditOfficeFragment fragment = new EditOfficeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.edit_office_fragment, null);
        GALogger.logScreenName(getActivity(), "EditOffice");
        initView(rootView);
        // The fetch runs asynchronously. Until the response arrives, neither button has a
        // listener, so taps do nothing.
        getStaffOffice();
        return rootView;
    }

    private void initView(ViewGroup root) {
        office_list = (ListView) root.findViewById(R.id.office_list);
        btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
        btn_next = (TextView) root.findViewById(R.id.btn_next);
    }

    private void initData() {
        // getSelectedOfficeCount walks list_office, so this runs only from the response callback,
        // after the list is assigned.
        DEFAULT_INDEX = getSelectedOfficeCount();
        if (list_office != null) {
            _adapter = new EditOfficeListAdapter(getActivity(), list_office, DEFAULT_INDEX);
            office_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap moves the adapter's own selection. setSelectedId does not redraw, so
                    // the notify call is needed.
                    _adapter.setSelectedId(position);
                    _adapter.notifyDataSetChanged();
                }
            });
            office_list.setAdapter(_adapter);
        }
    }

    private void setListener() {
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                int id = _adapter.getSelectedId();
                // This bounds check guards list_office.get(id). With an empty list, Next opens
                // nothing.
                if (id >= 0 && id < list_office.size()) {
                    Fragment fragment = EditOfficeFloorFragment.newInstance(list_office.get(id), new EditOfficeFloorFragment.OnStatusChangeListener() {
                        
                        @Override
                        public void onSave() {
                            // The floor fragment has already closed itself. Closing the top
                            // fragment again removes this office list too.
                            FragmentHelper.closeTopFragment(getActivity());
                        }
                        
                        @Override
                        public void onBack() {

                            // The selection is kept, and the list is simply redrawn.
                            _adapter.notifyDataSetChanged();
                        }
                    });
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is a Boolean object. Only an explicit false leads to onBackPressed. A
                // null or true value closes the top fragment.
                if (ProfileFragment.isOfficeFloorSet != null && ProfileFragment.isOfficeFloorSet == false) {
                    getActivity().onBackPressed();
                } else {
                    FragmentHelper.closeTopFragment(getActivity());
                }
            }
        });
    }

    private void getStaffOffice() {
        MainActivity activity = (MainActivity) getActivity();
        APIService.getStaffOffice(activity, new DefaultVolleyCallback(activity, new DefaultVolleyCallback.OnCallBackListener() {

            @Override
            public void onResponse(Object result, String message) {
                // This is an unchecked cast. The response object is expected to be an ArrayList of
                // Office.
                list_office = (ArrayList<Office>) result;

                // initData creates _adapter, which the Next listener reads, so it must run before
                // setListener.
                initData();
                setListener();

            }
        }), getToken());
    }

    /**
     * The method returns an index. Because the loop does not stop, the last flagged office wins,
     * and 0 is returned if none is flagged. For example, flags [0,1,1] give 2.
     */
    private Integer getSelectedOfficeCount() {
        int result = 0;
        for (int i = 0; i < list_office.size(); i++) {
            if (list_office.get(i).selected == 1) {
                result = i;
            }
        }
        return result;
    }
}
