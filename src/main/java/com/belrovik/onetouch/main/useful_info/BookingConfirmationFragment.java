/*
 * Rebuilds a confirmed booking page from fragment arguments: newInstance packs the booking and the
 * WebEx flag, onCreateView unpacks them into fields and writes each value into its text view, and
 * onBackPressed hands the same booking and flag back to the main activity. The fields are set only
 * in onCreateView, so Back relies on the view having been created first.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.AddParticipantsResponse;
import com.belrovik.onetouch.common.model.internal.BookingConfirmation;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

/**
 * Shows a conference bridge or WebEx booking as made: the portal's message, meeting id, password
 * and (WebEx) join link, then the booking's subject, start with its zone, duration, participants
 * and remark. Back returns to the filled form through
 * MainActivity.checkLeavePageForBookingConfirmation.
 */
public class BookingConfirmationFragment extends _AbstractMainFragment {
    BookingConfirmation bookingConfirmation;
    boolean isWebexMeeting;

    /**
     * The booking goes in as a Serializable under "BookingConfirmation" and the flag under
     * "WebExMode". onCreateView reads them back by these same keys, so a key must be renamed in
     * both places.
     */
    public static Fragment newInstance(BookingConfirmation bookingConfirmation, boolean isWebexMeeting) {
        BookingConfirmationFragment fragment = new BookingConfirmationFragment();
        Bundle b = new Bundle();
        b.putSerializable("BookingConfirmation", bookingConfirmation);
        b.putBoolean("WebExMode", isWebexMeeting);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.booking_confirmation_fragment, null);
        GALogger.logScreenName(getActivity(), GALogger.SCREEN_BOOKING_CONFIRMATION);
        bookingConfirmation = (BookingConfirmation) getArguments().getSerializable("BookingConfirmation");
        isWebexMeeting = getArguments().getBoolean("WebExMode");

        ((TextView) rootView.findViewById(R.id.tv_meeting_msg)).setText(bookingConfirmation.meeting_msg);
        ((TextView) rootView.findViewById(R.id.tv_meeting_id)).setText(bookingConfirmation.meeting_id);
        ((TextView) rootView.findViewById(R.id.tv_meeting_pwd)).setText(bookingConfirmation.meeting_pw);
        // Only WebEx bookings carry a join link. For a conference bridge booking the whole link
        // row is hidden rather than shown empty.
        if (isWebexMeeting) {
            ((TextView) rootView.findViewById(R.id.tv_join_link)).setText(bookingConfirmation.joinLinkUrl);
        } else {
            rootView.findViewById(R.id.ll_join_link).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.tv_subject)).setText(bookingConfirmation.subject);
        ((TextView) rootView.findViewById(R.id.tv_start_date)).setText(bookingConfirmation.displayTime + "\n"
                + bookingConfirmation.selectedTimeZoneDetail.name + ", " + bookingConfirmation.timezone);
        ((TextView) rootView.findViewById(R.id.tv_duration)).setText(bookingConfirmation.duration);
        // Entries are joined as "name, country", one per line, with a newline only before the
        // second and later ones. Two participants give "A, X" and "B, Y" on two lines, and an
        // empty list leaves the view blank.
        StringBuilder participants = new StringBuilder();
        for (AddParticipantsResponse participant : bookingConfirmation.participantsList) {
            participants.append(participants.length() == 0 ? "" : "\n").append(participant.name).append(", ").append(participant.country);
        }
        ((TextView) rootView.findViewById(R.id.tv_participants)).setText(participants);
        // the remark is shown as the form shows a restored one
        String remark = EmojiMapUtil.replaceCheatSheetEmojis(OneTouchHelper.decodeUTF8String(bookingConfirmation.remark));
        ((TextView) rootView.findViewById(R.id.tv_remarks)).setText(remark);
        return rootView;
    }

    /**
     * A WebEx booking returns to SECTION_ConferenceBridgeCreate_EVENT and any other booking to
     * SECTION_HELPDESK. False is passed as the second argument, and the booking and flag are
     * passed back as they came in.
     */
    @Override
    protected boolean onBackPressed() {
        // back to the filled form, by the section and mode the create handlers open it with
        ((MainActivity) getActivity()).checkLeavePageForBookingConfirmation(isWebexMeeting
                ? Constants.SECTION_ConferenceBridgeCreate_EVENT : Constants.SECTION_HELPDESK, false, bookingConfirmation, isWebexMeeting);
        return true;
    }

    /**
     * The section stays SECTION_HELPDESK for both kinds of booking, even though Back picks its
     * section by the WebEx flag.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
