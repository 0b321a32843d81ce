/*
 * A title-less dialog that lists event statuses, one row each, through
 * TrackingInfoDialogListviewAdapter. It can't be cancelled by back or an outside touch, so a click
 * on the cancel text view is its only way to close.
 */
package com.belrovik.onetouch.main.tracking;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.EventStatus;

import java.util.List;

public class InfoDialog extends Dialog {
    public List<EventStatus> event_status;

    public InfoDialog(Context context, List<EventStatus> event_status) {
        super(context);
        this.setCancelable(false);
        // This must be requested before setContentView runs in init_view, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.event_status = event_status;
        init_view();
    }

    /**
     * The constructor calls this only after event_status is assigned, because the list goes
     * straight to the adapter.
     */
    protected void init_view() {
        setContentView(R.layout.userdetails_dialog);
        TextView title_tv = (TextView) findViewById(R.id.userdetails_dialog_title);
        ListView lv = (ListView) findViewById(R.id.userdetails_dialog_listview);
        TextView cancel = (TextView) findViewById(R.id.userdetails_dialog_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        title_tv.setText(getContext().getString(R.string.tracking_info));
        lv.setAdapter(new TrackingInfoDialogListviewAdapter(getContext(), event_status));
    }
}
