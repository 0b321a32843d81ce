/*
 * Walks the global offices screens as a signed-in user. It covers the country list with staff
 * counts and a search, a country's map screen with its office list and marker, and the selected
 * office's detail with its directions intent. A Robolectric shadow reports Google Play services as
 * available, and location permissions are granted before the screens open. Fragment fields such as
 * searchView, mGoogleMap, officeMarkerMap and mapInfoLayout are read directly to check state.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.rowShowing;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = GlobalOfficesTest.PlayServicesPresent.class)
public class GlobalOfficesTest {

    /** A device with Google Play services, which the map screens ask for before they open. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Robolectric runs this in place of the real method, so any caller gets
         * ConnectionResult.SUCCESS whatever the context.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The offices by country, with each country's headcount; a search keeps Spain only, Spain
     * opens to its office, which the map marks, and the office opens to its detail on the map,
     * whose directions open Maps at the office.
     */
    @Test
    public void countriesOpenToAnOfficeOnTheMap() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // Both location permissions are granted up front, so a permission check on the map screens
        // finds them held.
        shadowOf(main.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Screens.fromDrawer(main, "Offices");
        waitFor(() -> current(main) instanceof GlobalOfficesCountryFragment && Screens.visibleTexts(main).contains("Spain"));
        final Fragment countries = current(main);
        ListView countryList = countries.getView().findViewById(R.id.globaloffices_country_listview);
        List<String> texts = Screens.visibleTexts(main);
        // The header total and each country row's count are read as text. Hong Kong's count is
        // read from tv_country_staff_no, while Spain's is read from
        // globaloffices_country_item_num.
        assertEquals("4", text(countries.getView(), R.id.tv_total_staff_count));
        assertEquals("2", text(rowShowing(countryList, R.id.globaloffices_country_item_country, "Hong Kong"), R.id.tv_country_staff_no));
        assertEquals("1", text(rowShowing(countryList, R.id.globaloffices_country_item_country, "Spain"), R.id.globaloffices_country_item_num));
        assertTrue(texts.toString(), texts.contains("Singapore"));

        ((GlobalOfficesCountryFragment) countries).searchView.setText("spa");
        waitFor(() -> !Screens.visibleTexts(main).contains("Hong Kong"));
        texts = Screens.visibleTexts(main);
        assertFalse(texts.toString(), texts.contains("Singapore"));
        rowShowing(countryList, R.id.globaloffices_country_item_country, "Spain").performClick();

        // The map screen counts as ready only once mGoogleMap is set.
        waitFor(() -> current(main) instanceof GlobalOfficesMapFragment && ((GlobalOfficesMapFragment) current(main)).mGoogleMap != null);
        final GlobalOfficesMapFragment country = (GlobalOfficesMapFragment) current(main);
        texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("GLOBAL OFFICES - SPAIN"));
        ListView officeList = country.getView().findViewById(R.id.globaloffices_map_listview);
        // getCount reads the adapter, so it counts offices even when their rows are off screen.
        assertEquals(1, officeList.getCount());
        // Name and address appear as one text joined by a newline.
        assertTrue(texts.toString(), texts.contains("Madrid Office\nPaseo de la Castellana 95, Madrid"));

        // Switching to map view fills officeMarkerMap, which links each marker to its office, here
        // the single office with id MAD1.
        country.mapViewButton.performClick();
        waitFor(() -> country.officeMarkerMap.size() == 1);
        Marker marker = country.officeMarkerMap.keySet().iterator().next();
        // Coordinates are compared within 1e-4 degrees, so float rounding of 40.453 and -3.692
        // still passes.
        assertEquals(40.453, marker.getPosition().latitude, 1e-4);
        assertEquals(-3.692, marker.getPosition().longitude, 1e-4);
        assertEquals("MAD1", country.officeMarkerMap.get(marker).id);

        // After switching back to list view, the main looper is drained so that pending work runs
        // before the first child row is clicked.
        country.listViewButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        officeList.getChildAt(0).performClick();
        waitFor(() -> current(main) instanceof GlobalOfficesMapSelectedFragment
                && ((GlobalOfficesMapSelectedFragment) current(main)).mapInfoLayout.isShown());
        texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Madrid Office\nPaseo de la Castellana 95, Madrid"));
        assertTrue(texts.toString(), texts.contains("Tel: +34 910 000 000"));

        // A maps activity with a default-category geo view filter is registered, so the package
        // manager can resolve the directions intent.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(maps, geo);
        current(main).getView().findViewById(R.id.globaloffices_map_selected_getdirections).performClick();
        Uri directions = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("geo", directions.getScheme());
        // The geo URI uses 0,0 as the point and queries the office's coordinates, the same as the
        // marker's, with the address as the label in brackets.
        assertEquals("0,0?q=40.453,-3.692(Paseo de la Castellana 95, Madrid)", directions.getSchemeSpecificPart());
    }

    /**
     * Returns the string shown by the TextView with the given id inside view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
