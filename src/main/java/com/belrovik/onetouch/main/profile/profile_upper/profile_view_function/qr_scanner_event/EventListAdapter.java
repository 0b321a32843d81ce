/*
 * Shows the result of a QR event scan as a header row followed by event rows. In list mode it
 * shows one row per entry of events, using the compact multiple layout when there are two or more
 * and the detailed single layout when there is one. In single mode, set by setSingleEvent or
 * saveEventUpdate, it shows the header plus one detailed row for singleEventDate. The header shows
 * rvTitle and at most one coloured bar carrying topTitle, chosen by headerMsgType or hidden by
 * closeTopColorBar. Tapping a compact row reports its event to the listener.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.SaveEventResponse;
import com.belrovik.onetouch.common.view.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Text placed in whichever coloured header bar is shown.
     */
    public String topTitle;
    /**
     * Title shown in the header row in both modes.
     */
    public String rvTitle;
    /**
     * When true the header shows no coloured bar at all; saveEventUpdate sets it back to false.
     */
    public boolean closeTopColorBar = false;
    /**
     * Must be set before compact rows are bound, because Glide loads their icons with it.
     */
    public Context context;
    private List<EventForQR> events;
    //single event,multiple event,header
    private boolean isSingleEvent;
    private EventForQR singleEventDate;

    /**
     * Only stores the mode flag and the event; getItemCount, getItemViewType and onBindViewHolder
     * read them.
     */
    public void setSingleEvent(boolean singleEventCome, EventForQR singleEventUpdate) {
        isSingleEvent = singleEventCome;
        singleEventDate = singleEventUpdate;
    }

    /**
     * Applies a save result to every event whose event_id matches response.event_id, ignoring
     * case. The event's fields are replaced, success becomes 1 or 0, and the header shows the
     * success bar (0) or fail bar (1) with response.message. The event's updated_fields is
     * emptied, and the adapter switches to single mode on that event. A null or empty id changes
     * nothing, and if several events match, the last one becomes the single event.
     */
    public void saveEventUpdate(SaveEventResponse response) {
        if (response.event_id != null && !response.event_id.isEmpty()) {
            String event_id = response.event_id;
            for (EventForQR eventForQR:events) {
                if (event_id.equalsIgnoreCase(eventForQR.event_id)) {
                    eventForQR.fields = response.fields;
                    closeTopColorBar = false;
                    if (response.success) {
                        eventForQR.success = 1;
                        headerMsgType = 0;
                    }
                    else {
                        eventForQR.success = 0;
                        headerMsgType = 1;
                    }
                    topTitle = response.message;
                    eventForQR.updated_fields.clear();
                    setSingleEvent(true, eventForQR);
                }
            }
        }
    }

    public List<EventForQR> getEvents() {
        return events;
    }

    /**
     * Keeps the caller's list itself, so getEvents returns that same list.
     */
    public void setEvents(ArrayList events) {
        this.events = events;
    }

    //header type
    private int headerMsgType = 0;
    /**
     * 0 selects the success bar, 1 the fail bar, and any other value the partially bar.
     */
    public void setHeaderMsgType(int msgType) {
        headerMsgType = msgType;
    }

    public interface OnItemClickListener {
        void onItemSelected(EventForQR eventForQR);
    }
    /**
     * Optional; taps on compact rows are ignored while it is null.
     */
    public OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener _listener) {
        listener = _listener;
    }

    class Header_holder extends RecyclerView.ViewHolder {
        public LinearLayout ll_success;
        public LinearLayout ll_fail;
        public LinearLayout ll_partially;

        public TextView tv_title;

        public Header_holder(View view) {
            super(view);

            ll_success = (LinearLayout)view.findViewById(R.id.ll_success);
            ll_fail = (LinearLayout)view.findViewById(R.id.ll_fail);
            ll_partially = (LinearLayout)view.findViewById(R.id.ll_partially);
            tv_title = (TextView)view.findViewById(R.id.tv_title);
        }
    }

    class Single_holder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_title_update;
        public TextView tv_content_update;
        public ImageView iv_icon;

        public Single_holder(View view) {
            super(view);

            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_title_update = (TextView)view.findViewById(R.id.tv_title_update);
            tv_content_update = (TextView)view.findViewById(R.id.tv_content_update);
            iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
        }
    }

    class Multiple_holder extends RecyclerView.ViewHolder {
        public LinearLayout ll_full_item;
        public TextView tv_title;
        public ImageView iv_icon;

        public Multiple_holder(View view) {
            super(view);
            ll_full_item = (LinearLayout)view.findViewById(R.id.ll_full_item);
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
        }
    }

    private int TYPE_HEADER = 0;
    private int TYPE_SINGLE = 1;
    private int TYPE_MULTIPLE = 2;

    /**
     * Position 0 is always the header. Other positions use the compact layout only in list mode
     * with two or more events. A single event in list mode, and every row in single mode, use the
     * detailed layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (isSingleEvent == false) {
            if (events.size() > 1) {
                return TYPE_MULTIPLE;
            }
            else {
                return TYPE_SINGLE;
            }
        }
        else {
            return TYPE_SINGLE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_header, parent, false);
            return new Header_holder(view);
        }
        else if (viewType == TYPE_SINGLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_single, parent, false);
            return new Single_holder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_event_multiple, parent, false);
            return new Multiple_holder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position p maps to events.get(p - 1), since the header takes position 0, and in single
        // mode singleEventDate overrides it. The header branch never reads eventForQR.
        EventForQR eventForQR = null;
        if (position >= 1) {
            eventForQR = events.get(position - 1);
        }
        if (isSingleEvent) {
            eventForQR = singleEventDate;
        }

        if (holder instanceof Single_holder) {
            Single_holder single_holder = (Single_holder)holder;

            String update_fields_content = "";
            String first_line = "";

            // Builds one "name: value" line per field with no trailing newline, and null values
            // are replaced by "--" in the field objects themselves. For example, fields (Name,
            // Ann) and (Room, null) give "Name: Ann\nRoom: --".
            for (int tongji_index = 0; tongji_index < eventForQR.fields.size(); tongji_index++) {
                if (eventForQR.fields.get(tongji_index).value == null) {
                    eventForQR.fields.get(tongji_index).value = "--";
                }
                if (tongji_index == eventForQR.fields.size() - 1) {
                    first_line += eventForQR.fields.get(tongji_index).name + ": " + eventForQR.fields.get(tongji_index).value;
                }
                else {
                    first_line += eventForQR.fields.get(tongji_index).name + ": " + eventForQR.fields.get(tongji_index).value + "\n";
                }

            }
            single_holder.tv_title.setText(first_line);

            single_holder.tv_title_update.setText("Updated Fields");
            // An empty updated list shows just "--".
            if (eventForQR.updated_fields.size() == 0) {
                update_fields_content += "--";
            }
            // For example, (A, 1, Y) followed by (B, 2, N) gives "A: \n1\nB: 2".
            for (int index = 0; index < eventForQR.updated_fields.size(); index++) {
                //Y:is a new line　N:normal
                if ("Y".equalsIgnoreCase(eventForQR.updated_fields.get(index).newline)) {
                    if (index != eventForQR.updated_fields.size() - 1) {
                        update_fields_content += eventForQR.updated_fields.get(index).name + ": \n" + eventForQR.updated_fields.get(index).value + "\n";
                    }
                    else {
                        update_fields_content += eventForQR.updated_fields.get(index).name + ": \n" + eventForQR.updated_fields.get(index).value;
                    }
                }
                else {
                    if (index != eventForQR.updated_fields.size() - 1) {
                        update_fields_content += eventForQR.updated_fields.get(index).name + ": " + eventForQR.updated_fields.get(index).value + "\n";
                    }
                    else {
                        update_fields_content += eventForQR.updated_fields.get(index).name + ": " + eventForQR.updated_fields.get(index).value;
                    }
                }
            }
            single_holder.tv_content_update.setText(update_fields_content);
        }
        else if (holder instanceof Multiple_holder) {
            Multiple_holder multiple_holder = (Multiple_holder)holder;

            // Only success == 1 gets the success icon; any other value shows the fail icon.
            if (eventForQR.success == 1) {
                Glide.with(context).load(R.drawable.icon_success).into(multiple_holder.iv_icon);
            }
            else {
                Glide.with(context).load(R.drawable.icon_fail).into(multiple_holder.iv_icon);
            }

            String toShow = "";
            // Unlike the detailed row, a null or empty value shows "--" here without changing the
            // field object.
            for (int tongji_index = 0; tongji_index < eventForQR.fields.size(); tongji_index++) {
                String strValue = "";
                if (eventForQR.fields.get(tongji_index).value == null || eventForQR.fields.get(tongji_index).value.isEmpty()) {
                    strValue = "--";
                }
                else {
                    strValue = eventForQR.fields.get(tongji_index).value;
                }
                if (tongji_index == eventForQR.fields.size() - 1) {
                    toShow += eventForQR.fields.get(tongji_index).name + ": " + strValue;
                }
                else {
                    toShow += eventForQR.fields.get(tongji_index).name + ": " + strValue + "\n";
                }

            }
            multiple_holder.tv_title.setText(toShow);

            // Copied to a final local so that the click listener keeps the event bound to this
            // row.
            final EventForQR finalEventForQR = eventForQR;
            multiple_holder.ll_full_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemSelected(finalEventForQR);
                    }
                }
            });
        }
        else {
            Header_holder header_holder = (Header_holder)holder;
            header_holder.tv_title.setText(rvTitle);
            // With bars enabled, exactly one of the three layouts is visible. Its text goes into
            // child 1 of that layout, so each bar layout must hold an OpenSansTextView at that
            // index.
            if (closeTopColorBar == false) {
                if (headerMsgType == 0) {

                    header_holder.ll_success.setVisibility(View.VISIBLE);
                    header_holder.ll_fail.setVisibility(View.GONE);
                    header_holder.ll_partially.setVisibility(View.GONE);

                    OpenSansTextView successTextView = (OpenSansTextView)header_holder.ll_success.getChildAt(1);
                    successTextView.setText(topTitle);
                }
                else if (headerMsgType == 1) {
                    header_holder.ll_success.setVisibility(View.GONE);
                    header_holder.ll_fail.setVisibility(View.VISIBLE);
                    header_holder.ll_partially.setVisibility(View.GONE);

                    OpenSansTextView failTextView = (OpenSansTextView)header_holder.ll_fail.getChildAt(1);
                    failTextView.setText(topTitle);
                }
                else {
                    header_holder.ll_success.setVisibility(View.GONE);
                    header_holder.ll_fail.setVisibility(View.GONE);
                    header_holder.ll_partially.setVisibility(View.VISIBLE);

                    OpenSansTextView partiallyTextView = (OpenSansTextView)header_holder.ll_partially.getChildAt(1);
                    partiallyTextView.setText(topTitle);
                }
            }
            else {
                // All three bars are hidden, leaving only the title.
                header_holder.ll_success.setVisibility(View.GONE);
                header_holder.ll_fail.setVisibility(View.GONE);
                header_holder.ll_partially.setVisibility(View.GONE);
            }

        }
    }

    /**
     * List mode counts the header plus each event, giving 1 when events is null or empty; single
     * mode always gives 2, the header and the detailed row.
     */
    @Override
    public int getItemCount() {
        if (isSingleEvent == false) {
            if (events == null || events.size() < 1) {
                return 1;
            }
            return events.size() + 1;
        }
        else {
            //Single Event.   Header and Content
            return 2;
        }
    }

    public int successNum;
    public int failNum;
}
