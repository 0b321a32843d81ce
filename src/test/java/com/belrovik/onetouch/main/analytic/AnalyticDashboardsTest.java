/*
 * Checks the analytics dashboards for a signed-in user. Each web page must be requested with the
 * user's token, and turning the phone must start the landscape activity with that token. The HR
 * charts must find every script they reference in the app's assets. A fake accelerometer is added
 * and auto-rotate is switched on, so the CEO fragment registers a listener that a synthetic sensor
 * event can reach. chart returns null until the shown sub-fragment's web view has loaded data, so
 * it serves directly as a wait condition.
 */
package com.belrovik.onetouch.main.analytic;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticDashboardsTest {

    /**
     * Amy opens the CEO dashboard from the drawer: its page is asked for with her sign-in; turning
     * the phone (auto-rotate on) to landscape opens the landscape view with it. The logistics
     * dashboard's page is asked for the same way.
     */
    @Test
    public void ceoDashboardTurnsToLandscapeAndLogisticsOpens() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        final SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // System auto-rotate is turned on, the condition under which the turn is expected to open
        // the landscape view.
        Settings.System.putInt(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

        Screens.fromDrawer(main, "Dashboards", "CEO Dashboard");
        waitFor(() -> current(main) instanceof AnalyticCEOFragment && !shadowOf(sensors).getListeners().isEmpty());
        WebView page = current(main).getView().findViewById(R.id.webview);
        // The expected URL is the endpoint constant followed by "?token=" and the activity's
        // current token.
        assertEquals(Constants.API_GET_CEO_ANALYTIC + "?token=" + main.getToken(), shadowOf(page).getLastLoadedUrl());

        // A gravity reading of -9.81 on the x axis and zero on the others describes a phone lying
        // on its side, which is landscape.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.81f, 0f, 0f}).build());
        Intent landscape = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalyticCEOLandActivity.class.getName(), landscape.getComponent().getClassName());
        // The token travels to the landscape activity as the "token" string extra.
        assertEquals(main.getToken(), landscape.getStringExtra("token"));

        Screens.fromDrawer(main, "Logistics");
        waitFor(() -> current(main) instanceof AnalyticLfFragment);
        page = current(main).getView().findViewById(R.id.webview);
        assertEquals(Constants.API_GET_LF_ANALYTIC + "?token=" + main.getToken(), shadowOf(page).getLastLoadedUrl());
    }

    /** The HR dashboard's headcount and demographics charts find every script they load in the app's assets. */
    @Test
    public void hrChartsFindTheirScripts() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Dashboards", "HR Dashboard");
        // sub gives the child fragment shown inside the dashboard, and the wait holds until that
        // child's chart has loaded a page.
        waitFor(() -> sub(current(main)) instanceof AnalyticSubHeadcountFragment && chart(main) != null);
        // The chart's HTML is loaded with loadDataWithBaseURL, so its script paths are relative.
        // missingAssets then checks that each one resolves in the assets.
        String page = shadowOf(chart(main)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("scripts/jquery-1.12.0.min.js") && page.contains("scripts/amcharts.js"));
        assertEquals(Collections.emptyList(), Screens.missingAssets(chart(main)));

        // Tapping the demographics tab swaps the child fragment for the demographics chart.
        current(main).getView().findViewById(R.id.tv_demographics).performClick();
        waitFor(() -> sub(current(main)) instanceof AnalyticSubDemographicsFragment && chart(main) != null);
        assertTrue(shadowOf(chart(main)).getLastLoadDataWithBaseURL().data.contains("scripts/d3.js"));
        assertEquals(Collections.emptyList(), Screens.missingAssets(chart(main)));
    }

    /** The shown chart's web view once it has a page, else null. */
    private static WebView chart(MainActivity main) {
        // Before its view exists the child fragment has no web view, and this is checked first to
        // avoid dereferencing null.
        WebView web = sub(current(main)).getView() == null ? null : sub(current(main)).getView().findViewById(R.id.webview_statistics);
        return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null ? web : null;
    }
}
