/*
 * Walks the tracking search from the drawer: switch the supplier choice to a factory, pick one,
 * pick a PO after narrowing the PO list by typing, search, and open one found item. Each pick
 * returns to the same TrackingFragment instance. The waits check that the next row has gained a
 * click listener before it is tapped.
 */
package com.belrovik.onetouch.main.tracking;

import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every milestone row
public class TrackingSearchTest {

    /**
     * Amy clears the PO and item before choosing a supplier, then searches shipments by factory
     * and a PO typed into the PO picker, sees the PO's two items (not the factory's other PO),
     * opens one and sees its open milestones under its template, the completed ones folded away.
     */
    @Test
    public void searchByFactoryAndPoThenOpenAShipment() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        waitFor(() -> main.getUserCode() != null);
        Screens.fromDrawer(main, "Tracking", "Tracking");
        waitFor(() -> current(main) instanceof TrackingFragment && visibleTexts(main).contains("Select Supplier"));
        final TrackingFragment tracking = (TrackingFragment) current(main);
        tracking.iv_rmvPoRef.performClick(); // clearing the PO before any supplier is chosen changes nothing
        // Clearing the item is likewise a no-op with nothing chosen; the assert checks the screen
        // neither moved nor lost its supplier prompt.
        tracking.iv_rmvItemNo.performClick();
        assertTrue(current(main) == tracking && visibleTexts(main).contains("Select Supplier"));

        clickText(main, main.getString(R.string.tracking_sw_supplier));
        waitFor(() -> visibleTexts(main).contains(main.getString(R.string.tracking_sw_nearby_factory)));
        clickText(main, main.getString(R.string.tracking_sw_factory));
        // The factory row is tapped only once it has a click listener, which appears after the
        // switch to factory.
        waitFor(() -> visibleTexts(main).contains("Select Factory") && tracking.ll_factory.hasOnClickListeners());

        clickText(main, "Select Factory");
        waitFor(() -> current(main) instanceof TrackingSearchFragment && visibleTexts(main).contains("Ningbo Textile Mill"));
        clickText(main, "Dongguan Knit Works");
        waitFor(() -> current(main) == tracking && visibleTexts(main).contains("Dongguan Knit Works")
                && tracking.ll_po.hasOnClickListeners());

        clickText(main, "Select PO");
        waitFor(() -> current(main) instanceof TrackingSearchFragment && visibleTexts(main).contains("PO-260725"));
        // Both POs are listed at first, so the filter below has something to remove.
        assertTrue(visibleTexts(main).contains("PO-260411"));
        ((EditText) current(main).getView().findViewById(R.id.searchview_edittext)).setText("0411");
        waitFor(() -> visibleTexts(main).contains("PO-260411") && !visibleTexts(main).contains("PO-260725"));
        clickText(main, "PO-260411");
        waitFor(() -> current(main) == tracking && visibleTexts(main).contains("PO-260411"));

        clickText(main, main.getString(R.string.feed_info_search));
        waitFor(() -> current(main) instanceof TrackingResultFragment && visibleTexts(main).contains("2 items found"));
        List<String> found = visibleTexts(main);
        assertTrue(found.toString(), found.contains("NW-KN-1042") && found.contains("NW-KN-1043"));
        // An item from the factory's other PO is absent, so the search used the chosen PO and not
        // just the factory.
        assertFalse(found.toString(), found.contains("NW-KN-1101"));

        clickText(main, "NW-KN-1042");
        waitFor(() -> current(main) instanceof TrackingDetailFragment && visibleTexts(main).contains("Ex-factory"));
        List<String> detail = visibleTexts(main);
        for (String shown : new String[]{"Northwind Outfitters", "PO-260411", "NW-KN-1042", "Standard Milestones",
                "Ex-factory", "10-Jan-27", "Show Completed Events"}) {
            assertTrue(shown + " in " + detail, detail.contains(shown));
        }
        // A completed milestone stays hidden while the Show Completed Events toggle is offered but
        // not pressed.
        assertFalse(detail.toString(), detail.contains("Production Start"));
    }
}
