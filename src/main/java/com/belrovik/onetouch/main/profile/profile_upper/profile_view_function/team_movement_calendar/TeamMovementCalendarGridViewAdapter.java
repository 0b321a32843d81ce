/*
 * Feeds a calendar GridView in which the first seven cells are weekday headers from Sunday to
 * Saturday and every later cell draws one TeamMovementByDateTime from the supplied list, offset by
 * seven. Each day cell shows its day number, a today marker, an SMM marker when its date string is
 * in LIST_OF_SMM_FULL, and travel and leave indicators built from the item's nullable
 * isTravelDuration and isLeaveDuration flags. Text colours for the selected day, days outside the
 * shown month, Sundays and holidays are only applied once both update_selected_date and
 * update_selected_month have supplied a value, and each of those setters redraws the whole grid.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TeamMovementCalendarGridViewAdapter extends BaseAdapter {

    Context _context;
    List<TeamMovementByDateTime> _list;
    LayoutInflater inflater;

    /**
     * Header labels indexed by grid position 0 to 6, so the grid must be seven columns wide for
     * the headers to line up with the weekdays of the day cells.
     */
    public final String [] dayIndicator={"SUN","MON","TUE","WED","THU","FRI","SAT"};
    /**
     * Both of these stay null until their update methods are called, and while either is null
     * getView skips all date text colouring.
     */
    DateTime selected_date;
    DateTime selected_month;

    /**
     * Both lists are replaced in the constructor, and getView calls indexOf on them for every day
     * cell, so passing null here makes getView throw a NullPointerException.
     */
    List<String> LIST_OF_HOLIDAY_FULL = new ArrayList<>();
    List<String> LIST_OF_SMM_FULL = new ArrayList<>();

    @Override
    public int getCount() {
        // Seven extra slots hold the weekday header row. For example, a list of 42 days gives 49
        // cells.
        return _list.size()+7;
    }

    @Override
    public DateTime getItem(int position) {
        // Header cells have no date and return null, so callers must check for null before using
        // the result.
        if(position<7)
            return null;
        // Position 7 maps to _list index 0, position 8 to index 1, and so on.
        return _list.get(position-7).dateTime;
    }

    public TeamMovementCalendarGridViewAdapter(Context context, List<TeamMovementByDateTime> list, List<String> LIST_OF_HOLIDAY_FULL, List<String> LIST_OF_SMM_FULL) {
        super();

        this._context = context;
        this.inflater = LayoutInflater.from(context);
        this._list=list;
        this.LIST_OF_HOLIDAY_FULL = LIST_OF_HOLIDAY_FULL;
        this.LIST_OF_SMM_FULL= LIST_OF_SMM_FULL;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view argument is ignored and a new layout is inflated on every call, so
        // nothing set on an earlier cell carries over.
        View convertView=null;

        if(position<7){
             convertView =  inflater.inflate(R.layout.eventcalendar_calendar_day_indicator, null);
            TextView day_indicator = (TextView) convertView.findViewById(R.id.calendar_item_day_indicator);
            day_indicator.setText(dayIndicator[position]);

            // Only the Sunday header, at position 0, is drawn in red.
            if(position==0){
                day_indicator.setTextColor(_context.getResources().getColor(R.color.red));
            }else{
                day_indicator.setTextColor(_context.getResources().getColor(R.color.black));
            }

        }else{
            TeamMovementByDateTime item= _list.get(position-7);
            convertView = inflater.inflate(R.layout.team_movement_calendar_gridview_adapter_item, null);
            ImageView iv_today = (ImageView)  convertView.findViewById(R.id.iv_today);
            ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            ImageView iv_smm = (ImageView) convertView.findViewById(R.id.iv_smm);
            TextView tv_date = (TextView)  convertView.findViewById(R.id.tv_date);

            LinearLayout view_line = ( LinearLayout)  convertView.findViewById(R.id.view_line);
            LinearLayout view_travel_line = ( LinearLayout)  convertView.findViewById(R.id.view_travel_line);
            LinearLayout view_leave_line = ( LinearLayout)  convertView.findViewById(R.id.view_leave_line);

            DateTime current_item_datetime= item.dateTime;
            //create formatted string for comparing with the holiday list
            String current_formatted_str=current_item_datetime.format("YYYY-MM-DD");
            //show the day of month
            tv_date.setText(current_item_datetime.getDay()+"");

            //indicate whether this day is the today
            if(current_item_datetime.isSameDayAs(DateTime.today(TimeZone.getDefault()))){
                iv_today.setVisibility(View.VISIBLE);
            }

            if(this.selected_date!=null && this.selected_month!=null){


                // The month bounds decide which cells belong to the adjacent months that pad the
                // grid.
                DateTime startDateTime =this.selected_month.getStartOfMonth();
                DateTime endDateTime = this.selected_month.getEndOfMonth();

                //indicate whether this day is the selected
                if(this.selected_date.isSameDayAs(current_item_datetime)){
                    iv_selected.setVisibility(View.VISIBLE);
                    tv_date.setTextColor(Color.WHITE);
                }else{
                    iv_selected.setVisibility(View.GONE);

                    //configure color of those which do <<not>> belong to the selected month
                    if(current_item_datetime.lt(startDateTime) || current_item_datetime.gt(endDateTime)){
                        tv_date.setTextColor(_context.getResources().getColor(R.color.medium_grey));
                        //set that day as red color if it is Sunday
                    }else if(current_item_datetime.getWeekDay()==1){
                        tv_date.setTextColor(_context.getResources().getColor(R.color.red));
                        //check whether that  is the  holiday so as to set that day  back to red color
                    } else if(LIST_OF_HOLIDAY_FULL.indexOf(current_formatted_str)>=0){
                        tv_date.setTextColor(_context.getResources().getColor(R.color.red));
                    }else{
                        tv_date.setTextColor(Color.BLACK);
                    }
                }

            }

            // Unlike the colouring, the SMM marker does not depend on a selected date or month.
            if(LIST_OF_SMM_FULL.indexOf(current_formatted_str)>=0){
                iv_smm.setVisibility(View.VISIBLE);
            }

            // Only when both flags are non-null and false do the two markers share the single
            // view_line row, with the travel circle first and the leave circle second. Any null or
            // true flag falls through to the separate rows below.
            if(item.isTravelDuration!=null && !item.isTravelDuration && item.isLeaveDuration!=null && !item.isLeaveDuration){
                view_line.setVisibility(View.VISIBLE);
                view_travel_line.setVisibility(View.GONE);
                view_leave_line.setVisibility(View.GONE);

                View travelCircleView = inflater.inflate(R.layout.team_movement_calendar_gridview_adapter_item_circle, null);
                ImageView travelCircle = (ImageView) travelCircleView.findViewById(R.id.iv_circle);
                travelCircle.setImageDrawable(new ColorDrawable(TeamMovementCalendarFragment.ETRAVEL_COLOR));
                view_line.addView(travelCircleView);

                View leaveCircleView = inflater.inflate(R.layout.team_movement_calendar_gridview_adapter_item_circle, null);
                ImageView leaveCircle = (ImageView) leaveCircleView.findViewById(R.id.iv_circle);
                leaveCircle.setImageDrawable(new ColorDrawable(TeamMovementCalendarFragment.ELEAVE_COLOR));
                view_line.addView(leaveCircleView);

            }else{
                view_line.setVisibility(View.GONE);
                // A null flag makes its row INVISIBLE rather than GONE, so the row keeps its space
                // and the cells stay the same height.
                if(item.isTravelDuration!=null){
                    view_travel_line.setVisibility(View.VISIBLE);
                    if(item.isTravelDuration){
                        // The travel bar takes its height from view_leave_line's layout params, so
                        // travel and leave bars come out equally thick.
                        ViewGroup.LayoutParams leaveParams=view_leave_line.getLayoutParams();
                        View contentView = new View(this._context);
                        // A true flag draws a full-width solid bar, and a false flag draws a
                        // circle instead.
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,leaveParams.height);
                        contentView.setLayoutParams(lparam);
                        contentView.setBackgroundColor(TeamMovementCalendarFragment.ETRAVEL_COLOR);
                        view_travel_line.addView(contentView);
                    }else {
                        View travelCircleView = inflater.inflate(R.layout.team_movement_calendar_gridview_adapter_item_circle, null);
                        ImageView travelCircle = (ImageView) travelCircleView.findViewById(R.id.iv_circle);
                        travelCircle.setImageDrawable(new ColorDrawable(TeamMovementCalendarFragment.ETRAVEL_COLOR));
                        view_travel_line.addView(travelCircleView);
                    }
                }else{
                    view_travel_line.setVisibility(View.INVISIBLE);
                }
                if(item.isLeaveDuration!=null){
                    view_leave_line.setVisibility(View.VISIBLE);
                    if(item.isLeaveDuration){
                        ViewGroup.LayoutParams leaveParams=view_leave_line.getLayoutParams();
                        View contentView = new View(this._context);
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,leaveParams.height);
                        contentView.setLayoutParams(lparam);
                        contentView.setBackgroundColor(TeamMovementCalendarFragment.ELEAVE_COLOR);
                        view_leave_line.addView(contentView);
                    }else{
                        View leaveCircleView = inflater.inflate(R.layout.team_movement_calendar_gridview_adapter_item_circle, null);
                        ImageView leaveCircle = (ImageView) leaveCircleView.findViewById(R.id.iv_circle);
                        leaveCircle.setImageDrawable(new ColorDrawable(TeamMovementCalendarFragment.ELEAVE_COLOR));
                        view_leave_line.addView(leaveCircleView);
                    }
                }else{
                    view_leave_line.setVisibility(View.INVISIBLE);
                }

            }



        }
        return convertView;
    }


    /**
     * The new selection is applied on the redraw triggered here.
     */
    public void update_selected_date(DateTime selected_date) {

        this.selected_date=selected_date;

        notifyDataSetChanged();
    }

    /**
     * Supplies the month whose start and end decide which cells are greyed out as outside the
     * month.
     */
    public void update_selected_month(DateTime selected_month) {

        this.selected_month=selected_month;

        notifyDataSetChanged();
    }
}
