/*
 * Shows a fixed-size dialog that acts as a legend for the team movement calendar categories. The
 * constructor sets it up and then calls init_view, which inflates the layout, wires the cancel
 * text to dismiss the dialog, and builds six text and drawable pairs that
 * CategoryInfoDialogListviewAdapter renders as list rows.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfoDialog extends Dialog {

    public CategoryInfoDialog(Context context) {
        super(context);
        // Back presses and outside touches do not close the dialog, so the cancel text is the only
        // way out.
        setCancelable(false);
        // Window features must be requested before content is set, so this call has to come before
        // init_view runs setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init_view();
    }

    protected void init_view() {
        setContentView(R.layout.userdetails_dialog);
        TextView titleTextView = (TextView) findViewById(R.id.userdetails_dialog_title);
        ListView listView = (ListView) findViewById(R.id.userdetails_dialog_listview);
        TextView cancelTextView = (TextView) findViewById(R.id.userdetails_dialog_cancel);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryInfoDialog.this.dismiss();
            }
        });
        // The title comes from a resource, so it follows the device locale like the row labels
        // below.
        titleTextView.setText(getContext().getString(R.string.eventcalendar_info_title));
        //fill this list
        List<Pair<String, Integer>> list = new ArrayList<Pair<String, Integer>>();
        // Rows appear in the order they are added here: public holiday, SMM, approved travel,
        // approved leave, travel duration, then leave duration. Each pair holds the resolved label
        // string first and the drawable resource id second.
        list.add(new Pair<String, Integer>(getContext().getString(R.string.team_movement_calendar_fragment_category_info_public_holiday),
                R.drawable.img_team_movement_public_holiday));
        list.add(new Pair<String, Integer>(getContext().getString(R.string.team_movement_calendar_fragment_category_info_smm),
                R.drawable.img_team_movement_smm_date));
        list.add(new Pair<String, Integer>(getContext().getString(R.string.team_movement_calendar_fragment_category_info_approved_travel),
                R.drawable.img_team_movement_approved_travel));
        list.add(new Pair<String, Integer>(getContext().getString(R.string.team_movement_calendar_fragment_category_info_approved_leave),
                R.drawable.img_team_movement_approved_leave));
        list.add(new Pair<String, Integer>(getContext().getString(R.string.team_movement_calendar_fragment_category_info_travel_duration),
                R.drawable.img_team_movement_travel_duration));
        list.add(new Pair<String, Integer>(getContext().getString(R.string.team_movement_calendar_fragment_category_info_leave_duration),
                R.drawable.img_team_movement_leave_duration));
        // The adapter is handed this list itself, so the list must not be changed after this point
        // without notifying the adapter.
        CategoryInfoDialogListviewAdapter adapter = new CategoryInfoDialogListviewAdapter(getContext(), list);
        listView.setAdapter(adapter);
    }
}
