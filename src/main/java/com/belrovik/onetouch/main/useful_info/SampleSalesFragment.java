/*
 * Shows a paged list of sample-sales posts in a ListView with a read-more footer. onCreateView
 * inflates the layout, and initView attaches the footer and adapter. The first page is then
 * requested with no post id, and each response is appended to list_ss, which the adapter reads
 * directly. Tapping the footer requests the next page using the nid of the last loaded item. The
 * footer is hidden once a page comes back empty or with fewer than five items, and onResume also
 * calls checkOfficeUpdate from the base class.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.SampleSales;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class SampleSalesFragment extends _AbstractMainFragment {
    
    ListView lv_ss;
    TextView tv_read_more;

    /**
     * Backing store shared with Adapter; pages are appended in arrival order, so its last element
     * decides the id sent for the next page.
     */
    List<SampleSales> list_ss = new ArrayList<SampleSales>();
    String mTag;
    Adapter adapter;

    /**
     * Wraps newInstance so a caller can create the fragment lazily through FragmentFactory.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    /**
     * Attaches an empty Bundle so getArguments in onCreateView is non-null; with no "tag" key put
     * here, mTag falls back to the empty string.
     */
    public static Fragment newInstance() {
        SampleSalesFragment fragment = new SampleSalesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.sample_sales_fragment,null);
        GALogger.logScreenName(getActivity(),"SampleSales");
        Bundle args=getArguments();
        mTag     = args.getString("tag" , "");
        lv_ss = (ListView) view.findViewById(R.id.lv_ss);
        // initView must run before the request below, because the response callback uses both
        // adapter and tv_read_more, which initView creates.
        initView();
        // list_ss belongs to the fragment instance and outlives its view, so clearing here keeps a
        // recreated view from showing the same items twice.
        list_ss.clear();
        getSampleSalesList(null);
        return view;
    }

    @Override protected boolean isDetailPage() {
        return true;
    }
    @Override protected int getSectionForUpdateUI(){
        return Constants.SECTION_HELPDESK;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    protected void initView(){
        this.setReadMore();
        adapter = new Adapter();
        lv_ss.setAdapter(adapter);
    }

    /**
     * last_post_id is null for the first page, otherwise the nid of the last item shown; the
     * response is cast to ArrayList<SampleSales>, so the callback expects that type.
     */
    public void getSampleSalesList(final String last_post_id) {
        APIService.getSampleSales(this,
                new DefaultVolleyCallback((MainActivity) getActivity(),
                        new DefaultVolleyCallback.OnCallBackListener() {
                            @Override
                            public void onResponse(Object response, String message) {
                                ArrayList<SampleSales> new_list_ss = (ArrayList<SampleSales>) response;
                                // For example, a page of 5 items is appended and keeps the footer,
                                // a page of 3 is appended and hides it, and an empty page only
                                // hides it.
                                if (new_list_ss.size() > 0) {
                                    list_ss.addAll(new_list_ss);
                                    adapter.notifyDataSetChanged();
                                    // a short page means there is nothing more to load
                                    if (new_list_ss.size() < 5) {
                                        tv_read_more.setVisibility(View.GONE);

                                    }
                                } else {
                                    tv_read_more.setVisibility(View.GONE);
                                }
                            }
                        }
                ),
                getToken(),
                last_post_id
        );

    }

    /**
     * The footer is inflated with lv_ss as parent but not attached, so it gets ListView layout
     * params, then addFooterView places it after the rows; lv_ss must already be found.
     */
    private void setReadMore() {
        LayoutInflater lif = this.getActivity().getLayoutInflater();
        ViewGroup new_footer = (ViewGroup) lif.inflate(R.layout.read_more_listview_footer, lv_ss, false);
        tv_read_more = (TextView) new_footer.findViewById(R.id.tv_read_more);
        tv_read_more.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSampleSalesList(adapter.getLastPostId());
                    }
                }
        );
        lv_ss.addFooterView(new_footer);
    }

    /**
     * Reads list_ss directly; getItem and getItemId return placeholders, so rows are resolved by
     * position alone.
     */
    class Adapter extends BaseAdapter{
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return list_ss != null ? list_ss.size() : 0;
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
            SampleSales s = list_ss.get(position);
            viewHolder = new ViewHolder();
            // A recycled row carries its ViewHolder in its tag, so the three child lookups happen
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_sample_sales_item, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvLastUpdated = (TextView) convertView.findViewById(R.id.tv_last_updated);
                viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvTitle.setText(s.title);
            viewHolder.tvLastUpdated.setText(getString(R.string.sample_sales_last_updated, s.updated_date));
            // perks_body holds HTML and is rendered through Html.fromHtml instead of being shown
            // as raw markup.
            viewHolder.tvDescription.setText(Html.fromHtml(s.perks_body));

            return convertView;
        }

        /**
         * Returns null when nothing is loaded, which requests the first page, the same value
         * onCreateView passes.
         */
        String getLastPostId(){
            return list_ss.isEmpty() ? null : list_ss.get(list_ss.size() -1).nid;
        }


        class ViewHolder{
            TextView tvTitle;
            TextView tvLastUpdated;
            TextView tvDescription;
        }
    }
}
