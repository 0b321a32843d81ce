/*
 * Shows conference bridge dial-in numbers loaded from the API, the in-office and out-of-office
 * dialling texts, a search box that filters the numbers by key, and a button that opens the bridge
 * creation screen. onCreateView finds the views, builds the adapter and starts the request. The
 * response fills LIST_FULL with every number and list with the rows shown, and filter later
 * rebuilds list from LIST_FULL. Tapping a number's value dials it. When built with a
 * BookingConfirmation, the creation screen opens as soon as the view is created.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ConferenceBridgeResponse;
import com.belrovik.onetouch.common.model.internal.BookingConfirmation;
import com.belrovik.onetouch.common.model.internal.ConferenceBridge;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class ConferenceBridgeFragment extends _AbstractMainFragment {

    RelativeLayout noResultLayout;
    TextView tv_in_office_title, tv_create_bridge, tv_in_office_content, tv_out_office_title, tv_out_office_content;
    SearchView searchview;
    ListView lv_number;

    ConferenceBridgeAdapter adapter;
    /**
     * The list the adapter draws; filter clears it and refills it from LIST_FULL.
     */
    List<ConferenceBridge> list = new ArrayList<>();
    /**
     * Every number from the last response; filter only reads it.
     */
    List<ConferenceBridge> LIST_FULL = new ArrayList<>();

    public static Fragment newInstance() {
        ConferenceBridgeFragment f = new ConferenceBridgeFragment();
        return f;
    }

    public static Fragment newInstance(BookingConfirmation bookingConfirmation, Boolean isVideo) {
        ConferenceBridgeFragment f = new ConferenceBridgeFragment();
        Bundle args = new Bundle();
        args.putSerializable("BookingConfirmation", bookingConfirmation);
        // These arguments are read and then removed in onViewCreated.
        args.putBoolean("WebExMode", isVideo);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "ConferenceBridge");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.conference_bridge_fragment, null);
        findViewById(rootView);
        init_view();
        init_data();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The no-argument newInstance sets no arguments, so there is nothing to handle.
        if (getArguments() == null) return;
        if (getArguments().getSerializable("BookingConfirmation") != null) {
            BookingConfirmation bookingConfirmation = (BookingConfirmation) getArguments().getSerializable("BookingConfirmation");
            Boolean isVideo = getArguments().getBoolean("WebExMode");
            // Removing the keys means the creation screen opens only once; a later onViewCreated
            // on the same arguments finds no booking.
            getArguments().remove("BookingConfirmation");
            getArguments().remove("WebExMode");
            create_conference_bridge_onclick(bookingConfirmation, isVideo);
        }
    }

    protected void findViewById(ViewGroup rootView) {
        noResultLayout = rootView.findViewById(R.id.search_listview_noresult_layout);
        tv_in_office_title = rootView.findViewById(R.id.tv_in_office_title);
        tv_create_bridge = rootView.findViewById(R.id.tv_create_bridge);
        tv_in_office_content = rootView.findViewById(R.id.tv_in_office_content);
        tv_out_office_title = rootView.findViewById(R.id.tv_out_office_title);
        tv_out_office_content = rootView.findViewById(R.id.tv_out_office_content);
        searchview = rootView.findViewById(R.id.searchview);
        lv_number = rootView.findViewById(R.id.lv_number);
    }

    protected void init_view() {
        noResultLayout.setVisibility(View.GONE);
        adapter = new ConferenceBridgeAdapter(getActivity(), list);
        adapter.OnItemClickListener = new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                // The position indexes list, the same filtered list the adapter shows, so it maps
                // to the tapped row. The raw value is dialled, not display_value.
                int position = (int) object;
                ConferenceBridge item = list.get(position);
                OneTouchHelper.openTel(getContext(), item.value);
            }
        };
        lv_number.setAdapter(adapter);

        searchview.setHint(getString(R.string.search_country));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String keyword) {
                // LIST_FULL holds only ConferenceBridge, so the first test passes whenever its
                // first item is non-null, and any keyword length then filters. While LIST_FULL is
                // empty both branches leave the list empty.
                if ((!LIST_FULL.isEmpty() && LIST_FULL.get(0) instanceof ConferenceBridge) || keyword.length() >= 2)
                    filter(keyword);
                else filter("");
            }

            @Override
            public void onSearchEditorActionPressed(String searchText) {
                searchview.clearFocus();
                hideKeyboard();
            }
        });

        tv_create_bridge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No booking, so the one-argument factory is used, with video off.
                create_conference_bridge_onclick(null, false);
            }
        });
    }


    protected void init_data() {
        GetConferenceBridge();
    }

    private void GetConferenceBridge() {
        APIService.GetConferenceBridge(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        ConferenceBridgeResponse item = (ConferenceBridgeResponse) response;
                        // Clearing both lists first means a repeated response replaces the rows
                        // instead of appending them.
                        list.clear();
                        LIST_FULL.clear();
                        LIST_FULL.addAll(item.number);
                        list.addAll(item.number);
                        // The full list is shown even if search text is already typed, because the
                        // keyword is not applied again here.
                        adapter.notifyDataSetChanged();

                        // Message entries are matched by key, ignoring case. Keys other than these
                        // two are skipped. Their name and value are rendered as HTML.
                        for (ConferenceBridge item2 : item.message) {
                            if (item2.key.equalsIgnoreCase("inOfficeDialNumber")) {
                                tv_in_office_title.setText(Html.fromHtml(item2.name));
                                tv_in_office_content.setText(Html.fromHtml(item2.value));
                            } else if (item2.key.equalsIgnoreCase("outOfOfficeDailNumber")) {
                                tv_out_office_title.setText(Html.fromHtml(item2.name));
                                tv_out_office_content.setText(Html.fromHtml(item2.value));
                            }
                        }
                    }
                }), getToken());
    }

    /**
     * Rebuilds list from LIST_FULL, for example text "bc d" keeps a key "Abc Def". Empty text
     * restores every item, because both later branches copy the full list.
     */
    private synchronized void filter(String text) {
        list.clear();
        if (!text.isEmpty() && LIST_FULL.size() > 0) {
            initFilterByType(LIST_FULL, text);
        } else if (LIST_FULL.size() > 0 && LIST_FULL.get(0) instanceof ConferenceBridge && text.equals("")) {
            list.addAll(LIST_FULL);
        } else {
            list.addAll(LIST_FULL);
        }
        // The no-result panel shows only when nothing matched, including when LIST_FULL is empty.
        if (list.size() > 0)
            noResultLayout.setVisibility(View.GONE);
        else
            noResultLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void initFilterByType(List<ConferenceBridge> list2, String text) {
        for (ConferenceBridge item : list2) {
            // A case-insensitive substring match on key only; value and display_value are not
            // searched.
            if (item.key.toLowerCase().contains(text.toLowerCase())) {
                list.add(item);
            }
        }
    }

    private void create_conference_bridge_onclick(BookingConfirmation bookingConfirmation, Boolean isVideo) {
        Fragment f;
        // Chooses the factory by whether a booking exists; isVideo is passed either way.
        if (bookingConfirmation == null)
            f = ConferenceBridgeCreateFragment.newInstance(isVideo);
        else
            f = ConferenceBridgeCreateFragment.newInstance(isVideo, bookingConfirmation);
        FragmentHelper.startChildFragment(getActivity(), f);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
