package com.belrovik.onetouch.main.useful_info;

import android.Manifest;
import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.model.internal.SampleSales;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;

import portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row of useful information
public class UsefulInfoTest {

    /**
     * Amy opens useful information (guest Wi-Fi from the settings), the video conference rooms,
     * taps the room whose guide is a web page and sees that page open, then the room whose guide
     * is a PDF, which is saved as the portal serves it; back on useful information she opens the
     * VAT list and a company's VAT detail.
     */
    @Test
    public void videoConferenceGuideAndVatDetail() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.fromDrawer(main, "Useful Info");
        Screens.drawUntil(main, () -> current(main) instanceof UsefulInfoFragment && visibleTexts(main).contains("Belrovik-Guest"));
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
        clickText(main, "VC-HK-1202");
        final File guide = new File(Constants.OneTouchDownloadFolder, "room-1202.pdf");
        waitFor(() -> guide.isFile() && Screens.idle(main));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/guides/room-1202.pdf")), Files.readAllBytes(guide.toPath()));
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

    /**
     * From the drawer, Amy's useful information opens the volunteer opportunities page and the
     * staff's contact list in the browser, then the sample sales and perks of Hong Kong and all
     * countries, newest first, five at a time until "read more" brings the rest; Madrid's sale is
     * not among them.
     */
    @Test
    public void volunteerAndContactLinksAndSampleSalesPageOn() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Useful Info");
        waitFor(() -> current(main) instanceof UsefulInfoFragment && visibleTexts(main).contains("Belrovik-Guest"));
        current(main).getView().findViewById(R.id.ll_volunteer_opportunity).performClick();
        assertEquals("https://volunteer.belrovik.example/opportunities", shadowOf(main).getNextStartedActivity().getDataString());
        clickText(main, main.getString(R.string.feed_info_contact_list));
        String contacts = opened(main, "&list_view=1");
        assertTrue(contacts, contacts.contains("<td>Carmen Ortiz</td><td>Quality Manager</td><td>Madrid Office</td>")
                && contacts.contains("Office: +34 910 000 000"));

        current(main).getView().findViewById(R.id.ll_sample_sales).performClick();
        waitFor(() -> current(main) instanceof SampleSalesFragment && ((SampleSalesFragment) current(main)).list_ss.size() == 5);
        final SampleSalesFragment sales = (SampleSalesFragment) current(main);
        assertEquals(Arrays.asList("Knitwear sample sale", "Footwear sample sale", "Gym membership discount",
                "Harbour cruise tickets", "Eye check-up offer"), titles(sales));
        clickText(main, main.getString(R.string.one_family_read_more));
        waitFor(() -> sales.list_ss.size() == 7);
        assertEquals(Arrays.asList("Home textiles sample sale", "Language class discount"), titles(sales).subList(5, 7));
        assertFalse(sales.tv_read_more.isShown());
    }

    /**
     * Amy's other apps are those offered on Android; Workday, not installed, opens its store page;
     * OneFamily opens the latest news and her country's perks, Customer Portal the customers.
     */
    @Test
    public void otherAppsOfferedOnAndroid() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Other Apps");
        waitFor(() -> current(main) instanceof OtherAppsFragment && visibleTexts(main).contains("Workday"));
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("OneConference", "OneFamily", "Customer Portal")));
        assertFalse(texts.toString(), texts.contains("Expense Scanner"));
        clickText(main, "Workday");
        assertEquals("market://details?id=com.workday.workdroidapp", shadowOf(main).getNextStartedActivity().getDataString());
        clickText(main, "OneFamily");
        String family = opened(main, "");
        assertTrue(family, family.contains("Supplier of the Year award") && family.contains("Knitwear sample sale"));
        assertFalse(family, family.contains("Madrid showroom sample sale"));
        clickText(main, "Customer Portal");
        String customers = opened(main, "&target=customer_portal");
        assertTrue(customers, customers.contains("<td>X2001</td><td>Nordlys Knitwear AS</td>"));
    }

    /** The page the app opened in the browser (the data redirect with these parameters), as the portal serves it. */
    private static String opened(MainActivity main, String parameters) throws Exception {
        String url = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(url, url.matches(Pattern.quote(Constants.API_GET_DATA_REDIRECT + "?token=") + "[^&]+" + Pattern.quote(parameters)));
        try (InputStream in = new URL(url).openStream()) {
            return new String(PortalServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static List<String> titles(SampleSalesFragment sales) {
        List<String> titles = new ArrayList<>();
        for (SampleSales sale : sales.list_ss) {
            titles.add(sale.title);
        }
        return titles;
    }
}
