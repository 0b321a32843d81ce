/*
 * Shows a title above a list of name/value pairs, with row backgrounds alternating between white
 * and light grey. Both values come from newInstance. A long press on any value opens a small popup
 * whose button copies that value to the clipboard and then closes the popup. The inner adapter
 * both builds the rows and acts as the long-click listener for each value view, keeping the most
 * recent popup in its fields.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.List;

public class TravelClaimHistoryExpenseDetailFragment extends _AbstractMainFragment {


    List<NameValuePair> _list;
    String _title;

    /**
     * The title and list are held only in fields. If the list is null, as after the system
     * recreates the fragment, getCount reports no rows.
     */
    public static Fragment newInstance(String title, List<NameValuePair> list) {
        TravelClaimHistoryExpenseDetailFragment travelClaimHistoryExpenseDetailFragment = new TravelClaimHistoryExpenseDetailFragment();
        travelClaimHistoryExpenseDetailFragment
                ._title = title;
        travelClaimHistoryExpenseDetailFragment
                ._list = list;
        return travelClaimHistoryExpenseDetailFragment
                ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, then its widgets are bound before initView uses
        // them.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.travel_claim_history_detail_expense_detail_fragment, null);

        findViewById(v);
        initView();
        initData();

        return v;
    }

    ListView lv_detail;
    TextView tv_title;

    protected void findViewById(ViewGroup v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);

        lv_detail = (ListView) v.findViewById(R.id.lv_detail);
    }

    protected void initData() {

    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * The title and adapter are set when the view is created, so rows come from whatever _list
     * holds at that moment.
     */
    protected void initView() {
        tv_title.setText(_title);
        lv_detail.setAdapter(new TravelClaimHistoryExpenseDetailBaseAdapter());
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
     * A single adapter instance is the long-click listener for every value view. btnCopy and
     * mPopupWindow refer only to the popup built by the latest long press.
     */
    class TravelClaimHistoryExpenseDetailBaseAdapter extends BaseAdapter implements View.OnLongClickListener {

        Button btnCopy;
        PopupWindow mPopupWindow;


        @Override
        public int getCount() {
            return _list == null ? 0 : _list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reached only for positions below getCount, which is 0 when _list is null, so _list
            // is non-null here.
            NameValuePair nameValuePair = _list.get(i);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.application_history_detail_lv_key_value_item, null);

            TextView tv_key = (TextView) v.findViewById(R.id.tv_key);
            TextView tv_value = (TextView) v.findViewById(R.id.tv_value);

            tv_key.setText(nameValuePair.name);
            tv_value.setText(nameValuePair.value);
            tv_value.setLongClickable(true);
            tv_value.setOnLongClickListener(this);

            // Stripes are based on position: rows 0 and 2 are white, and row 1 is light grey.
            if (i % 2 == 0)
                v.setBackgroundColor(getResources().getColor(R.color.white));
            else
                v.setBackgroundColor(getResources().getColor(R.color.light_grey));

            return v;
        }

        @Override
        public boolean onLongClick(View view) {
            // The value text serves as both the clip label and the copied text.
            String text = ((TextView) view).getText().toString();
            initPopupWindow(text, text);
            // showAsDropDown anchors below the view's bottom-left corner. Shifting x by the view's
            // width and y up by its height plus 130 pixels places the popup above the view, level
            // with its right edge.
            mPopupWindow.showAsDropDown(view,
                    view.getMeasuredWidth(), -(view.getMeasuredHeight() + 130));
            return true;
        }

        private void copyWifiPw(String name, String password) {
            // The copied item replaces the current primary clip, labelled with name and holding
            // password as plain text.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(name, password);
            clipboard.setPrimaryClip(clip);
        }

        /**
         * A new PopupWindow is built on every long press and replaces the previous reference.
         */
        private void initPopupWindow(final String name, final String password) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View popupView = inflater.inflate(R.layout.layout_copy, null);
            // The popup is focusable and accepts outside touches, and it is given an empty bitmap
            // background. Together these let a tap outside the popup dismiss it.
            mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));

            btnCopy = (Button) popupView.findViewById(R.id.btn_copy);

            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyWifiPw(name, password);
                    // The popup is closed once the text is copied. The check skips dismiss if the
                    // popup is already gone.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });
        }
    }


}
