package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.EventListFragment;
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

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show both scanned items
public class QRScannerEventTest {

    /**
     * Amy points the event scanner at a PO's final-inspection label: the camera's preview frame is
     * decoded, the scan records the milestone for the PO's two items, and the event list shows them
     * as updated; the store holds today as their actual date.
     */
    @Test
    public void scanningALabelRecordsItsMilestone() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        waitFor(() -> main.getUserCode() != null);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.gotofragment(Constants.SECTION_QRSCANNER_EVENT);
        waitFor(() -> current(main) instanceof QRCodeScanFragment && current(main).isResumed());
        final QRCodeScanFragment scanner = (QRCodeScanFragment) current(main);

        // The preview surface comes up, as the system reports it, and the camera starts.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(scanner.sv_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(scanner.camera).isPreviewing());

        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        shadowOf(scanner.camera).invokePreviewCallback(frame("OTS:FRI:PO-260411", size.width, size.height));
        waitFor(() -> current(main) instanceof EventListFragment && visibleTexts(main).contains("Final Inspection"));

        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("You have successfully updated 2 events"));
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        for (String article : new String[]{"NW-KN-1042", "NW-KN-1043"}) {
            String row = "PO: PO-260411\nItem: " + article + "\nCustomer: Northwind Outfitters\nFactory: Dongguan Knit Works\nActual Date: " + today;
            assertTrue(row + " in " + texts, texts.contains(row));
        }
        assertEquals(today, event("SI1001", "FRI").get("actual_date"));
        assertEquals(today, event("SI1002", "FRI").get("actual_date"));
        assertEquals("", event("SI1005", "FRI").get("actual_date"));
    }

    /** An NV21 preview frame of the camera's size showing the QR code of the text, black on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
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
