/*
 * Shows a modal list of name/value rows with a separate total line, built from one list whose
 * final element is the total. The static helper and the constructor both build and display the
 * dialog at once, so callers never call show() themselves. Once the window gains focus, its height
 * is capped at about twelve rows.
 */
package com.belrovik.onetouch.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.DP;

import java.util.List;

public class BreakdownDialog extends Dialog {

    TextView tv_title;
    ListView lv_item;
    TextView tv_total_label;
    TextView tv_total;

    /**
     * Construction alone displays the dialog, so the new instance is not kept.
     */
    public static void show (Context context, String title, List<NameValuePair> list) {

        new BreakdownDialog(context, title, list);
    }
    public BreakdownDialog(Context context, String title, List<NameValuePair> list) {
        super(context, R.style.NoMarginDialog);

        // Back or an outside tap dismisses it, and a tap on the title does too.
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.breakdown_dialog_layout);

        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_item = (ListView) findViewById(R.id.lv_item);

        tv_total_label = (TextView) findViewById(R.id.tv_total_label);
        tv_total = (TextView) findViewById(R.id.tv_total);

        tv_title.setText(title);
        tv_title.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
            }
        });

        // With an empty list the constructor returns here, before the adapter is set and before
        // show(), so no dialog appears.
        if(list.size() == 0) {

            return;
        }

        // The last entry is the total; the rest are listed as breakdown items
        final NameValuePair total = list.get(list.size() - 1);
        tv_total_label.setText(total.name);
        tv_total.setText(total.value);

        lv_item.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The last element is the total shown below the list, so it is left out; for five
                // elements, rows 0 to 3 are listed.
                return list.size() - 1;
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
                NameValuePair item = list.get(position);
                // Each row inflates a new view and ignores convertView, so row views are not
                // reused.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.breakdown_dialog_lv_item, null);
                TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
                TextView tv_value = (TextView) view.findViewById(R.id.tv_value);

                tv_key.setText(item.name);
                tv_value.setText(item.value);

                return view;
            }
        });

        show();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Limit the dialog height to roughly 12 rows
        int height = (int) (getContext().getResources().getDimension(R.dimen.point_16) * 2 + DP.convertSpToPixels(19f, getContext()));
        // A row is two point_16 dimensions plus one 19sp text line; if those come to 16px and
        // 19px, a row is 51px, times 12 is 612, plus 9dp at density 1 gives 621px.
        height *= 12;
        height += DP.dpToPixel(9, getContext());

        // The layout shrinks only when the decor view is taller than the cap; shorter dialogs keep
        // their height, and the width is kept.
        if(getWindow().getDecorView().getHeight() > height) {
            getWindow().setLayout(getWindow().getDecorView().getWidth(), height);

        }
    }
}
