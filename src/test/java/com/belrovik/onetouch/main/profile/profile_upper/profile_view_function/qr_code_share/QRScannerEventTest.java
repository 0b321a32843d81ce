/*
 * Runs the QR event scanner end to end against the test portal. scan() opens the scanner, starts
 * its camera preview by hand and feeds it one synthetic frame built by frame(). The tests then
 * check both the event list on screen and the portal's in-memory store, read through event().
 * Because the store is the static TestOneTouchApplication.portal, the assertions read the same
 * data the app wrote.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share;

import android.Manifest;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.EventEditFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.EventListFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.FreeTextFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.SearchResultFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.SearchStylesFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.drawUntil;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show both scanned items
public class QRScannerEventTest {

    /**
     * Amy opens the event scanner from her drawer and points it at a PO's final-inspection label:
     * the camera's preview frame is decoded, the scan records the milestone for the PO's two items,
     * and the event list shows them as updated; the store holds today as their actual date.
     */
    @Test
    public void scanningALabelRecordsItsMilestone() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        scan(main, "OTS:FRI:PO-260411");
        waitFor(() -> current(main) instanceof EventListFragment && visibleTexts(main).contains("Final Inspection"));

        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("You have successfully updated 2 events"));
        for (String article : new String[]{"NW-KN-1042", "NW-KN-1043"}) {
            // Each row is one text, its fields joined by newlines and ending in today's date, so
            // the check matches the whole rendered row; a changed field order or label breaks it.
            String row = "PO: PO-260411\nItem: " + article + "\nCustomer: Northwind Outfitters\nFactory: Dongguan Knit Works\nActual Date: " + today();
            assertTrue(row + " in " + texts, texts.contains(row));
        }
        assertEquals(today(), event("SI1001", "FRI").get("actual_date"));
        assertEquals(today(), event("SI1002", "FRI").get("actual_date"));
        // Another item's event with the same code stays empty, so the scan did not update every
        // such event in the store.
        assertEquals("", event("SI1005", "FRI").get("actual_date"));
    }

    /**
     * Amy scans one item's label and edits that event's remark, then bulk-updates the others: she
     * types a style number, clears it again ("All") and searches, picks every item still waiting
     * and updates them. The list shows their results, and the store holds today for each.
     */
    @Test
    public void bulkUpdateAfterEditingTheScannedEvent() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        scan(main, "OTS:FRI:SI1005");
        waitFor(() -> current(main) instanceof EventListFragment && visibleTexts(main).contains("You have successfully updated the event"));
        // The list fragment is kept so later waits can check, by identity, that the edit and the
        // bulk update come back to this same instance rather than a new one.
        final Fragment list = current(main);
        list.getView().findViewById(R.id.tv_edit).performClick();
        waitFor(() -> current(main) instanceof EventEditFragment && visibleTexts(main).contains("Inspection Remark"));
        clickText(main, "Inspection Remark");
        ((EditText) current(main).getView().findViewById(R.id.et_free_text_context)).setText("Carton marks checked");
        current(main).getView().findViewById(R.id.tv_save_free_text).performClick();
        current(main).getView().findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main) == list && idle(main));

        clickText(main, main.getString(R.string.profile_bulk_update));
        waitFor(() -> current(main) instanceof SearchStylesFragment && visibleTexts(main).contains("Style No."));
        // The style field is filled and then emptied. The first pass checks that the typed value
        // shows; the second checks that an empty entry falls back to the All label, so the search
        // runs unfiltered.
        for (String typed : new String[]{"NW-KN-1042", ""}) {
            clickText(main, "Style No.");
            waitFor(() -> current(main) instanceof FreeTextFragment);
            ((EditText) current(main).getView().findViewById(R.id.et_free_text_context)).setText(typed);
            current(main).getView().findViewById(R.id.tv_save).performClick();
            waitFor(() -> current(main) instanceof SearchStylesFragment && visibleTexts(main).contains(typed.isEmpty() ? "All" : typed));
        }
        current(main).getView().findViewById(R.id.search_btn).performClick();
        waitFor(() -> current(main) instanceof SearchResultFragment && idle(main));
        current(main).getView().findViewById(R.id.tv_select_all).performClick();
        current(main).getView().findViewById(R.id.tv_update).performClick();

        // Four events, not five: the scanned item was already updated, so select-all picks only
        // the four still waiting. The store check below covers all five.
        waitFor(() -> current(main) == list && visibleTexts(main).contains("You have successfully updated 4 events"));
        String row = "PO: PO-260411\nItem: NW-KN-1042\nCustomer: Northwind Outfitters\nFactory: Dongguan Knit Works\nActual Date: " + today();
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains(row));
        for (String item : new String[]{"SI1001", "SI1002", "SI1003", "SI1004", "SI1005"}) {
            assertEquals(item, today(), event(item, "FRI").get("actual_date"));
        }
        // The remark lands in the item's additional_fields list, and the first entry's value holds
        // the text typed in the editor.
        List<Map<String, Object>> remark = (List<Map<String, Object>>) Screens.stored("otsShipments", "shipment_item_id", "SI1005").get("additional_fields");
        assertEquals("Carton marks checked", remark.get(0).get("value"));
    }

    /** Opens the event scanner from the drawer and points the camera at the label with that text. */
    private static void scan(MainActivity main, String label) throws Exception {
        waitFor(() -> main.getUserCode() != null);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.fromDrawer(main, "Tracking", "QR Code Scanning");
        drawUntil(main, () -> current(main) instanceof QRCodeScanFragment && current(main).isResumed());
        final QRCodeScanFragment scanner = (QRCodeScanFragment) current(main);

        // The preview surface comes up, as the system reports it, and the camera starts.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(scanner.sv_preview)).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface on its own, so surfaceCreated is
        // called on every registered callback; this is what makes the scanner start its camera
        // preview, asserted next.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(scanner.camera).isPreviewing());
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        shadowOf(scanner.camera).invokePreviewCallback(frame(label, size.width, size.height));
    }

    private static String today() {
        // The English locale keeps the month abbreviation independent of the default locale. For
        // example, the fifth of March renders as 05-Mar followed by the four-digit year.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }

    /** An NV21 preview frame of the camera's size showing the QR code of the text, black on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side, which leaves a blank border; for a
        // 640x480 preview, side is 480*3/4 = 360.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full luma plane followed by interleaved chroma at half size, so the array
        // holds width*height*3/2 bytes: for 640x480 that is 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma is filled with 235, white in video-range luma, and chroma with 128, which carries
        // no colour, so the picture starts plain white.
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The code is centred: with the example sizes, left is (640-360)/2 = 140 and top is
        // (480-360)/2 = 60.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma bytes change, at row top+y times the width plus column left+x; 16
                    // is video-range black, and chroma stays neutral.
                    frame[(top + y) * width + left + x] = (byte) 16;
                }
            }
        }
        return frame;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> event(String item, String code) {
        for (Map<String, Object> shipment : (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("otsShipments")) {
            if (item.equals(shipment.get("shipment_item_id"))) {
                for (Map<String, Object> event : (List<Map<String, Object>>) shipment.get("events")) {
                    if (code.equals(event.get("event_code"))) {
                        return event;
                    }
                }
            }
        }
        throw new AssertionError("no " + code + " event of " + item);
    }
}
