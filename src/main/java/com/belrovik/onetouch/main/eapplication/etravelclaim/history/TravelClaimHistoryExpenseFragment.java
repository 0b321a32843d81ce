/*
 * Shows a display-only, fully expanded list built from one of two inputs: a travel claim
 * destination, shown as an info group and an expense group holding its hotel and other expenses,
 * or a list of acquisition items, shown as one group per item. A factory method stores the input
 * in a field. onCreateView then binds the views, sets the title and group-click handling, and
 * calls initData, which turns the input into list_tab, the ordered group types that DetailAdapter
 * reads by position. DetailAdapter builds each header and row from the fragment's fields, opens a
 * detail fragment when an expense row is tapped, and offers a copy-to-clipboard popup when a text
 * field is long-pressed.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.AcquisitionItem;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDestination;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelClaimDestinationHotelExpense;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelClaimDestinationOtherExpense;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.common.AttachmentListview;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each factory method sets either _destination or acquisitionDetails and leaves the other null.
 * Whichever field is non-null picks the title in initView, the groups in initData and the row
 * layouts in DetailAdapter.
 */
public class TravelClaimHistoryExpenseFragment extends _AbstractMainFragment {

    TextView tv_title;
    FloatingGroupExpandableListView lv_detail;
    ApplicationHistoryDestination _destination;
    List<AcquisitionItem> acquisitionDetails;

    /**
     * Holds one entry per list group, in display order, so a group position is an index into this
     * list. A destination gives [INFO, DETAIL]; three acquisition items give three
     * ACQUISITION_DETAILS entries, positions 0 to 2.
     */
    List<TAB> list_tab = new ArrayList<>();

    /**
     * Fragment for a single travel claim destination; acquisitionDetails stays null.
     */
    public static Fragment newInstance(ApplicationHistoryDestination destination){
        TravelClaimHistoryExpenseFragment mFrag = new TravelClaimHistoryExpenseFragment();
        mFrag._destination = destination;
        return mFrag;
    }

    /**
     * Fragment for a list of acquisition items; _destination stays null, and each item becomes its
     * own group.
     */
    public static Fragment newInstance(List<AcquisitionItem> acquisitionDetails){
        TravelClaimHistoryExpenseFragment mFrag = new TravelClaimHistoryExpenseFragment();
        mFrag.acquisitionDetails = acquisitionDetails;
        return mFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initView and initData use the views bound by findViewById, and
        // initData installs the adapter, so it must run after the list view is found.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.application_history_detail_fragment, null, false);
        findViewById(layout);
        initView();
        initData();
        return layout;
    }

    protected void findViewById(ViewGroup layout) {
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        lv_detail = (FloatingGroupExpandableListView) layout.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        if(_destination != null){
            tv_title.setText(getString(R.string.travel_claim_history_detail_expense_detail_title));
        } else if(acquisitionDetails != null){
            tv_title.setText(getString(R.string.application_history_detail_tab_capexit_subtitle_acquisition_details));
        }

        // Returning true consumes every header tap, so the groups expanded in updateListview
        // cannot be collapsed by the user.
        lv_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    private void updateListview(){
        // The floating-group list view takes its adapter wrapped in WrapperExpandableListAdapter.
        // DetailAdapter reads list_tab, so initData fills it before this call.
        lv_detail.setAdapter(new WrapperExpandableListAdapter(new DetailAdapter(getContext())));
        // Expansion is posted to the main thread's queue, so it runs after the current pass that
        // installed the adapter. One expandGroup call is made for each list_tab entry.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i< list_tab.size();i++){
                    lv_detail.expandGroup(i);
                }
            }
        });
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Builds list_tab from whichever input was supplied, then installs the adapter.
     */
    protected void initData() {

        if(_destination != null){
            list_tab.add(TAB.INFO);
            list_tab.add(TAB.DETAIL);
        }

        if(acquisitionDetails != null){
            // Adds one ACQUISITION_DETAILS entry per item, so group i later reads
            // acquisitionDetails.get(i) for both its header and its row.
            for (int i=0;i<acquisitionDetails.size();i++){
                list_tab.add(TAB.ACQUISITION_DETAILS);
            }
        }


        updateListview();

    }


    public enum TAB { INFO, DETAIL, ACQUISITION_DETAILS}



    /**
     * An inner class, so it reads list_tab, _destination and acquisitionDetails directly and uses
     * the fragment's getString and getResources. The same instance is the long-click listener for
     * every copyable text field in the rows it builds.
     */
    class DetailAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener {

        LayoutInflater layoutInflater;
        PopupWindow mPopupWindow;
        Button btnCopy;

        public DetailAdapter(Context pContext) {
            layoutInflater = LayoutInflater.from(pContext);
        }

        @Override
        public int getGroupCount() {
            // In acquisition mode the item count equals list_tab's size, because initData adds one
            // entry per item.
            if(acquisitionDetails != null){
                return acquisitionDetails.size();
            }
            return list_tab.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            TAB mType = list_tab.get(groupPosition);
            if (mType == TAB.INFO) {
                return 1;
            } else if (mType == TAB.DETAIL) {
                // The expense group lists hotels first, then other expenses. With 2 hotels and 3
                // other expenses it has 5 children: positions 0 to 1 are hotels and 2 to 4 are
                // other expenses.
                return _destination.hotel_expense_list.size() + _destination.other_expense_list.size();
            } else if(mType == TAB.ACQUISITION_DETAILS){
                return 1;
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            // A new header view is inflated on every call; convertView is not reused.
            View view = layoutInflater.inflate(R.layout.general_header, viewGroup, false);
            TextView header_text = (TextView) view.findViewById(R.id.header_text);
            TAB mType = list_tab.get(groupPosition);
            if (mType == TAB.INFO) {
                header_text.setText(getString(R.string.travel_claim_history_detail_expense_detail_info_title));
            } else if (mType == TAB.DETAIL) {
                header_text.setText(getString(R.string.claim_fragment_tv_expense_title));
            } else{
                // The header is the item label followed by the item's seq, for example label plus
                // " 3".
                header_text.setText(getString(R.string.application_history_detail_tab_capexit_item) + " " + acquisitionDetails.get(groupPosition).seq);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup viewGroup) {
            View view = convertView;
            TAB mType = list_tab.get(groupPosition);
            if (mType == TAB.INFO) {
                view = layoutInflater.inflate(R.layout.application_history_detail_lv_travel_claim_destination_item, null);
                TextView country_city = (TextView) view.findViewById(R.id.tv_country_city);
                TextView duration = (TextView) view.findViewById(R.id.tv_duration);
                TextView expense = (TextView) view.findViewById(R.id.tv_expense);

                duration.setLongClickable(true);
                duration.setOnLongClickListener(this);

                expense.setLongClickable(true);
                expense.setOnLongClickListener(this);

                String city;
                // When city_id is "-1" the free-text city_other_name is shown instead of
                // city_name.
                if (_destination.city_id.equalsIgnoreCase("-1")) {
                    city = _destination.country_name + " - " + _destination.city_other_name;
                } else {
                    city = _destination.country_name + " - " + _destination.city_name;
                }
                country_city.setText(city);
                // Clears any compound drawables on the country and city text, so this row shows no
                // icons beside it.
                country_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                duration.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", _destination.start_date) + " - " +
                        ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", _destination.end_date));
                expense.setText(_destination.total_amount_by_currency);
            } else if (mType == TAB.DETAIL) {
                // Child positions below the hotel count index hotel_expense_list directly;
                // positions from that count onward go to the other-expense branch.
                if (childPosition < _destination.hotel_expense_list.size()) {
                    final ApplicationHistoryTravelClaimDestinationHotelExpense hotel_expense = _destination.hotel_expense_list.get(childPosition);

                    view = layoutInflater.inflate(R.layout.application_history_detail_lv_travel_claim_destination_expense_item, null);
                    TextView country_city = (TextView) view.findViewById(R.id.tv_country_city);
                    TextView duration = (TextView) view.findViewById(R.id.tv_duration);
                    TextView expense = (TextView) view.findViewById(R.id.tv_expense);

                    duration.setLongClickable(true);
                    duration.setOnLongClickListener(this);

                    expense.setLongClickable(true);
                    expense.setOnLongClickListener(this);

                    String city;
                    // A hotel_code of "-1" shows the free-text hotel_other_name in parentheses
                    // instead of hotel_name.
                    if (hotel_expense.hotel_code.equalsIgnoreCase("-1")) {
                        city = "(" + hotel_expense.hotel_other_name + ")";
                    } else {
                        city = hotel_expense.hotel_name;
                    }
                    country_city.setText(city);
                    duration.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", hotel_expense.hotel_checkin_date) + " - " +
                            ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", hotel_expense.hotel_checkout_date));
                    expense.setText(hotel_expense.hotel_bill_cur + " " + hotel_expense.total_amount);
                    // Tapping a hotel row opens a detail screen of that hotel, built from the
                    // destination by the response filter.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // childPosition can serve directly as the hotel index, because hotels
                            // occupy the first positions of the group.
                            Fragment newFragment = TravelClaimHistoryExpenseDetailFragment.newInstance(getString(R.string.travel_claim_expense_hotel_fragment_title), ApplicationHistoryDetailResponseFilter.filterTravelClaimDetailExpenseHotelDetail(getContext(), _destination, childPosition));
                            FragmentHelper.startChildFragment(getActivity(), newFragment);

                        }
                    });

                } else {
                    // Converts the group position into an index into other_expense_list. With 2
                    // hotels, child position 3 becomes sub_position 1.
                    final int sub_position = childPosition - _destination.hotel_expense_list.size();
                    final ApplicationHistoryTravelClaimDestinationOtherExpense other_expense = _destination.other_expense_list.get(sub_position);

                    view = layoutInflater.inflate(R.layout.application_history_detail_lv_travel_claim_destination_expense_item, null);
                    TextView country_city = (TextView) view.findViewById(R.id.tv_country_city);
                    TextView duration = (TextView) view.findViewById(R.id.tv_duration);
                    TextView expense_Label = (TextView) view.findViewById(R.id.tv_expense_label);
                    TextView expense = (TextView) view.findViewById(R.id.tv_expense);

                    duration.setLongClickable(true);
                    duration.setOnLongClickListener(this);

                    expense.setLongClickable(true);
                    expense.setOnLongClickListener(this);

                    expense_Label.setLongClickable(true);
                    expense_Label.setOnLongClickListener(this);

                    country_city.setText(other_expense.exp_item_name);
                    duration.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", other_expense.exp_date));
                    // Only when show_vat is "Y" is the label replaced with the expense-amount
                    // string; otherwise the label from the layout stays.
                    if(_destination.show_vat.equalsIgnoreCase("Y")) {
                        expense_Label.setText(getString(R.string.travel_claim_history_detail_expense_detail_expense_amount));
                    }
                    expense.setText(other_expense.exp_amt);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment newFragment = TravelClaimHistoryExpenseDetailFragment.newInstance(getString(R.string.travel_claim_expense_other_fragment_title),  ApplicationHistoryDetailResponseFilter.filterTravelClaimDetailExpenseOtherDetail(getContext(), _destination, sub_position));
                            FragmentHelper.startChildFragment(getActivity(), newFragment);
                        }
                    });


                }

            } else if(mType == TAB.ACQUISITION_DETAILS){
                view = layoutInflater.inflate(R.layout.application_history_detail_lv_acquisition_details_item, null);
                AttachmentListview lv_attachment = (AttachmentListview)view.findViewById(R.id.lv_attachment);
                LinearLayout ll_quote = (LinearLayout)view.findViewById(R.id.ll_quote);
                TextView tv_item_description = (TextView)view.findViewById(R.id.tv_item_description);
                TextView tv_unit_price = (TextView)view.findViewById(R.id.tv_unit_price);
                TextView tv_quantity = (TextView)view.findViewById(R.id.tv_quantity);
                TextView tv_total = (TextView)view.findViewById(R.id.tv_total);
                TextView tv_std = (TextView)view.findViewById(R.id.tv_std);
                TextView tv_kog = (TextView)view.findViewById(R.id.tv_kog);
                TextView tv_commitment_date = (TextView)view.findViewById(R.id.tv_commitment_date);

                tv_item_description.setLongClickable(true);
                tv_item_description.setOnLongClickListener(this);

                tv_unit_price.setLongClickable(true);
                tv_unit_price.setOnLongClickListener(this);

                tv_quantity.setLongClickable(true);
                tv_quantity.setOnLongClickListener(this);

                tv_total.setLongClickable(true);
                tv_total.setOnLongClickListener(this);

                tv_std.setLongClickable(true);
                tv_std.setOnLongClickListener(this);

                tv_kog.setLongClickable(true);
                tv_kog.setOnLongClickListener(this);

                tv_commitment_date.setLongClickable(true);
                tv_commitment_date.setOnLongClickListener(this);

                // groupPosition indexes the item directly, because each item has its own group and
                // that group's only child.
                AcquisitionItem item = acquisitionDetails.get(groupPosition);
                if(item != null){
                    String description = item.model_name+"\n"+item.model_desc;
                    tv_item_description.setText(checkValue(description));
                    String price = matchUnitPrice(item);
                    tv_unit_price.setText(checkValue(price));
                    List<ApplicationAttachment> attachment = new ArrayList<ApplicationAttachment>();
                    // The quote section is filled only when an attachment object exists and
                    // has_attachment equals "1", ignoring case. Otherwise, and also when the item
                    // is null, the whole quote section is hidden.
                    if(item.attachment != null && ("1").equalsIgnoreCase(item.has_attachment)) {

                        ApplicationAttachment quote = new ApplicationAttachment();
                        String ext = item.attachment.ext;
                        String icon = item.attachment.icon;
                        String file_id = item.attachment.file_id;
                        String file_name = item.attachment.file_name;
                        String content_type = item.attachment.content_type;
                        String dms_address = item.attachment.dms_address;
                        String filestore_address = item.attachment.filestore_address;
                        // The item's attachment fields are copied into a new
                        // ApplicationAttachment. It is passed to the attachment list as a
                        // one-element list.
                        quote.setQuote(ext, icon, file_id, file_name, content_type, dms_address, filestore_address);
                        attachment.add(quote);
                        lv_attachment.setList(attachment);
                    }else{
                        ll_quote.setVisibility(View.GONE);
                    }
                    tv_quantity.setText(checkValue(item.qty));
                    // Formats the amount to two decimals with the USD prefix, so "1234.5" becomes
                    // "USD 1234.50". The string must parse as a BigDecimal, or the constructor
                    // throws NumberFormatException. A null amount shows "--".
                    tv_total.setText(checkValue(item.usd_total_amt != null ? "USD " + String.format("%.2f",new BigDecimal(item.usd_total_amt)) : "--"));
                    tv_std.setText(checkValue(item.STD));
                    tv_kog.setText(checkValue(item.KOG));
                    tv_commitment_date.setText(checkValue(item.commit_date));

                }else{
                    ll_quote.setVisibility(View.GONE);
                }


            }

            // Alternates row shading by child position within a group: positions 0, 2 and 4 are
            // light grey, and 1 and 3 are white. Single-row groups are therefore always grey.
            if (childPosition % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.light_grey));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return view;
        }

        /**
         * Returns "--" for null or empty text, so blank fields still show a placeholder.
         */
        private String checkValue(String pString) {
            if (pString != null && !pString.isEmpty()) {
                return pString;
            } else {
                return "--";
            }
        }

        /**
         * Returns the item's currency and unit price to two decimals, for example currency "USD"
         * and unit_price "12.5" give "USD 12.50". It returns an empty string when unit_price is
         * null, which checkValue then turns into "--". A non-numeric unit_price makes the
         * BigDecimal constructor throw NumberFormatException.
         */
        private String matchUnitPrice(AcquisitionItem pItem){
            String unitPrice = "";
            if(pItem.unit_price != null){
                BigDecimal big = new BigDecimal(pItem.unit_price);
                String price = pItem.currency + " " +  String.format("%.2f",big);
                unitPrice = unitPrice + price;
            }
            return unitPrice;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Every view registered with this listener is a TextView, so the cast holds. Its
            // current text is both the clip label and the clip text.
            String text = ((TextView) v).getText().toString();
            // A new popup is built on every long press and replaces the one in mPopupWindow.
            initPopupWindow(text, text);
            // Places the popup to the right of the pressed view, raised by the view's measured
            // height plus 130 pixels. Returning true consumes the long press.
            mPopupWindow.showAsDropDown(v, v.getMeasuredWidth(), -(v.getMeasuredHeight() + 130));
            return true;
        }

        /**
         * Puts pTranslateText on the system clipboard as plain text, labelled with pOriginText.
         */
        private void copyWifiPw(String pOriginText, String pTranslateText) {
            ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(pOriginText, pTranslateText);
            clip.setPrimaryClip(clipData);
        }

        private void initPopupWindow(final String pOriginText, final String pTranslateText) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_copy, null);

            // The final argument makes the popup focusable, so it takes input while shown.
            mPopupWindow = new PopupWindow(
                    view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable with a null bitmap is set because some platform versions need
            // a background before outside touches close a PopupWindow.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            btnCopy = (Button) view.findViewById(R.id.btn_copy);
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the text, then closes the popup if it is still showing. The null and
                    // isShowing checks avoid dismissing a window that is already gone.
                    copyWifiPw(pOriginText, pTranslateText);
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }

            });

        }
    }

}
