/*
 * Shows the detail of one VAT entry, fetched by id, as a single-row list. newInstance stores the
 * id, and each onCreateView re-reads it from the arguments and starts the detail request. The
 * response replaces the shared list and installs a fresh adapter that renders the row. The screen
 * reports itself as a helpdesk detail page and rechecks office updates on every resume.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Vat;
import com.belrovik.onetouch.common.model.internal.VatDetail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class VatInfoDetailFragment extends _AbstractMainFragment {
    ListView lv_ss;
    Adapter adapter;
    /**
     * Each response clears this list and adds the one VatDetail it returned, so the adapter shows
     * one row after a response and none before.
     */
    List<VatDetail> list_ss = new ArrayList<VatDetail>();
    public Vat show_data;
    String vat_id;
    public OpenSansTextView tv_title, tv_description;

    /**
     * The id is kept in the instance field and in the arguments Bundle, so a recreated
     * instance has it too.
     */
    public static Fragment newInstance(String id) {
        VatInfoDetailFragment fragment = new VatInfoDetailFragment();
        fragment.vat_id = id;
        Bundle args = new Bundle();
        args.putString("vat_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vat_info_detail_fragment, null);
        GALogger.logScreenName(getActivity(), "VatInfoDetail");
        // initView must run before the request, because create_ui in the response callback sets
        // the adapter on lv_ss.
        initView(rootView);
        // Fetches the detail every time the view is created, using the id from the arguments.
        if (getArguments() != null && getArguments().getString("vat_id") != null) {
            vat_id = getArguments().getString("vat_id");
        }
        // getVatInfoDetail receives whatever vat_id holds, which is null if neither newInstance
        // nor the arguments supplied an id.
        getVatInfoDetail(vat_id);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    protected void initView(ViewGroup rootView) {
        lv_ss = (ListView) rootView.findViewById(R.id.lv_ss);

    }

    /**
     * Creates a new adapter on every call rather than notifying the old one; the adapter reads
     * list_ss directly, so it reflects the list's contents at the time the ListView asks for rows.
     */
    public void create_ui() {
        adapter = new Adapter();
        lv_ss.setAdapter(adapter);
    }

    public void getVatInfoDetail(String id) {
        APIService.getVatDetail(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object result, String url) {
                        VatDetail ss = (VatDetail) result;
                        // Each successful response replaces the contents of list_ss, and list_ss
                        // outlives the view.
                        list_ss.clear();
                        list_ss.add(ss);
                        create_ui();
                    }
                }), getToken(), id);
    }

    class Adapter extends BaseAdapter {
        private ViewHolder viewHolder;


        @Override
        public int getCount() {
            return list_ss != null ? list_ss.size() : 0;
        }

        /**
         * getItem and getItemId return fixed values; rows are built only from their position in
         * list_ss.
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
         * A recycled row reuses the ViewHolder stored in its tag; only a new row inflates
         * row_vat_detail_item and looks up its text views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VatDetail item = list_ss.get(position);
            viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_vat_detail_item, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
                viewHolder.tv_invoice_title = (TextView) convertView.findViewById(R.id.tv_invoice_title_val);
                viewHolder.tv_vat_id = (TextView) convertView.findViewById(R.id.tv_vat_id_val);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address_val);
                viewHolder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel_val);
                viewHolder.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name_val);
                viewHolder.tv_account_number = (TextView) convertView.findViewById(R.id.tv_account_number_val);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The title puts area and city on two lines, e.g. area "North" and city "Metro" give
            // "North\nMetro"; a null field shows as "null" through string concatenation.
            StringBuilder sb = new StringBuilder();
            sb.append(item.area + "\n");
            sb.append(item.city);
            viewHolder.tvTitle.setText(sb.toString());
            viewHolder.tvSubTitle.setText(item.company_name);
            viewHolder.tv_invoice_title.setText(item.invoice_title);
            viewHolder.tv_vat_id.setText(item.vat_id);
            viewHolder.tv_address.setText(item.address);
            viewHolder.tv_tel.setText(item.tel);
            viewHolder.tv_account_name.setText(item.account_name);
            viewHolder.tv_account_number.setText(item.account_number);


            return convertView;

        }

        /**
         * Caches a row's text views so getView can bind data to a recycled row without calling
         * findViewById again.
         */
        class ViewHolder {
            TextView tvTitle;
            TextView tvSubTitle;
            TextView tv_invoice_title;
            TextView tv_vat_id;
            TextView tv_address;
            TextView tv_tel;
            TextView tv_account_name;
            TextView tv_account_number;
        }

    }

}
