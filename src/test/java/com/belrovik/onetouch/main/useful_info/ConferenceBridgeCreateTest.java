/*
 * Drives the booking form end to end under Robolectric through the Screens helpers: sign in, open
 * screens by view id or text, then poll with waitFor until the expected fragment and visible texts
 * appear. Each test then reads what the test portal stored through bookings() and compares it with
 * what was entered, so a booking must exist before bookings().get(0) is read. startTomorrowAtTen
 * sets the start through the date dialog and then the time dialog. It returns the Calendar from
 * which the expected message and start_time strings are formatted. drag feeds raw touch events to
 * the duration wheel, and confirmed checks the confirmation screen against the stored booking.
 */
package com.belrovik.onetouch.main.useful_info;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole booking form
public class ConferenceBridgeCreateTest {

    /**
     * Amy books a conference bridge from useful information: subject, the Madrid time zone,
     * tomorrow at 10:00, 1 hour 30 minutes on the wheels, Carmen added beside herself; the
     * portal keeps the booking, the confirmation shows its meeting id and message, and Back
     * takes her through useful information to the booking as made, in the zone she chose.
     */
    @Test
    public void bookABridgeWithAColleague() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Useful Info");
        // The guest Wi-Fi name is waited for so that the useful information screen has loaded its
        // content before a row is tapped.
        Screens.drawUntil(main, () -> current(main) instanceof UsefulInfoFragment && visibleTexts(main).contains("Belrovik-Guest"));
        current(main).getView().findViewById(R.id.ll_conference).performClick();
        // The dial-in number shows that the bridge screen has loaded before its create button is
        // pressed.
        waitFor(() -> current(main) instanceof ConferenceBridgeFragment && visibleTexts(main).contains("+852 2100 0800"));
        current(main).getView().findViewById(R.id.tv_create_bridge).performClick();
        // The defaults (Amy as participant, Hong Kong zone) are checked first, so the later Madrid
        // and Carmen checks prove that the choices replaced them.
        waitFor(() -> current(main) instanceof ConferenceBridgeCreateFragment
                && visibleTexts(main).contains("Amy Chan (you)") && visibleTexts(main).contains("Hong Kong, UTC +8"));
        // The form is kept so that later waits can compare by identity: returning to this same
        // instance (after the zone and participant searches) differs from the new form built after
        // Back.
        final ConferenceBridgeCreateFragment form = (ConferenceBridgeCreateFragment) current(main);

        ((EditText) form.getView().findViewById(R.id.et_subject)).setText("Autumn range review");

        form.getView().findViewById(R.id.ll_time_zone).performClick();
        // Choosing a zone goes through a separate search fragment and then back to the same form,
        // which shows the city with its offset.
        waitFor(() -> current(main) instanceof ConferenceBridgeSearchFragment && visibleTexts(main).contains("Madrid"));
        clickText(main, "Madrid");
        waitFor(() -> current(main) == form && visibleTexts(main).contains("Madrid, UTC +1"));

        // Tomorrow is taken from the test clock's today, so the expected date strings below follow
        // the day the test runs.
        Calendar tomorrow = startTomorrowAtTen(form);

        form.getView().findViewById(R.id.ll_duration).performClick();
        // The wheel's row height is only known after layout, hence the wait; without it, the drag
        // below would be zero pixels.
        final WheelView minutes = form.getView().findViewById(R.id.duration_mins);
        waitFor(() -> minutes.isShown() && minutes.getChildAt(0).getHeight() > 0);
        // A negative dy moves the finger up and the wheel on by rows: for example, with 40 px rows
        // the finger travels 1200 px, which should land on item 30. With the hour wheel left at 1,
        // that gives 1 × 60 + 30 = 90 minutes.
        drag(minutes, -30 * minutes.getChildAt(0).getHeight());
        // Both the wheel's item and the form's duration label are awaited, so the form has taken
        // the new value before anything else is done.
        waitFor(() -> minutes.getCurrentItem() == 30 && visibleTexts(main).contains(
                "1 " + main.getString(R.string.conferencen_bridge_confirmation_duration_hour) + " 30 "
                        + main.getString(R.string.conferencen_bridge_confirmation_duration_minute)));

        form.getView().findViewById(R.id.tv_add).performClick();
        waitFor(() -> current(main) instanceof ConferenceBridgeLFSearchFragment && current(main).getView() != null);
        // The search text is typed into the SearchView's inner auto-complete field, which drives
        // the staff search.
        EditText field = ((SearchView) current(main).getView().findViewById(R.id.search_searchview)).get_AutoCompleteTextView();
        field.setText("carmen");
        final ListView found = current(main).getView().findViewById(R.id.search_listview);
        // Exactly one match is required, so tapping child 0 can only pick Carmen.
        waitFor(() -> found.getChildCount() == 1 && visibleTexts(main).contains("Carmen Ortiz"));
        found.getChildAt(0).performClick();
        // Back on the same form, Carmen appears with her country as a second participant.
        waitFor(() -> current(main) == form && visibleTexts(main).contains("Carmen Ortiz") && visibleTexts(main).contains("Spain"));

        // The password field is left empty, and its hint is read. The test expects this hinted
        // password to be the one booked and the one shown when the form is rebuilt.
        String password = ((EditText) form.getView().findViewById(R.id.et_meeting_pwd)).getHint().toString();
        form.getView().findViewById(R.id.tv_create_bridge).performClick();
        // The booking is in the portal's store before the confirmation is checked, which confirmed
        // relies on for the meeting id.
        waitFor(() -> !bookings().isEmpty());
        // The message uses the zone's own 10:00 and offset rather than Hong Kong time. It counts 2
        // participants: Amy and Carmen. Locale.ROOT keeps the digits ASCII, and %tm/%td are
        // zero-padded to two digits.
        confirmed(main, String.format(Locale.ROOT, "Your conference bridge \"Autumn range review\" is booked for"
                + " %1$tY-%1$tm-%1$td 10:00 (UTC +1), 90 minutes, with 2 participants.", tomorrow));
        main.onBackPressed();
        // Back leads to a new form instance refilled from the booking; the loading text must be
        // gone before its fields are read.
        waitFor(() -> current(main) instanceof ConferenceBridgeCreateFragment && current(main) != form
                && visibleTexts(main).contains("Carmen Ortiz") && !visibleTexts(main).contains(main.getString(R.string.loading)));
        assertEquals("Autumn range review", ((EditText) current(main).getView().findViewById(R.id.et_subject)).getText().toString());
        assertEquals(password, ((EditText) current(main).getView().findViewById(R.id.et_meeting_pwd)).getText().toString());
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains("Madrid, UTC +1"));
        // A second Back passes through the refilled form and returns to the bridge list.
        main.onBackPressed();
        waitFor(() -> current(main) instanceof ConferenceBridgeFragment);

        Map<String, Object> booking = bookings().get(0);
        assertEquals("bridge", booking.get("kind"));
        // The organiser is stored by Amy's id, not by name or e-mail.
        assertEquals("1001", booking.get("organiserId"));
        assertEquals("Autumn range review", booking.get("subject"));
        // The zone is stored as its UTC offset, not as the city chosen.
        assertEquals("+01:00", booking.get("timezone"));
        // start_time is local to the chosen zone: 10:00 Madrid stays 10:00:00 and is not
        // converted.
        assertEquals(String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td 10:00:00", tomorrow), booking.get("start_time"));
        assertEquals(90, booking.get("duration"));
        // Participants are stored as ids in form order, with the organiser first.
        assertEquals(Arrays.asList("S1001", "S1003"), booking.get("participants"));
        assertEquals(password, booking.get("password"));
    }

    /**
     * From the drawer Amy books a WebEx meeting for tomorrow at 10:00, an hour as the form offers;
     * the portal keeps it, the confirmation shows its meeting id and message, and Back brings the
     * WebEx screen with the booking as made.
     */
    @Test
    public void bookAWebexMeetingFromTheDrawer() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        // This drawer entry opens the same create form directly, without going through useful
        // information.
        Screens.fromDrawer(main, "WebEx Booking");
        waitFor(() -> current(main) instanceof ConferenceBridgeCreateFragment
                && visibleTexts(main).contains("Amy Chan (you)") && visibleTexts(main).contains("Hong Kong, UTC +8"));
        final ConferenceBridgeCreateFragment form = (ConferenceBridgeCreateFragment) current(main);
        ((EditText) form.getView().findViewById(R.id.et_subject)).setText("Buyer call");
        Calendar tomorrow = startTomorrowAtTen(form);
        // Zone, duration and participants are left as the form offers them, which the message
        // below expects as UTC +8, 60 minutes and 1 participant.
        form.getView().findViewById(R.id.tv_create_bridge).performClick();

        waitFor(() -> !bookings().isEmpty());
        confirmed(main, String.format(Locale.ROOT, "Your Webex meeting \"Buyer call\" is booked for"
                + " %1$tY-%1$tm-%1$td 10:00 (UTC +8), 60 minutes, with 1 participants.", tomorrow));
        main.onBackPressed();
        // Here Back leads to a rebuilt form, recognised by its refilled subject.
        waitFor(() -> current(main) instanceof ConferenceBridgeCreateFragment && current(main) != form
                && "Buyer call".equals(((EditText) current(main).getView().findViewById(R.id.et_subject)).getText().toString()));
        Map<String, Object> booking = bookings().get(0);
        // The kind distinguishes this WebEx booking from the bridge booked through useful
        // information.
        assertEquals("webex", booking.get("kind"));
        assertEquals("Buyer call", booking.get("subject"));
        assertEquals(String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td 10:00:00", tomorrow), booking.get("start_time"));
        assertEquals(60, booking.get("duration"));
    }

    /** Waits for the booking's confirmation: the meeting id the portal gave it and that message. */
    private static void confirmed(MainActivity main, String message) throws Exception {
        // The meeting id comes from the portal's stored booking, so the screen must show the id
        // the portal assigned.
        waitFor(() -> current(main) instanceof BookingConfirmationFragment && idle(main));
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains(bookings().get(0).get("meetingId"))
                && visibleTexts(main).contains(message));
    }

    /** Sets the form's start to tomorrow at 10:00 through its date and time pickers. */
    private static Calendar startTomorrowAtTen(ConferenceBridgeCreateFragment form) throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year ends; only the year, month and day are used
        // afterwards, not the current time of day.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        form.getView().findViewById(R.id.ll_start_time).performClick();
        // Clicking the start row opens the date dialog first. Calendar.MONTH and updateDate are
        // both zero-based, so the month passes unchanged.
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog only appears once the date is confirmed, so the latest dialog is polled
        // until it is a TimePickerDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        final TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait for dismissal lets the form apply the chosen time before the caller goes on.
        waitFor(() -> !time.isShowing());
        return tomorrow;
    }

    /** Drags the wheel by dy pixels as a finger does: down, past the touch slop, along, up. */
    private static void drag(View wheel, float dy) throws Exception {
        // Every event shares one down time, so the wheel sees a single gesture; the event times
        // step by 10 ms.
        long down = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // The first move goes 40 px up from the centre, past the slop, and the real travel of dy
        // is measured from there.
        float start = y - 40;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, start, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, start + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, start + dy, 0));
    }

    /**
     * The test portal keeps bookings as maps from field name to value, in the order they were
     * made.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> bookings() {
        return (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("conferenceBookings");
    }
}
