/*
 * Builds a form that books either a conference bridge or a Webex meeting, chosen by the boolean
 * "WebExMode" argument, and posts it to the API before opening a confirmation screen. onCreateView
 * runs initView (row listeners, random default password), then initListView (create button, time
 * zone lookup, rounded default start, login-user lookup), then setDurationPicker (hour and minute
 * wheels). The view references, infoList, calendar_start and selectedTimeZone are shared by the
 * listeners and the network callbacks. When a "BookingConfirmation" argument is passed, the form
 * is refilled from it only once the login-user lookup answers. Tapping create runs
 * creatConferenceBridge, which validates input and calls apiWebexMeeting or
 * apiCreateConferenceBridge.
 */
package com.belrovik.onetouch.main.useful_info;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.AddParticipantsResponse;
import com.belrovik.onetouch.common.model.apiresponse.CreateBookingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTimeZoneResponse;
import com.belrovik.onetouch.common.model.internal.BookingConfirmation;
import com.belrovik.onetouch.common.model.internal.BridgeTimeZone;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LanguageHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.CustomTimePickerDialog;
import com.belrovik.onetouch.common.view.RecyclerViewSpaceDecoration;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.delegation.DelegationEditFragment;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Most fields are view references that stay null until onCreateView has run, and every helper
 * below assumes they are set.
 */
public class ConferenceBridgeCreateFragment extends _AbstractMainFragment {

    DragListView lv_detail;
    MainActivity mainActivity;
    Adapter adapter;
    List<String> participantIDs = new ArrayList<>();
    EditText et_subject, et_remarks, et_pwd;
    /**
     * The chosen start in the device's default time zone. It is set by the rounding in
     * initListView, the date and time pickers and a restored booking, and read when the booking is
     * created.
     */
    public Calendar calendar_start;

    TextView tv_start_date, tv_time_zone, tv_duration, tv_add, tv_create_bridge;
    LinearLayout ll_start_time, ll_duration;
    WheelView duration_hour, duration_mins;
    LinearLayout ll_time_zone, ll_start_time_picker, ll_duration_picker;
    /**
     * Flags set by the start-time and duration rows; durationPicking decides whether the next tap
     * on the duration row opens or closes the wheels.
     */
    boolean startTimePicking = false;
    boolean durationPicking = false;
    boolean mEnablePiiLogging = true;
    /**
     * Parts of the picked start. mYear, mMonth and mDay are only set in onDateSet, which always
     * opens the time picker afterwards, so they hold the picked day before onTimeSet combines them
     * with the time.
     */
    int mYear, mMonth, mDay, mHour, mMinute;
    Date selectedDate;
    /**
     * Null until the time zone lookup answers or a booking is restored; creation returns early
     * while it is null.
     */
    BridgeTimeZone selectedTimeZone;
    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, yyyy HH:mm a");
    /**
     * US locale keeps the digits ASCII, and seconds are always written as 00. It also parses a
     * restored booking's start_time, so both sides rely on this one pattern; it uses the device's
     * default time zone.
     */
    SimpleDateFormat api_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
    /**
     * Backs the adapter as the same list object. Position 0 is expected to hold the login user,
     * because onBindViewHolder labels that row as "(you)" and hides its delete button.
     */
    List<AddParticipantsResponse> infoList = new ArrayList<>();
    /**
     * Six-digit password used when the password field is left empty; filled in initView.
     */
    String defMeetingPwd = "";
    /**
     * Must match the key the newInstance methods write.
     */
    String pageModeKey = "WebExMode";
    Boolean isWebexMeetingPage = false;

    /**
     * The factory always builds the Webex-mode form.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return ConferenceBridgeCreateFragment.newInstance(true);
            }
        };
    }

    /**
     * The flag is stored under "WebExMode"; it must not be null, since putBoolean takes a
     * primitive and unboxing null throws.
     */
    public static Fragment newInstance(Boolean isWebexMeeting) {
        ConferenceBridgeCreateFragment fragment = new ConferenceBridgeCreateFragment();
        Bundle b = new Bundle();
        b.putBoolean("WebExMode", isWebexMeeting);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Also carries a booking to refill the form with. The refill runs from the login-user lookup's
     * callback, on success or failure, except when the session has expired.
     */
    public static Fragment newInstance(Boolean isWebexMeeting, BookingConfirmation bookingConfirmation) {
        ConferenceBridgeCreateFragment fragment = new ConferenceBridgeCreateFragment();
        Bundle b = new Bundle();
        b.putBoolean("WebExMode", isWebexMeeting);
        b.putSerializable("BookingConfirmation", bookingConfirmation);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getArguments() != null) {
            // only in webex mode we update the navigation UI
            Boolean isWebEx = getArguments().getBoolean("WebExMode");
            if (isWebEx) {
                updateNaviUI(true, false, 100);
            }
        }

        checkOfficeUpdate();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.conference_bridge_create_fragment, null);
        // A missing key means the conference bridge mode.
        isWebexMeetingPage = getArguments()
                .getBoolean(pageModeKey, false);
        // GA
        if (isWebexMeetingPage) {
            GALogger.logScreenName(getActivity(),"WebexCreation");// Analytics SCREEN
        } else {
            GALogger.logScreenName(getActivity(),"CreateConferenceBridge");// Analytics SCREEN
        }
        // The cast requires the hosting activity to be a MainActivity.
        mainActivity = (MainActivity) getContext();
        lv_detail = (DragListView) viewGroup.findViewById(R.id.lv_detail);
        et_subject = (EditText) viewGroup.findViewById(R.id.et_subject);
        et_remarks = (EditText) viewGroup.findViewById(R.id.et_remarks);
        et_pwd = (EditText) viewGroup.findViewById(R.id.et_meeting_pwd);
        tv_start_date = viewGroup.findViewById(R.id.tv_start_date);
        tv_time_zone = viewGroup.findViewById(R.id.tv_time_zone);
        tv_duration = viewGroup.findViewById(R.id.tv_duration);
        ll_time_zone = viewGroup.findViewById(R.id.ll_time_zone);
        ll_duration_picker = viewGroup.findViewById(R.id.ll_duration_picker);
        ll_start_time = viewGroup.findViewById(R.id.ll_start_time);
        tv_add = viewGroup.findViewById(R.id.tv_add);
        tv_create_bridge = viewGroup.findViewById(R.id.tv_create_bridge);
        ll_duration = viewGroup.findViewById(R.id.ll_duration);
        ll_start_time_picker = viewGroup.findViewById(R.id.ll_start_time_picker);
        // Both branches run the same three initializers in the same order, and only the Webex
        // branch changes the title. setDurationPicker assigns the wheels that
        // checkHaveWebexBackData and creatConferenceBridge read later.
        if (isWebexMeetingPage) {
            TextView top_bar_title = viewGroup.findViewById(R.id.top_bar_title);
            top_bar_title.setText(TitleHelper.getTitle("webex_create"));
            initView();
            initListView();

            setDurationPicker(viewGroup);
        } else {
            initView();
            initListView();

            setDurationPicker(viewGroup);
        }

        return viewGroup;
    }

    protected void initView() {
        // The drag list acts as a plain list: drops are refused, horizontal dragging is off and
        // the handle is hidden on each row.
        lv_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        lv_detail.getRecyclerView().addItemDecoration(new RecyclerViewSpaceDecoration(DP.pixelToDp(1, getContext()), true));
        adapter = new Adapter();
        lv_detail.setAdapter(adapter, false);
        lv_detail.setCanDragHorizontally(false);
        lv_detail.setDragListCallback(new DragListView.DragListCallbackAdapter() {
            @Override
            public boolean canDropItemAtPosition(int dropPosition) {
                return false;
            }
        });

        // Opens the date picker, which then opens the time picker, and closes the duration wheels.
        ll_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_start_onclick();
                startTimePicking = true;
                ll_duration_picker.setVisibility(View.GONE);
            }
        });
        // Toggles the duration wheels. Opening them also clears startTimePicking and hides the
        // start-time picker panel.
        ll_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (durationPicking) {
                    durationPicking = false;
                    ll_duration_picker.setVisibility(View.GONE);

                } else {
                    durationPicking = true;
                    startTimePicking = false;
                    ll_start_time_picker.setVisibility(View.GONE);
                    ll_duration_picker.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ConferenceBridgeLFSearchFragment.newInstance(new ConferenceBridgeLFSearchFragment.OnUserSelectListener() {
                    @Override
                    public void onSelect(Favourite f) {
                        // A picked person is rejected when a participant with exactly the same
                        // staff_id is already listed.
                        boolean isExist = false;
                        for (AddParticipantsResponse item : infoList) {
                            if (item.staff_id.equals(f.staffId)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist) {
                            mainActivity.alert(getContext().getString(R.string.travel_approval_error_exist));
                        } else {
                            // The lookup appends the person asynchronously, and its callback
                            // refreshes the list again when the answer arrives.
                            getUserInfo(f.staffId, true);
                        }
                        // Runs before the new participant has been added, so this refresh only
                        // redraws the current rows.
                        adapter.notifyDataSetChanged();
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        // default meeting password
        SecureRandom mRandom = new SecureRandom();
        // 6 digits
        int num = mRandom.nextInt(1000000) % (1000000);
        // nextInt(1000000) yields 0 to 999,999, so the modulo changes nothing. The "000000"
        // pattern left-pads with zeros, for example 4217 becomes "004217". It is shown as a hint
        // only and is sent when the field stays empty.
        DecimalFormat decimalFormat = new DecimalFormat("000000");
        defMeetingPwd = decimalFormat.format(num);
        et_pwd.setHint(defMeetingPwd);

    }

    private void initListView() {

        tv_create_bridge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One to five characters are rejected. An empty field is accepted because the
                // default password is used, and six or more characters pass.
                if (et_pwd.getText().length() < 6 && et_pwd.getText().length() != 0) {
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage("Please enter at least 6 numbers.").setPositiveButton(ConferenceBridgeCreateFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    creatConferenceBridge();

                }
            }
        });
        // Asynchronous zone lookup. The zone row gets its click listener only inside this answer,
        // so tapping it does nothing before the answer arrives.
        APIService.getTimeZone(this, new DefaultVolleyCallback(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String errMsg) {
                GetTimeZoneResponse res = (GetTimeZoneResponse) response;
                // When the server sends no selected zone, Hong Kong at "+08:00" is used; the
                // "±hh:mm" form of value is what timeZoneToSec parses.
                if (res.selected == null) {
                    BridgeTimeZone timeZone = new BridgeTimeZone();
                    timeZone.abbreviation = "HKT";
                    timeZone.name = "Hong Kong";
                    timeZone.timezone = "UTC +8";
                    timeZone.timezone_name = "China Standard Time";
                    timeZone.value = "+08:00";
                    res.selected = timeZone;
                }
                // A booking's zone, restored when the login user's lookup answered first, stays.
                selectTimeZone(selectedTimeZone == null ? res.selected : selectedTimeZone);

                ll_time_zone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search screen lists res.timezone, and the picked entry replaces the
                        // current zone.
                        Fragment fragment = ConferenceBridgeSearchFragment.newInstance(res.timezone, new ConferenceBridgeSearchFragment.OnItemSelectedListener() {
                            @Override
                            public void OnSelected(Object selected) {
                                selectTimeZone(((BridgeTimeZone) selected));
                            }
                        });
                        FragmentHelper.startChildFragment(mainActivity, fragment);
                    }
                });

            }
        }), getToken());

        // start date&time
        selectedDate = new Date();
        // Rounds now to the next half-hour slot. Minute 0 stays as it is, minutes 1 to 30 become
        // :30, and minutes 31 to 59 become the next hour at :00. For example 10:15 gives 10:30 and
        // 10:45 gives 11:00, while 23:45 gives 00:00 on the next day, because add() carries into
        // the date.
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.MINUTE) < 1) {
            c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, 0);
        } else if (c.get(Calendar.MINUTE) > 30) {
            c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
            c.add(Calendar.HOUR_OF_DAY, 1);
            c.set(Calendar.MINUTE, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, 30);
        }
        // Only year through minute are copied. Seconds and milliseconds keep the current instant's
        // values, but api_dateFormat always writes :00.
        calendar_start = Calendar.getInstance();
        calendar_start.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
        tv_start_date.setText(getUpperLetter());

        // Looks up the login user with isNew false. That answer adds them as the first
        // participant, sets the subject hint and refills a passed booking.
        getUserInfo(getProfileResponse().userDetail.staffId, false);


    }

    /**
     * The label joins name and offset text, for example "Hong Kong, UTC +8".
     */
    public void selectTimeZone(BridgeTimeZone selected) {
        selectedTimeZone = selected;
        tv_time_zone.setText(selectedTimeZone.name + ", " + selectedTimeZone.timezone);
    }

    private String getUpperLetter() {
        // Formats in the app's language locale, then rewrites the am/pm markers to upper case. The
        // dotted forms are replaced first, so "09:30 a.m." becomes "09:30 AM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, yyyy hh:mm a", LanguageHelper.getLanguage(getActivity()));
        String time = dateFormat.format(calendar_start.getTime()).replace("a.m.", "AM")
                .replace("p.m.", "PM").replace("am.", "AM")
                .replace("pm", "PM").replace("am", "AM");
        return time;
    }

    /**
     * Reads infoList directly, so changing that list and calling notifyDataSetChanged is how rows
     * are added or removed.
     */
    class Adapter extends DragItemAdapter<AddParticipantsResponse, Adapter.ViewHolder> {
        public Adapter() {
            setHasStableIds(true);
            setItemList(infoList);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.conference_bridge_participants_layout_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final AddParticipantsResponse item = infoList.get(position);
            // logics: hide drag btn, show/hide delete btn, change name
            // the first one (the login user) hides the delete button
            String name = "";
            // The first row is treated as the login user: it gets the "(you)" suffix and cannot be
            // deleted.
            if (position == 0) {
                name = item.name + " (you)";
                holder.img_delete.setVisibility(View.GONE);
            } else {
                name = item.name;
                holder.img_delete.setVisibility(View.VISIBLE);
            }

            String url = APIService.getAvatarUrl(mainActivity.getToken(), item.staff_id);
            UrlImageViewHelper.setUrlDrawable(holder.iv_profile, url, Constants.PROFILE_ICON_DEFAULT);
            holder.tv_name.setText(name);
            holder.tv_location.setText((item.country));
            holder.tv_time.setText(item.time);
            holder.img_handler.setVisibility(View.GONE);
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ConferenceBridgeCreateFragment.this.getContext())
                            .setMessage(ConferenceBridgeCreateFragment.this.getContext().getString(R.string.are_you_sure))
                            .setPositiveButton(ConferenceBridgeCreateFragment.this.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the position captured when this row was bound, after
                                    // the user confirms.
                                    infoList.remove(position);
                                    dialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(ConferenceBridgeCreateFragment.this.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder extends DragItemAdapter.ViewHolder {
            ImageView img_delete;
            ImageView iv_profile;
            TextView tv_name;
            TextView tv_location;
            TextView tv_time;
            ImageView img_handler;

            public ViewHolder(View itemView) {
                // Registers img_handler as the drag handle. It is hidden in onBindViewHolder and
                // drops are refused, so rows never move.
                super(itemView, R.id.img_handler, false);
                img_delete = itemView.findViewById(R.id.img_delete);
                iv_profile = itemView.findViewById(R.id.iv_profile);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_location = itemView.findViewById(R.id.tv_location);
                tv_time = itemView.findViewById(R.id.tv_time);
                img_handler = itemView.findViewById(R.id.img_handler);

            }
        }
    }

    /**
     * isNew is false only for the login-user lookup in initListView. Participants added through
     * the search screen pass true and skip the refill and the subject hint.
     */
    private void getUserInfo(String staff_id, final boolean isNew) {

        APIService.addParticipant(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String remark_en) {
                AddParticipantsResponse temp = (AddParticipantsResponse) response;
                // Participants are appended in the order the answers arrive.
                infoList.add(temp);
                if (!isNew) {
                    checkHaveWebexBackData();
                }
                adapter.notifyDataSetChanged();
                // the first user is the login user; their first name is used for the subject hint
                if (!isNew) {
                    String els_hint_name = "";
                    String staffName= temp.name;
                    // The hint uses the text before the first space of the name, or the whole name
                    // when it has no space.
                    if (staffName.contains(" ")) {
                        els_hint_name = staffName.substring(0, staffName.indexOf(" "));
                    } else {
                        els_hint_name = staffName;
                    }

                    et_subject.setHint(els_hint_name + getString(R.string.conferencen_bridge_subject_hint));
                }
            }

            @Override
            public void onError(String errMsg, int errorType) {
                // Error type 103 routes to the login-expired handling and returns, so neither an
                // alert nor a booking refill happens.
                if (errorType == 103) {
                    showLoginExpired();
                    return;
                }
                mainActivity.alert(errMsg);
                // A failed lookup of the login user still restores a passed booking.
                if (!isNew) {
                    checkHaveWebexBackData();
                    adapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onRequestStart() {

            }
        }, getToken(), staff_id);
    }


    protected void tv_date_start_onclick() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                DelegationEditFragment.onDataChanged();
                calendar_start.set(year, monthOfYear, dayOfMonth);
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                tv_start_date.setText(getUpperLetter());
                tiemPicker();
            }
        };

        // Opens on the current start day; the earliest selectable day comes from a new
        // TravelClaimCalendar.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), dateSetListener, calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH));
        TravelClaimCalendar firstdate = new TravelClaimCalendar();
        dialog.getDatePicker().setMinDate(firstdate.getTimeInMillis());
        // Stops focus on the picker's inner fields, so the date can't be typed in.
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }


    private void tiemPicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        // Seeds the time picker with the current start time.
        mHour = calendar_start.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar_start.get(Calendar.MINUTE);
        CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                // Combines the day picked in onDateSet with the picked time.
                calendar_start.set(mYear, mMonth, mDay, mHour, mMinute);
                tv_start_date.setText(getUpperLetter());
            }
        }, mHour, mMinute, false);

        // Despite its name, this holds the picked day at the current start time. It is passed
        // together with now to setNowDataTime.
        Calendar nowPlusOneYear = Calendar.getInstance();
        nowPlusOneYear.set(mYear, mMonth, mDay, mHour, mMinute);
        timePickerDialog.setNowDataTime(now, nowPlusOneYear);
        timePickerDialog.show();
    }

    private void checkHaveWebexBackData() {
        // restore the form from a passed booking confirmation
        Boolean hasWebexData = getArguments()
                .getSerializable("BookingConfirmation") != null;
        // The labels are copied from the booking's display strings, not rebuilt from the wheels or
        // calendar_start.
        if (hasWebexData) {
            BookingConfirmation bookingConfirmation = (BookingConfirmation) getArguments()
                    .getSerializable("BookingConfirmation");
            tv_duration.setText(bookingConfirmation.duration);
            tv_start_date.setText(bookingConfirmation.displayTime);
            // Merges the booking's participants behind those already listed, skipping any staff_id
            // already present when case is ignored.
            for (AddParticipantsResponse tempObj : bookingConfirmation.participantsList) {
                boolean isExist = false;
                for (AddParticipantsResponse removeObj : infoList) {
                    if (tempObj.staff_id.equalsIgnoreCase(removeObj.staff_id)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    infoList.add(tempObj);
                }
            }

            // initTotalMin / 60 is integer division, so Math.ceil changes nothing. For example
            // "90" gives 1 hour and 30 minutes, and "120" gives 2 hours and 0 minutes.
            int initTotalMin = Integer.parseInt(bookingConfirmation.duration_total_mins);
            int initHours = (int) Math.ceil(initTotalMin / 60);
            duration_hour.setCurrentItem(initHours);
            duration_mins.setCurrentItem(initTotalMin - (initHours * 60));

            // select startTime
            try {
                // If parsing fails, the rounded default start stays in calendar_start while the
                // label already shows the booking's time.
                calendar_start.setTime(api_dateFormat.parse(bookingConfirmation.start_time));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Setting selectedTimeZone here makes a later time zone answer keep this zone.
            selectTimeZone(bookingConfirmation.selectedTimeZoneDetail);

            // set UI
            et_subject.setText(bookingConfirmation.subject);
            // The stored remark is passed through decodeUTF8String and then
            // replaceCheatSheetEmojis before it is shown.
            String tempRemark = OneTouchHelper.decodeUTF8String(bookingConfirmation.remark);
            tempRemark = EmojiMapUtil.replaceCheatSheetEmojis(tempRemark);
            et_remarks.setText(tempRemark);
            // pwd
            et_pwd.setText(bookingConfirmation.meeting_pw);

        }
    }

    private void creatConferenceBridge() {

        // display only dates
        String displayDate = tv_start_date.getText().toString();
        // duration both display & post-api
        String durationDisPlay = tv_duration.getText().toString();
        // participants list
        List<String> tEParticipantIDsList = new ArrayList<>();
        for (AddParticipantsResponse element : infoList) {
            // Each id is wrapped in quotes, so List.toString gives ["A1", "B2"] for ids A1 and B2,
            // or [] for an empty list.
            tEParticipantIDsList.add("\"" + element.staff_id + "\"");
        }

        String tEParticipantIDs = tEParticipantIDsList.toString();
        // Total minutes as text, for example 2 hours and 15 minutes give "135".
        String duration = ((duration_hour.getCurrentItem() * 60) + duration_mins.getCurrentItem()) + "";
        // Formatted in the device's default zone; the chosen zone is sent separately as its
        // "±hh:mm" value.
        String startTime = api_dateFormat.format(calendar_start.getTime());
        Log("api_dateFormat :" + calendar_start.get(Calendar.MONTH) + "_start mill:" + calendar_start.getTimeInMillis());
        // Returns without a message while the zone lookup has not answered yet.
        if (selectedTimeZone == null) {
            return;
        }
        String timeZone = selectedTimeZone.value;
        // An empty subject falls back to the hint, which is the login user's first name followed
        // by the hint text.
        String subject = et_subject.getText().toString().isEmpty() && et_subject.getHint() != null ? et_subject.getHint().toString() : et_subject.getText().toString();
        String remark = et_remarks.getText().toString();
        String meetingPwd = et_pwd.getText().toString().isEmpty() ? defMeetingPwd : et_pwd.getText().toString();
        // duration min required
        if (duration_hour.getCurrentItem() == 0 && duration_mins.getCurrentItem() == 0) {
            new AlertDialog.Builder(getContext()).setMessage(this.getContext().getString(R.string.conference_bridge_enter_duration_alert)).setPositiveButton(this.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return;
        } else {
            if (isWebexMeetingPage) {
                apiWebexMeeting(durationDisPlay, startTime, remark, duration, subject, displayDate, timeZone, tEParticipantIDs, meetingPwd);
            } else {
                apiCreateConferenceBridge(durationDisPlay, startTime, remark, duration, subject, displayDate, timeZone, tEParticipantIDs, meetingPwd);
            }

        }
    }

    /**
     * On success, builds the confirmation from the submitted values, the server's meeting id,
     * message and password, and the current zone, then opens it.
     */
    public void apiWebexMeeting(final String durationDisPlay, final String startTime, final String remark, final String duration, final String subject, final String displayDate, String timeZone, String tParticipant, String meetingPwd) {
        APIService.createWebex(this, new DefaultVolleyCallback(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String errMsg) {
                CreateBookingResponse r = (CreateBookingResponse) response;
                BookingConfirmation confirmObj = new BookingConfirmation();
                confirmObj.duration = durationDisPlay;
                confirmObj.meeting_id = r.meeting_id;
                confirmObj.meeting_msg = r.meeting_msg;
                confirmObj.meeting_pw = r.meeting_pw;
                confirmObj.start_time = startTime;
                confirmObj.remark = remark;
                confirmObj.timeInMillis = calendar_start.getTimeInMillis();
                // The end time is the start plus the duration in milliseconds, for example 90
                // minutes add 5,400,000. The wheels cap it at 1,439 minutes, so the int product
                // stays below 86,400,000 and cannot overflow.
                confirmObj.endTimeInMillis = (calendar_start.getTimeInMillis() + (60 * 1000 * Integer.parseInt(duration)));
                // The same instants, shifted by timeZoneToSec against the chosen zone's offset.
                confirmObj.timeInMillis_noTimeZone = timeZoneToSec(selectedTimeZone.value, calendar_start.getTimeInMillis());
                confirmObj.endTimeInMillis_noTimeZone = (long) timeZoneToSec(selectedTimeZone.value, (calendar_start.getTimeInMillis() + (60 * 1000 * Integer.parseInt(duration))));
                // The confirmation gets the same list object the form keeps editing, not a copy.
                confirmObj.participantsList = infoList;
                confirmObj.subject = subject;
                confirmObj.timezone = selectedTimeZone.timezone;
                confirmObj.timezone_name = selectedTimeZone.timezone_name;
                confirmObj.selectedTimeZoneDetail = selectedTimeZone;
                confirmObj.displayTime = displayDate;
                confirmObj.duration_total_mins = duration;

                // The join link is copied only on the Webex page.
                if (isWebexMeetingPage) {
                    confirmObj.joinLinkUrl = r.joinUrl;
                }

                // Passes true here, while apiCreateConferenceBridge passes false.
                FragmentHelper.startChildFragment(getActivity(), BookingConfirmationFragment.newInstance(confirmObj, true));

            }
        }), getToken(),subject, timeZone, startTime, duration, tParticipant, remark, meetingPwd);
    }

    /**
     * Same confirmation building as apiWebexMeeting, but it calls the bridge API, copies no join
     * link and passes false.
     */
    public void apiCreateConferenceBridge(final String durationDisPlay, final String startTime, final String remark, final String duration, final String subject, final String displayDate, String timeZone, String tParticipant, String meetingPwd) {
        APIService.createConferenceBridge(this, new DefaultVolleyCallback(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String errMsg) {
                CreateBookingResponse r = (CreateBookingResponse) response;
                BookingConfirmation confirmObj = new BookingConfirmation();
                confirmObj.duration = durationDisPlay;
                confirmObj.meeting_id = r.meeting_id;
                confirmObj.meeting_msg = r.meeting_msg;
                confirmObj.meeting_pw = r.meeting_pw;
                confirmObj.start_time = startTime;
                confirmObj.remark = remark;
                confirmObj.timeInMillis = calendar_start.getTimeInMillis();
                confirmObj.endTimeInMillis = (calendar_start.getTimeInMillis() + (60 * 1000 * Integer.parseInt(duration)));
                confirmObj.timeInMillis_noTimeZone = timeZoneToSec(selectedTimeZone.value, calendar_start.getTimeInMillis());
                confirmObj.endTimeInMillis_noTimeZone = (long) timeZoneToSec(selectedTimeZone.value, (calendar_start.getTimeInMillis() + (60 * 1000 * Integer.parseInt(duration))));
                confirmObj.participantsList = infoList;
                confirmObj.subject = subject;
                confirmObj.timezone = selectedTimeZone.timezone;
                confirmObj.timezone_name = selectedTimeZone.timezone_name;
                confirmObj.selectedTimeZoneDetail = selectedTimeZone;
                confirmObj.displayTime = displayDate;
                confirmObj.duration_total_mins = duration;
                FragmentHelper.startChildFragment(getActivity(), BookingConfirmationFragment.newInstance(confirmObj, false));
            }
        }), getToken(),subject, timeZone, startTime, duration, tParticipant, remark, meetingPwd);
    }

    /**
     * Shifts the given time against the target zone offset ("+hh:mm") and the
     * formatted offset of the GMT calendar.
     */
    private long timeZoneToSec(String targetTimeZoneStr, long targetTime) {

        // The GMT calendar only supplies the current instant; its zone plays no part in the
        // result.
        TimeZone tz = TimeZone.getTimeZone("GMT");//+00:00
        Calendar mCalendar = Calendar.getInstance(tz, Locale.getDefault());
        Date date = mCalendar.getTime();
        // The device offset at the current instant, written ±hh:mm as the parsing below expects
        // (also in zones at +00:00). The calendar only supplies "now".
        int deviceOffset = TimeZone.getDefault().getOffset(date.getTime());
        // Converts milliseconds to a signed hh:mm string, for example 19,800,000 gives "+05:30",
        // -18,000,000 gives "-05:00" and 0 gives "+00:00".
        String utcTzString = String.format(Locale.ROOT, "%s%02d:%02d", deviceOffset < 0 ? "-" : "+", Math.abs(deviceOffset) / 3600000, Math.abs(deviceOffset) / 60000 % 60);
        int utcTzSign = -1;
        if (utcTzString.charAt(0) == '+') {
            utcTzSign = 1;
        }
        // a positive target offset is subtracted, a negative one added
        int targetTzSign = 1;
        if (targetTimeZoneStr.charAt(0) == '+') {
            targetTzSign = -1;
        }
        // Drops the sign character and splits into hours and minutes; the target must be "±hh:mm",
        // and any other shape makes the split or parseInt throw.
        String utcOffsetStr = utcTzString.substring(1);
        String targetOffsetStr = targetTimeZoneStr.substring(1);
        String[] targetOffsetArr = targetOffsetStr.split(":");
        String[] utcOffsetArr = utcOffsetStr.split(":");
        int targetOffsetHourInMillis = Integer.parseInt(targetOffsetArr[0]) * 60 * 60 * 1000;
        int targetOffsetMinInMillis = Integer.parseInt(targetOffsetArr[1]) * 60 * 1000;
        int sumOfTargetTz = targetOffsetHourInMillis + targetOffsetMinInMillis;


        int utcOffsetHourInMillis = Integer.parseInt(utcOffsetArr[0]) * 60 * 60 * 1000;
        int utcOffsetMinInMillis = Integer.parseInt(utcOffsetArr[1]) * 60 * 1000;
        int sumOfUtcTz = utcOffsetHourInMillis + utcOffsetMinInMillis;
        // The result is targetTime minus the target offset plus the device offset. With the device
        // at +08:00, a target of "+09:00" gives one hour earlier, and "-05:00" gives 13 hours
        // later.
        long sec = targetTime + (long) targetTzSign * sumOfTargetTz + (long) sumOfUtcTz * utcTzSign;

        return sec;
    }

    private void setDurationPicker(View view) {
        duration_hour = (WheelView) view.findViewById(R.id.duration_hour);
        // The hour wheel covers 0 to 23 and starts at 1, so a fresh form defaults to one hour.
        NumericWheelAdapter hour = new NumericWheelAdapter(getContext(), 0, 23);
        hour.setItemResource(R.layout.wheel_text_item);
        hour.setItemTextResource(R.id.text);
        duration_hour.setViewAdapter(hour);
        duration_hour.setCurrentItem(1);

        duration_mins = (WheelView) view.findViewById(R.id.duration_mins);
        // The minute wheel covers 0 to 59, and "%2d" pads single digits with a space.
        NumericWheelAdapter mins = new NumericWheelAdapter(getContext(), 0, 59, "%2d");
        mins.setItemResource(R.layout.wheel_text_item);
        mins.setItemTextResource(R.id.text);
        duration_mins.setViewAdapter(mins);
        // The hour and minute listeners behave the same: once either wheel stops, the label is
        // rebuilt from both wheels.
        OnWheelScrollListener hourListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                tv_duration.setText(setDurationText(duration_hour.getCurrentItem(), duration_mins.getCurrentItem()));
            }
        };
        OnWheelScrollListener minsListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                tv_duration.setText(setDurationText(duration_hour.getCurrentItem(), duration_mins.getCurrentItem()));
            }
        };

        duration_hour.addScrollingListener(hourListener);
        duration_mins.addScrollingListener(minsListener);
        // Sets the first label before any scrolling happens, which is the one-hour text.
        tv_duration.setText(setDurationText(duration_hour.getCurrentItem(), duration_mins.getCurrentItem()));
    }

    /**
     * For example, 1 and 30 give "1 <hour> 30 <minute>", 2 and 0 give "2 <hour>", and 0 and 0 give
     * "0 <minute>", where the unit words come from string resources.
     */
    private String setDurationText(int hours, int mins) {

        String durationStr = "";
        if (hours > 0) {
            if (mins == 0) {
                durationStr = hours + " " + getString(R.string.conferencen_bridge_confirmation_duration_hour);
            } else {
                durationStr = hours + " " + getString(R.string.conferencen_bridge_confirmation_duration_hour) + " " + mins + " " + getString(R.string.conferencen_bridge_confirmation_duration_minute);
            }
        } else {
            if (mins == 0) {
                durationStr = 0 + " " + getString(R.string.conferencen_bridge_confirmation_duration_minute);
            } else {
                durationStr = mins + " " + getString(R.string.conferencen_bridge_confirmation_duration_minute);
            }
        }
        return durationStr;
    }


    @Override
    protected int getSectionForUpdateUI() {
        // Reports the help desk section to the base class.
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        // Marks this screen as a detail page for the base class.
        return true;
    }

}
