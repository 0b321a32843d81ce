/*
 * Exercises the staff search screen. In the first test a typed name fills the result list, the
 * count and the office breakdown, and a result opens a profile whose office time must match the
 * clock in that office's time zone. The second test checks that a typed type query opens the
 * advanced search on the tab it names.
 */
package com.belrovik.onetouch.main.search;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.rowShowing;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the profile's organisation rows
public class SearchFragmentTest {

    /**
     * Ben types part of a name, gets the staff whose names hold it with their count by office, and
     * opens Daniel's profile.
     */
    @Test
    public void typedNameFindsColleaguesAndOpensProfile() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Search");
        waitFor(() -> current(main) instanceof SearchFragment && current(main).getView() != null);
        final Fragment search = current(main);

        EditText field = ((SearchView) search.getView().findViewById(R.id.search_searchview)).get_AutoCompleteTextView();
        // The text is set and then appended, reaching "an" in two edits as typing would; the
        // results below are for "an".
        field.setText("a");
        field.append("n");
        final ListView list = search.getView().findViewById(R.id.search_listview);
        // Two list children means both matches are drawn; also waiting for a name ensures the rows
        // have their text bound.
        waitFor(() -> list.getChildCount() == 2 && Screens.visibleTexts(main).contains("Daniel Tan"));

        List<String> texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"Amy Chan", "Regional Director", "Daniel Tan", "Logistics Officer", "Belrovik Trading Ltd"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Two staff names lacking "an" must be absent, which shows the filter is applied.
        assertFalse("names without \"an\" in " + texts, texts.contains("Carmen Ortiz") || texts.contains("Ben Lau"));
        assertEquals("2", ((TextView) search.getView().findViewById(R.id.search_numberofpeople)).getText().toString());

        search.getView().findViewById(R.id.iv_info).performClick();
        waitFor(() -> Screens.visibleTexts(main).contains("Results by office"));
        texts = Screens.visibleTexts(main);
        // The breakdown sits at the end of the visible texts, so its last seven entries are
        // compared in order: the heading, two office-and-count pairs and the total, 1 + 1 = 2.
        assertEquals(Arrays.asList("Results by office", "Hong Kong Head Office", "1", "Singapore Office", "1", "Total", "2"),
                texts.subList(texts.size() - 7, texts.size()));
        Screens.clickText(main, "Results by office");

        // The expected time is sampled before and after opening the profile, so a minute boundary
        // crossed during the wait still matches one of the two.
        String before = singaporeTime();
        rowShowing(list, R.id.contact_item_name, "Daniel Tan").performClick();
        waitFor(() -> current(main) instanceof ProfileFragment && Screens.visibleTexts(main).contains("Daniel Tan")
                && !((TextView) current(main).getView().findViewById(R.id.tv_office_time)).getText().toString().isEmpty());
        String after = singaporeTime();

        texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"Daniel Tan", "Logistics Officer", "Singapore Office", "Ben Lau", "Amy Chan"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        String time = ((TextView) current(main).getView().findViewById(R.id.tv_office_time)).getText().toString();
        assertTrue("Daniel's local time " + time, Arrays.asList(before, after).contains(time));
    }

    /**
     * Ben has searched "type:advance,type:Org_Unit" and opens the advanced search from it: the
     * later type, in any letter case, picks the org unit tab.
     */
    @Test
    public void typedTabTypeInAnyCaseOpensThatTab() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Search");
        waitFor(() -> current(main) instanceof SearchFragment && current(main).getView() != null);
        ((SearchView) current(main).getView().findViewById(R.id.search_searchview)).get_AutoCompleteTextView().setText("type:advance,type:Org_Unit");
        current(main).getView().findViewById(R.id.tv_search_btn).performClick();
        waitFor(() -> current(main) instanceof SearchAdvancedFragment && current(main).getView() != null);

        View screen = current(main).getView();
        // The title and the visible org-unit layout show that the later type chose the tab despite
        // its mixed case.
        assertEquals("Org. Unit Search", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(screen.findViewById(R.id.linearlayout_org_unit_search).isShown());
    }

    /**
     * Formats the current Singapore clock time as 12-hour text, lowercased; for example, 9:05 in
     * the evening gives 09:05 pm.
     */
    private static String singaporeTime() {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        return format.format(new Date()).toLowerCase(Locale.ENGLISH);
    }
}
