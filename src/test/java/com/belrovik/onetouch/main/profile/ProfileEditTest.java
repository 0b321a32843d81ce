/*
 * Exercises the profile section end to end under Robolectric. Each test signs in a fixture user,
 * opens a profile, drives editor fragments with clicks and typed text, and then checks both the
 * screen and the test portal's in-memory store, meaning its staff records and stored files.
 * Intents the app starts are captured by the shadow activity instead of launched, so tests take
 * them in start order with getNextStartedActivity. The private helpers find views by id and text
 * among the shown views, open the profile or its options, make the package manager resolve an
 * intent to a fake app, and look up staff records by user id.
 */
package com.belrovik.onetouch.main.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.DateSpinner;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.profile_detail.EditAboutMeFragment;
import com.belrovik.onetouch.main.profile.profile_detail.ProfileDetailListview;
import com.belrovik.onetouch.main.profile.profile_detail.volunteer_work.EditVolunteerAddFragment;
import com.belrovik.onetouch.main.profile.profile_detail.volunteer_work.EditVolunteerFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFloorFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditStatusFragment;
import com.belrovik.onetouch.main.profile.profile_upper.UploadPhotoFragment;
import com.belrovik.onetouch.main.profile.profile_upper.UserOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share.QRCodeShowFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.snap_review.SnapReviewCommentFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.snap_review.SnapReviewFragment;
import com.belrovik.onetouch.main.profile.voice_mail.VoiceMailFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import portal.PortalServer;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lays out more of the profile's rows at once, which lets the text-based lookups
 * find them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileEditTest {

    /**
     * Ben edits his "about" text, his status (his profile shows it as soon as the editor closes) and
     * adds a volunteer entry; his profile, read again from the portal, shows all three, and his
     * staff record holds them.
     */
    @Test
    public void editsShowOnTheProfileAfterItIsReadAgain() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // This opens the profile's second tab, the one holding the About, Volunteer Work and other
        // detail groups.
        openProfileTab(main);

        edit(main, "About");
        // Waiting for the stored about text means the editor has finished loading before its field
        // is replaced.
        waitFor(() -> current(main) instanceof EditAboutMeFragment && visibleTexts(main).contains("Looks after knitwear orders."));
        ((EditText) main.findViewById(R.id.et_interest)).setText("Knitwear orders & sampling for European buyers.");
        main.findViewById(R.id.btn_next).performClick();
        waitFor(() -> current(main) instanceof ProfileFragment);

        main.findViewById(R.id.iv_edit_status).performClick();
        waitFor(() -> current(main) instanceof EditStatusFragment);
        ((EditText) main.findViewById(R.id.editstatus_status)).setText("At the Madrid fair this week");
        main.findViewById(R.id.editstatus_save).performClick();
        waitFor(() -> current(main) instanceof ProfileFragment);
        // This is checked without reopening the profile, because the status must show as soon as
        // the editor closes.
        assertTrue(visibleTexts(main).contains("At the Madrid fair this week"));

        edit(main, "Volunteer Work");
        waitFor(() -> current(main) instanceof EditVolunteerFragment);
        main.findViewById(R.id.btn_add).performClick();
        waitFor(() -> current(main) instanceof EditVolunteerAddFragment && visibleTexts(main).contains("Company sponsored"));
        ((DateSpinner) main.findViewById(R.id.spin_date)).setCalendar(2026, 11, 5);
        main.findViewById(R.id.tv_time).performClick();
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) hours.findViewById(R.id.numberPicker)).setValue(3);
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> visibleTexts(main).contains("2 Hours"));
        ((EditText) main.findViewById(R.id.et_remarks)).setText("Charity run marshal");
        main.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> current(main) instanceof EditVolunteerFragment && visibleTexts(main).contains("5 Dec 2026, Saturday"));
        main.onBackPressed();
        // The new entry sits near the end of the detail list, so the list is scrolled to its last
        // row before the screen is read.
        waitFor(() -> current(main) instanceof ProfileFragment && scrolledToEnd(main).contains("5 Dec 2026, Saturday"));

        // The section opened again shows the profile as the portal last returned it.
        openProfileTab(main);
        waitFor(() -> visibleTexts(main).contains("Knitwear orders & sampling for European buyers."));
        assertTrue(visibleTexts(main).contains("At the Madrid fair this week"));
        waitFor(() -> scrolledToEnd(main).contains("5 Dec 2026, Saturday"));

        // The staff record is keyed by userId "1002". The about text, the status and the volunteer
        // entries live in its nested profile, userDetail and volunteerWork maps.
        Map<String, Object> ben = staff("1002");
        assertEquals("Knitwear orders & sampling for European buyers.", ((Map<String, Object>) ben.get("profile")).get("aboutMe"));
        assertEquals("At the Madrid fair this week", ((Map<String, Object>) ben.get("userDetail")).get("personalStatus"));
        List<Map<String, Object>> sponsored = (List<Map<String, Object>>) ((Map<String, Object>) ben.get("volunteerWork")).get("lf_sponsor");
        // Exactly one sponsored entry means the add created a single record.
        assertEquals(1, sponsored.size());
        assertEquals("2026-12-05", sponsored.get(0).get("date"));
        assertEquals("2", sponsored.get(0).get("hour"));
        assertEquals("Charity run marshal", sponsored.get(0).get("remark"));
    }

    /**
     * Ben moves to the Singapore office's 21st floor: his profile shows the new office as soon as
     * the editor closes, and his staff record holds it.
     */
    @Test
    public void movingOfficeShowsOnMyProfileAtOnce() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // Location permissions are granted beforehand, so the office editors open without a
        // permission prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMyProfile(main);
        // Tapping the current office name on the profile opens the office editor.
        clickText(main, "Hong Kong Head Office");
        // The wait also requires a click listener on Next, because pressing it before the listener
        // is attached would do nothing.
        waitFor(() -> current(main) instanceof EditOfficeFragment && visibleTexts(main).contains("1 Marina Boulevard, Singapore")
                && current(main).getView().findViewById(R.id.btn_next).hasOnClickListeners());
        clickText(main, "1 Marina Boulevard, Singapore");
        current(main).getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> current(main) instanceof EditOfficeFloorFragment && visibleTexts(main).contains("21"));
        clickText(main, "21");
        current(main).getView().findViewById(R.id.btn_next).performClick();

        // idle(main) holds the test until pending work has run, so the profile shows the saved
        // office.
        waitFor(() -> current(main) instanceof ProfileFragment && idle(main));
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains("Singapore Office"));
        // The record stores the office id and the floor as strings, for example "SG1" and "21".
        assertEquals("SG1", staff("1002").get("office_id"));
        assertEquals("21", staff("1002").get("floor"));
    }

    /**
     * Ben taps his contact strip's cell (it shows its icon), then its Email and Office rows, then
     * the quick contact of his manager on the organisation tab and her mobile: each starts the
     * mail app or the dialler with what the row shows.
     */
    @Test
    public void contactRowsStartMailAndDialler() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        openMyProfile(main);
        final RecyclerView strip = (RecyclerView) main.findViewById(R.id.rv_contact);
        // There must be exactly one cell, and its top compound drawable (index 1) must be loaded,
        // before the cell is tapped.
        waitFor(() -> strip.getChildCount() == 1 && cell(strip).getCompoundDrawables()[1] != null);
        cell(strip).performClick();
        waitFor(() -> visibleTexts(main).contains("+852 2100 0000"));

        clickText(main, "ben.lau@belrovik.example");
        // The mail intent arrives wrapped, and the inner intent is read from EXTRA_INTENT of the
        // activity that was started.
        Uri mail = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto:ben.lau@belrovik.example", mail.getScheme() + ":" + mail.getSchemeSpecificPart());
        clickText(main, "+852 2100 0000");
        // The number shown with spaces, "+852 2100 0000", must be dialled without them, as
        // "+85221000000".
        assertDials(main, "+85221000000");
        // The latest dialog is closed so it does not cover the rows tapped next.
        ShadowDialog.getLatestDialog().dismiss();

        // This taps the quick-contact icon in the same row as the manager's name on the
        // organisation tab.
        beside(main, R.id.contact_item_name, "Amy Chan", R.id.iv_contact).performClick();
        waitFor(() -> visibleTexts(main).contains("+85291001001"));
        clickText(main, "+85291001001");
        assertDials(main, "+85291001001");
    }

    /**
     * Amy opens Ben's profile from her team and taps his office: it shows his floor, not the
     * building's others; tapping the address on a phone without Play services says the app needs
     * them.
     */
    @Test
    public void colleaguesOfficeShowsTheirFloor() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMyProfile(main);
        // The user's own profile fragment is kept, so the wait below can tell a newly opened
        // colleague profile apart from it.
        final Fragment mine = current(main);
        // A tap on a row reaches the list's own click listener (ProfileFragment's touch handler).
        ProfileDetailListview team = (ProfileDetailListview) main.findViewById(R.id.lv_detail);
        // The list's item listener is called directly with the row's position, as a tap on that
        // row would deliver it.
        team.getonItemClickListener().OnSuccess(team.getPositionForView(beside(main, R.id.contact_item_name, "Ben Lau", R.id.iv_contact)));
        waitFor(() -> current(main) instanceof ProfileFragment && current(main) != mine && idle(main));
        clickText(main, "Hong Kong Head Office");
        waitFor(() -> current(main) instanceof UserOfficeFragment);

        // The office name and the colleague's floor address are shown together in a single text
        // view, split by a newline.
        assertEquals("Hong Kong Head Office\n12/F, Harbour Centre, 25 Harbour Road, Wan Chai, Hong Kong",
                ((TextView) current(main).getView().findViewById(R.id.tv_name)).getText().toString());
        current(main).getView().findViewById(R.id.layout_office_detail).performClick();
        // The message is checked with no wait, so it must be on screen as soon as the click
        // returns.
        assertTrue(visibleTexts(main).toString(),
                visibleTexts(main).contains("OneTouch won't run without Google Play services, which are not supported by your device."));
    }

    /**
     * Ben taps his photo, opens its options, uploads a new one from the camera and confirms: the
     * portal stores the photo the camera wrote, under his new avatar.
     */
    @Test
    public void newPhotoFromTheCameraIsUploaded() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fake camera app is registered so the app's camera choice resolves to an activity.
        handledBy(main, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        openMyProfile(main);
        main.findViewById(R.id.profile_image).performClick();
        waitFor(() -> current(main) instanceof UploadPhotoFragment && idle(main) && current(main).getView().findViewById(R.id.media_photo_gallery_done).isShown());
        current(main).getView().findViewById(R.id.media_photo_gallery_done).performClick();
        waitFor(() -> visibleTexts(main).contains("Upload Profile Photo"));
        clickText(main, "Upload Profile Photo");
        clickText(main, main.getString(R.string.myprofile_choose_camera));
        // The camera intent is started asynchronously, so the test peeks until one is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent camera = shadowOf(main).getNextStartedActivity();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A small 32x24 JPEG at quality 90 stands in for the picture the camera would write.
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        // The camera writes the file that the shared address names.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written into Constants.OneTouchFolder under the last path segment of
        // EXTRA_OUTPUT, where the app expects the camera to have put it.
        Files.write(new File(Constants.OneTouchFolder, output.getLastPathSegment()).toPath(), photo.toByteArray());
        // The result carries no data, because the picture is delivered through the file rather
        // than the intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        clickText(main, main.getString(R.string.ok));
        waitFor(() -> visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));

        // The new avatar id gets a "-1" suffix, and the portal must hold exactly the JPEG bytes,
        // stored under the .png name.
        assertEquals("AV1002-1", ((Map<String, Object>) staff("1002").get("userDetail")).get("avatarId"));
        assertArrayEquals(photo.toByteArray(), TestOneTouchApplication.portal.files.get("AV1002-1.png"));
    }

    /**
     * Ben opens his photo and leaves it within the second before it starts sensing turns, and
     * before the photo arrives: no sensing starts once he is back on his profile, and the photo
     * arriving then changes nothing.
     */
    @Test
    public void photoLeftAtOnceStartsNoTurnSensing() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the photo screen has a sensor to register with; without
        // one, an empty listener list would prove nothing.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        openMyProfile(main);
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the photo download is held back until the
        // user has left the screen.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        main.findViewById(R.id.profile_image).performClick();
        waitFor(() -> current(main) instanceof UploadPhotoFragment && current(main).isResumed());
        // No listener is registered yet right after resume, because sensing starts only after a
        // delay.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        main.onBackPressed();
        // The override is cleared before leaving, so later tasks are not captured.
        ShadowPausedAsyncTask.overrideExecutor(null);
        waitFor(() -> current(main) instanceof ProfileFragment);
        // At least one download must have been queued while the photo screen was open.
        assertFalse(downloads.isEmpty());
        for (Runnable download : downloads) {
            download.run();
        }
        // Advancing the main looper two seconds passes the one-second delay, so any sensing start
        // that had been scheduled would have run by now.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * Ben shares his vCard from his options (the file the receiving app reads carries his name and
     * work e-mail) and shows his QR code, whose card carries his e-mail too.
     */
    @Test
    public void myCardSharesAsAFileAndAQrCode() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ACTION_SEND with any type resolves to a fake mail app, so the share has a target to
        // start.
        handledBy(main, new Intent(Intent.ACTION_SEND).setType("*/*"), "mail");
        openMyProfile(main);
        option(main, "vCard");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The shared card is read through the content resolver from EXTRA_STREAM, the same way a
        // receiving app would read it.
        Uri card = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        String vCard = new String(PortalServer.readAll(main.getContentResolver().openInputStream(card)), "UTF-8");
        // The surrounding newlines make each check match a whole vCard line.
        assertTrue(vCard, vCard.contains("\nFN:Ben Lau\n") && vCard.contains("\nEMAIL;TYPE=work:ben.lau@belrovik.example\n"));

        option(main, "QR Code");
        waitFor(() -> current(main) instanceof QRCodeShowFragment
                && ((ImageView) current(main).getView().findViewById(R.id.qrcode_show_qrcode)).getDrawable() != null);
        // The QR bitmap is decoded with ZXing: its ARGB pixels feed a luminance source, which is
        // binarised and then read as a QR code.
        Bitmap code = ((BitmapDrawable) ((ImageView) current(main).getView().findViewById(R.id.qrcode_show_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The card inside the QR code uses a plain EMAIL line, with no TYPE parameter, unlike the
        // shared file.
        assertTrue(text, text.contains("\nEMAIL:ben.lau@belrovik.example\n"));
    }

    /**
     * Amy's options offer her snap review, which lists her own goals and where she writes her
     * comment, which reads as typed when she opens it again, and her voice mail, which lists her
     * messages.
     */
    @Test
    public void snapReviewAndVoiceMailOpenFromMyOptions() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        openMyProfile(main);
        option(main, "Snap Review");
        waitFor(() -> current(main) instanceof SnapReviewFragment && visibleTexts(main).contains("Asia sourcing margin"));
        // Goals that belong to someone else must not be listed.
        assertFalse(visibleTexts(main).contains("Sample cost"));
        current(main).getView().findViewById(R.id.tv_comment).performClick();
        waitFor(() -> current(main) instanceof SnapReviewCommentFragment);
        final String comment = "Madrid fair: margin +1.2pt (target +1.0) & 3 new accounts";
        ((EditText) current(main).getView().findViewById(R.id.et_comment)).setText(comment);
        current(main).getView().findViewById(R.id.tv_next).performClick();
        // The comment counts as saved once the work is idle and the Next button is no longer
        // shown.
        waitFor(() -> idle(main) && !current(main).getView().findViewById(R.id.tv_next).isShown());
        main.onBackPressed();
        waitFor(() -> current(main) instanceof SnapReviewFragment && idle(main));
        current(main).getView().findViewById(R.id.tv_comment).performClick();
        waitFor(() -> current(main) instanceof SnapReviewCommentFragment);
        assertEquals(comment, ((EditText) current(main).getView().findViewById(R.id.et_comment)).getText().toString());

        // Two back presses leave the comment screen and then the review, returning to the profile.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> current(main) instanceof ProfileFragment);
        option(main, "Voice Mail");
        waitFor(() -> current(main) instanceof VoiceMailFragment && visibleTexts(main).contains("DHL Express"));
        assertTrue(visibleTexts(main).contains("Ben Lau") && visibleTexts(main).contains("Carmen Ortiz"));
    }

    /** Picks the option with that label from my profile's options. */
    private static void option(MainActivity main, String label) throws Exception {
        // The summary view opens the options list, and the wait makes sure the label is there
        // before it is clicked.
        main.findViewById(R.id.view_summary).performClick();
        waitFor(() -> visibleTexts(main).contains(label));
        clickText(main, label);
    }

    /** Taps Profile in the bottom menu and waits for my profile. */
    private static void openMyProfile(MainActivity main) throws Exception {
        clickText(main, "Profile");
        // The shown tab layout is the sign that the profile's own layout is in place, not only
        // that the fragment is current.
        waitFor(() -> current(main) instanceof ProfileFragment && idle(main) && main.findViewById(R.id.tab_layout).isShown());
    }

    /** The cell of the contact strip's first section. */
    private static TextView cell(RecyclerView strip) {
        // This reads the first child of the strip, which the caller has already checked is its
        // only cell.
        return (TextView) strip.getChildAt(0).findViewById(R.id.tv_function);
    }

    /**
     * Each call takes the next started activity, so it must come right after the tap that dials,
     * once per dial. The number is the data URI's scheme-specific part, for example
     * "+85221000000".
     */
    private static void assertDials(MainActivity main, String number) {
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getData().getSchemeSpecificPart());
    }

    /** Installs an app whose activity takes that intent, as a phone has a camera or mail app. */
    private static void handledBy(MainActivity main, Intent intent, String app) {
        // For app "camera", this registers package com.example.camera with activity
        // com.example.camera.Main as the handler for that intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + app;
        info.activityInfo.name = "com.example." + app + ".Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void openProfileTab(MainActivity main) throws Exception {
        Screens.fromDrawer(main, "Profile");
        // The tab layout can be missing while the fragment is still being built, so it is
        // null-checked before isShown is called.
        Screens.drawUntil(main, () -> current(main) instanceof ProfileFragment && main.findViewById(R.id.tab_layout) != null
                && main.findViewById(R.id.tab_layout).isShown());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Tab index 1 is the detail tab that holds the About group.
        tabs.getTabAt(1).select();
        waitFor(() -> visibleTexts(main).contains("About"));
    }

    /** Scrolls the profile's list to its end, as a finger would, and reads the screen. */
    private static List<String> scrolledToEnd(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_detail);
        // On a list with N rows this selects row N-1, its last row.
        list.setSelection(list.getCount() - 1);
        return visibleTexts(main);
    }

    /** Presses the Edit of the profile group with this title. */
    private static void edit(MainActivity main, String title) throws Exception {
        // Edit is located through the group title it sits beside, since several groups have their
        // own Edit.
        beside(main, R.id.tv_title, title, R.id.tv_edit).performClick();
    }

    /** The view with id {@code other} in the nearest group around the shown view with that id and text. */
    private static View beside(MainActivity main, int id, String text, int other) throws Exception {
        // The lookup waits until the view is shown, then repeats the search to get the view
        // itself.
        waitFor(() -> shown(main.getWindow().getDecorView(), id, text) != null);
        View view = shown(main.getWindow().getDecorView(), id, text);
        // findViewById also searches the view's descendants, so the first ancestor that contains
        // the other id is the nearest enclosing group.
        while (view.findViewById(other) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(other);
    }

    /**
     * The search is depth-first and skips any subtree that is not shown, so a hidden view carrying
     * the same id and text is never returned. The view matching the id is cast to TextView before
     * its text is compared.
     */
    private static View shown(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * This is a linear search by userId. When no record matches, it throws AssertionError, so the
     * test fails with the id in its message.
     */
    private static Map<String, Object> staff(String userId) {
        for (Map<String, Object> staff : (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("staff")) {
            if (userId.equals(staff.get("userId"))) {
                return staff;
            }
        }
        throw new AssertionError("no staff " + userId);
    }
}
