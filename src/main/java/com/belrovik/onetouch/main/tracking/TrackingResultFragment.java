/*
 * Lists shipment items matching the search values given to newInstance, shows how many were found,
 * and opens an item's detail page when a row is tapped. The search values are kept both in fields
 * and in the argument bundle, and onCreateView reloads them from the bundle before each search. A
 * tap first records the item id in a recent-ids list in the itemRecode preferences, then requests
 * the item's detail. On response it starts TrackingDetailFragment with that detail. The inner
 * Adapter reads the shared otsShipmentItemArrayList field, which the search response replaces.
 */
package com.belrovik.onetouch.main.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.Utils;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemDetailResponse;
import com.belrovik.onetouch.common.model.internal.OTSShipmentItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrackingResultFragment extends _AbstractMainFragment {
    TextView tv_total_items;
    ListView lv_tracking;
    private String user_code;
    private boolean isSupplier;
    private String factory_code;
    private String po;
    private String article_number;
    /**
     * Starts empty, so the list shows no rows until the search response replaces this reference.
     * The Adapter always reads the current field.
     */
    ArrayList<OTSShipmentItem> otsShipmentItemArrayList = new ArrayList<>();
    Adapter adapter = new Adapter();

    private SharedPreferences mPref;

    public static Fragment newInstance(String user_code, boolean isSupplier, String factory_code, String po, String article_number) {
        TrackingResultFragment frag = new TrackingResultFragment();
        frag.user_code = user_code;
        frag.isSupplier = isSupplier;
        frag.factory_code = factory_code;
        frag.po = po;
        frag.article_number = article_number;
        // Copying the values into the arguments lets onCreateView restore them if the system
        // recreates the fragment, when the fields set above would be lost.
        Bundle args = new Bundle();
        args.putString("user_code", user_code);
        args.putBoolean("isSupplier", isSupplier);
        args.putString("factory_code", factory_code);
        args.putString("po", po);
        args.putString("article_number", article_number);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkOfficeUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tracking_result_fragment, null);

        Bundle args = getArguments();
        if (args != null) {
            user_code = args.getString("user_code");
            isSupplier = args.getBoolean("isSupplier");
            factory_code = args.getString("factory_code");
            po = args.getString("po");
            article_number = args.getString("article_number");
        }

        // Must be set before any row can be tapped, since saveIDRecode writes through it.
        mPref = getActivity().getSharedPreferences("itemRecode", Context.MODE_PRIVATE);

        findViewById(rootView);
        initView();
        // Runs on every view creation, so each time the view is created the search runs again.
        searchShipmentItem();

        return rootView;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRACKING;
    }

    protected void findViewById(ViewGroup root) {
        tv_total_items = (TextView) root.findViewById(R.id.tv_total_items);
        lv_tracking = (ListView) root.findViewById(R.id.lv_tracking);
    }

    protected void initView() {
        lv_tracking.setAdapter(adapter);
        lv_tracking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match list indexes because the Adapter draws row n from index n.
                String shipmentItemId = otsShipmentItemArrayList.get(position).shipment_item_id;
                saveIDRecode(shipmentItemId);

                getShipmentItemDetail(shipmentItemId);
            }
        });
    }

    // Keeps the most recently opened ids first, without duplicates, at most 10
    private void saveIDRecode(String id){
        // Example: with ["B","A","C"] stored, opening "a" writes ["a","B","C"]. The new id goes
        // first, and the old "A" is dropped because the match ignores case.
        JSONArray savedIdJsonArray = new JSONArray();
        JSONArray newIdsJsonArray = new JSONArray();
        try {
            String ids = mPref.getString("itemIds", "");
            // With no stored value, the list becomes just the new id. If the stored text is not a
            // JSON array, the constructor throws before anything is added. The catch ignores it,
            // and an empty array is written.
            if (! Utils.isEmpty(ids)){
                savedIdJsonArray = new JSONArray(ids);
                newIdsJsonArray.put(id);
                for (int i = 0; i < savedIdJsonArray.length(); i++) {
                    String value = savedIdJsonArray.getString(i);
                    if (!value.equalsIgnoreCase(id)) {
                        newIdsJsonArray.put(value);
                        // The new id plus at most nine older ones reach the cap of 10, and older
                        // entries past that are dropped.
                        if (newIdsJsonArray.length() == 10) {
                            break;
                        }
                    }
                }
            }
            else
                newIdsJsonArray.put(id);
        }
        catch (Exception e){

        }

        // The remove and the put are applied in that order, so the key ends up holding the new
        // list.
        mPref.edit().remove("itemIds").apply();
        mPref.edit().putString("itemIds", newIdsJsonArray.toString()).apply();
    }

    private void searchShipmentItem() {
        APIService.getOTSShipmentItem(TrackingResultFragment.this,
                new DefaultVolleyCallback(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object resp, String errorMessage) {
                        // Replacing the field and then notifying is what makes the Adapter show
                        // the new rows. The count is passed to the string as text.
                        otsShipmentItemArrayList = (ArrayList<OTSShipmentItem>) resp;
                        adapter.notifyDataSetChanged();
                        tv_total_items.setText(getString(R.string.tracking_total_item_found, otsShipmentItemArrayList.size()+""));
                    }
                }), getToken(), "3.2", user_code, isSupplier, factory_code, po, article_number);
    }

    private void getShipmentItemDetail(String shipment_item_id) {

        APIService.getOTSShipmentDetail(TrackingResultFragment.this,
                new DefaultVolleyCallback(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener() {

                    @Override
                    public void onResponse(Object resp, String errorMessage) {

                        // The detail response is cast to GetShipmentItemDetailResponse and opened
                        // as a child page along with user_code.
                        FragmentHelper.startChildFragment(getActivity(), TrackingDetailFragment.newInstance((GetShipmentItemDetailResponse)resp, user_code));
                    }
                }), getToken(), "3.2", user_code, shipment_item_id, null);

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
     * Row views read the outer otsShipmentItemArrayList on each call, so they always reflect its
     * latest reference.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return otsShipmentItemArrayList.size();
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
            // Each row shows the customer, PO, delivery date and article number of the item at
            // this position.
            OTSShipmentItem item = otsShipmentItemArrayList.get(position);


            View view = LayoutInflater.from(getContext()).inflate(R.layout.tracking_result_fragment_lv_item, null);
            TextView tv_customer = (TextView)view.findViewById(R.id.tv_customer);
            TextView tv_po = (TextView)view.findViewById(R.id.tv_po);
            TextView tv_delivery = (TextView)view.findViewById(R.id.tv_delivery);
            TextView tv_article = (TextView)view.findViewById(R.id.tv_article);

            tv_customer.setText(item.customer);
            tv_po.setText(item.po);
            tv_delivery.setText(item.delivery_date);
            tv_article.setText(item.article_number);

            return view;
        }

    }

}
