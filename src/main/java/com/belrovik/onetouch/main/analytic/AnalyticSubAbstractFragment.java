/*
 * Base for analytics child fragments that show a chart in a WebView, with option spinners and a
 * tappable legend. onCreateView binds the views, configures the WebView and calls the subclass
 * init_view, then calls init_data. Page start and finish events show and close the parent
 * fragment's loading dialog, so these fragments must be hosted inside a _AbstractMainFragment.
 * init_legends lays legend items into a grid whose column widths come from get_max_item_count. It
 * routes taps by position to onLegendClick, which does nothing unless overridden.
 */
package com.belrovik.onetouch.main.analytic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.AnalyticLegend;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AnalyticSubAbstractFragment extends Fragment {

    ChoiceSpinner spin_option;
    LinearLayout linearlayout_country_stream;
    ChoiceSpinner spin_country;
    ChoiceSpinner spin_stream;
    WebView webview_statistics;
    LinearLayout linearlayout_legends;
    LinearLayout flowlayout_legends;
    /**
     * Holds the legends last passed to init_legends, in row order, so an index given to
     * onLegendClick maps into this list.
     */
    List<AnalyticLegend> list_legend = new ArrayList<AnalyticLegend>();


    public AnalyticSubAbstractFragment() {
    }




    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.analytic_sub_fragment, null);

        findViewById(view);
        // WebView setup in setUpWebView() runs before the subclass hooks, so subclasses see a
        // configured view.
        setUpWebView();
        init_data_1();

        return view;
    }


    /**
     * init_view runs at the end of WebView setup, and init_data runs after it.
     */
    public abstract void init_view();
    public abstract void init_data();

    protected void findViewById(ViewGroup view) {
        spin_option = (ChoiceSpinner) view.findViewById(R.id.spin_option);
        linearlayout_country_stream = (LinearLayout) view.findViewById(R.id.linearlayout_country_stream);
        spin_country = (ChoiceSpinner) view.findViewById(R.id.spin_country);
        spin_stream = (ChoiceSpinner) view.findViewById(R.id.spin_stream);
        webview_statistics = (WebView) view.findViewById(R.id.webview_statistics);
        linearlayout_legends = (LinearLayout) view.findViewById(R.id.linearlayout_legends);
        flowlayout_legends = (LinearLayout) view.findViewById(R.id.flowlayout_legends);
    }


    private void setUpWebView() {

        webview_statistics.getSettings().setJavaScriptEnabled(true);
        // Both callbacks cast getParentFragment() to _AbstractMainFragment, so a different parent
        // type would throw ClassCastException here.
        webview_statistics.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ((_AbstractMainFragment) getParentFragment()).showLoadingDialog();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ((_AbstractMainFragment) getParentFragment()).closeLoadingDialog();
                super.onPageFinished(view, url);
            }
        });
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webview_statistics.getSettings().setBuiltInZoomControls(true);
        webview_statistics.getSettings().setDisplayZoomControls(false);

        init_view();
    }
    private void init_data_1() {


        init_data();
    }


    /**
     * Inflates one item per legend, with a colour swatch from Color.parseColor, the label and the
     * percentage hidden. It then places the items row by row using the column widths from
     * get_max_item_count. Color.parseColor throws IllegalArgumentException for a colour string it
     * cannot parse.
     */
    public void init_legends(List<AnalyticLegend> list_legend) {
        List<View> list_view = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v;
        for (int i = 0; i < list_legend.size(); i++) {
            v = inflater.inflate(R.layout.analytic_sub_legend_lv_item, null);
            ImageView view_color = (ImageView) v.findViewById(R.id.view_color);
            TextView tv_legend = (TextView) v.findViewById(R.id.tv_legend);
            TextView tv_percentage = (TextView) v.findViewById(R.id.tv_percentage);

            AnalyticLegend a = list_legend.get(i);
            view_color.setImageDrawable(new ColorDrawable(Color.parseColor(a.color)));
            tv_legend.setText(a.label);
            tv_percentage.setVisibility(View.GONE);
            list_view.add(v);

        }
        // Copy before clearing, because the argument may be this same list.
        List<AnalyticLegend> list_legend_copy = new ArrayList<AnalyticLegend>(list_legend);
        this.list_legend.clear();
        this.list_legend.addAll(list_legend_copy);


        // The width is read at call time. Before the layout has been measured it is 0, and
        // get_max_item_count then returns [0], a single column of zero width.
        List<Integer> list_max_item_count = get_max_item_count(list_view, flowlayout_legends.getWidth());

        // Add views
        flowlayout_legends.removeAllViews();
        int total_views = list_view.size();
        // Rows = ceil(items / columns); for example, 5 legends in 2 columns give 3 rows.
        int total_rows = (int)Math.ceil(((double)total_views)/list_max_item_count.size());
        int current_item=0;

        for(int current_row=0; current_row<total_rows; current_row++){
            LinearLayout linearlayout = new LinearLayout(getActivity());
            linearlayout.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearlayout.setOrientation(LinearLayout.HORIZONTAL);

            for(int item_count_idx=0; item_count_idx<list_max_item_count.size(); item_count_idx++){

                // The last row may be partly filled, so the column loop stops when items run out.
                if(current_item >= list_view.size()){
                    break;
                }
                View view = list_view.get(current_item++);
                // Each item takes its column's widest item width, which keeps the columns aligned
                // across rows.
                view.setLayoutParams(new ViewGroup.LayoutParams(list_max_item_count.get(item_count_idx), ViewGroup.LayoutParams.WRAP_CONTENT));
                // current_item was already incremented, so the listener subtracts 1 and the legend
                // at position k reports k.
                final int finalCurrent_item = current_item;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLegendClick(finalCurrent_item -1);
                    }
                });

                linearlayout.addView(view);
            }
            flowlayout_legends.addView(linearlayout);
        }


    }





    /**
     * 因為不能限制每個view的item_height 所以這個function 係幫把 list_view 分開做幾行同每行嘅item 數目
     */
    public List<Integer> get_max_item_count(List<View> list_view, int item_width) {
        // Tries 2, 3, ... columns in turn, filling items row by row. When a count no longer fits
        // the available width, it returns the previous column widths. Example: width 300 and item
        // widths 100, 80, 120, 90. Two columns give [max(100,120), max(80,90)] = [120,90], total
        // 210. Three columns give [100,80,120], total 300, which is not less than 300, so [120,90]
        // is returned.
        List<Integer> list_max_width_prev = new ArrayList<Integer>();
        List<Integer> list_max_width = new ArrayList<Integer>();
        // The fallback result is one column as wide as the whole area; it is returned when even
        // two columns don't fit.
        list_max_width.add(item_width);
        int item_count = 2;
        while (true) {
            list_max_width_prev.clear();
            list_max_width_prev.addAll(list_max_width);

            list_max_width.clear();
            int total_width_of_all_items = 0;

            // 例如有4個item, item_count = 2 : row=0 係 index 0,1 ; row=1 係 index 2,3
            for (int item_index = 0; item_index < item_count; item_index++) {
                int max_item_width = 0;
                for (int row = 0; row < Math.ceil((double) list_view.size() / item_count); row++) {
                    int idx = row * item_count + item_index;
                    if (idx < list_view.size()) {
                        View item = list_view.get(idx);
                        // measure(0,0) uses UNSPECIFIED specs, so each item reports its natural
                        // width.
                        item.measure(0,0);
                        int width = item.getMeasuredWidth();
                        if (width > max_item_width) {
                            max_item_width = width;
                        }
                    }
                }
                total_width_of_all_items += max_item_width;
                list_max_width.add(max_item_width);
            }

            // A zero total, as with an empty list, returns the previous widths; an empty list
            // therefore gets [item_width].
            if (total_width_of_all_items == 0) return list_max_width_prev;
            if (total_width_of_all_items >= item_width) return list_max_width_prev;
            // Once there are as many columns as items, everything fits on one row, and the current
            // widths are returned.
            if (item_count >= list_view.size()) break;
            item_count++;
        }

        return list_max_width;
    }


    /**
     * Receives the tapped legend's position in list_legend; the base class ignores it.
     */
    protected void onLegendClick(int i) {

    }


}
