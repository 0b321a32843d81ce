package com.belrovik.onetouch.main.useful_info;

import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row of useful information
public class UsefulInfoTest {

    /**
     * Amy opens useful information (guest Wi-Fi from the settings), the video conference rooms,
     * taps the room whose guide is a web page and sees that page open; back on useful
     * information she opens the VAT list and a company's VAT detail.
     */
    @Test
    public void videoConferenceGuideAndVatDetail() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        main.gotofragment(Constants.SECTION_HELPDESK);
        waitFor(() -> current(main) instanceof UsefulInfoFragment && visibleTexts(main).contains("Belrovik-Guest"));
        assertTrue(visibleTexts(main).contains("welcome2026"));

        current(main).getView().findViewById(R.id.ll_vidoe_conference).performClick();
        waitFor(() -> current(main) instanceof VideoConferenceFragment && visibleTexts(main).contains("VC-HK-1801"));
        List<String> texts = visibleTexts(main);
        for (String shown : new String[]{"Hong Kong 18/F Board Room", "203.0.113.18", "VC-MAD-401", "VC-SG-2001"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        clickText(main, "VC-HK-1801");
        waitFor(() -> current(main) instanceof VideoConferenceWebFragment && current(main).getView() != null);
        WebView web = current(main).getView().findViewById(R.id.otherapps_webview);
        assertEquals("https://help.belrovik.example/vc/board-room-guide.html", web.getUrl());

        main.onBackPressed();
        waitFor(() -> current(main) instanceof VideoConferenceFragment);
        main.onBackPressed();
        waitFor(() -> current(main) instanceof UsefulInfoFragment && current(main).isVisible());

        current(main).getView().findViewById(R.id.ll_vat_info).performClick();
        waitFor(() -> current(main) instanceof VatInfoFragment && visibleTexts(main).contains("Shenzhen"));
        clickText(main, "Belrovik Sourcing (Shenzhen) Co., Ltd");
        waitFor(() -> current(main) instanceof VatInfoDetailFragment && visibleTexts(main).contains("91440300MA5FL0002Y"));
        texts = visibleTexts(main);
        for (String shown : new String[]{"South China\nShenzhen", "Belrovik Sourcing (Shenzhen) Co., Ltd",
                "88 Shennan Road, Futian, Shenzhen", "+86 755 8800 0000", "4403 1188 2000 5678"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
    }
}
