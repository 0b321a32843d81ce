package com.belrovik.onetouch.main.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.belrovik.onetouch.main.profile.profile_detail.volunteer_work.EditVolunteerAddFragment;
import com.belrovik.onetouch.main.profile.profile_detail.volunteer_work.EditVolunteerFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileEditTest {

    /**
     * Ben edits his "about" text, his status and adds a volunteer entry; his profile, read again
     * from the portal, shows all three, and his staff record holds them.
     */
    @Test
    public void editsShowOnTheProfileAfterItIsReadAgain() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        openProfileTab(main);

        edit(main, "About");
        waitFor(() -> current(main) instanceof EditAboutMeFragment && visibleTexts(main).contains("Looks after knitwear orders."));
        ((EditText) main.findViewById(R.id.et_interest)).setText("Knitwear orders & sampling for European buyers.");
        main.findViewById(R.id.btn_next).performClick();
        waitFor(() -> current(main) instanceof ProfileFragment);

        main.findViewById(R.id.iv_edit_status).performClick();
        waitFor(() -> current(main) instanceof EditStatusFragment);
        ((EditText) main.findViewById(R.id.editstatus_status)).setText("At the Madrid fair this week");
        main.findViewById(R.id.editstatus_save).performClick();
        waitFor(() -> current(main) instanceof ProfileFragment);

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
        waitFor(() -> current(main) instanceof ProfileFragment && scrolledToEnd(main).contains("5 Dec 2026, Saturday"));

        // The section opened again shows the profile as the portal last returned it.
        openProfileTab(main);
        waitFor(() -> visibleTexts(main).contains("Knitwear orders & sampling for European buyers."));
        assertTrue(visibleTexts(main).contains("At the Madrid fair this week"));
        waitFor(() -> scrolledToEnd(main).contains("5 Dec 2026, Saturday"));

        Map<String, Object> ben = staff("1002");
        assertEquals("Knitwear orders & sampling for European buyers.", ((Map<String, Object>) ben.get("profile")).get("aboutMe"));
        assertEquals("At the Madrid fair this week", ((Map<String, Object>) ben.get("userDetail")).get("personalStatus"));
        List<Map<String, Object>> sponsored = (List<Map<String, Object>>) ((Map<String, Object>) ben.get("volunteerWork")).get("lf_sponsor");
        assertEquals(1, sponsored.size());
        assertEquals("2026-12-05", sponsored.get(0).get("date"));
        assertEquals("2", sponsored.get(0).get("hour"));
        assertEquals("Charity run marshal", sponsored.get(0).get("remark"));
    }

    private static void openProfileTab(MainActivity main) throws Exception {
        main.gotofragment(Constants.SECTION_MYPROFILE);
        waitFor(() -> current(main) instanceof ProfileFragment && main.findViewById(R.id.tab_layout) != null
                && main.findViewById(R.id.tab_layout).isShown());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        waitFor(() -> visibleTexts(main).contains("About"));
    }

    /** Scrolls the profile's list to its end, as a finger would, and reads the screen. */
    private static List<String> scrolledToEnd(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_detail);
        list.setSelection(list.getCount() - 1);
        return visibleTexts(main);
    }

    /** Presses the Edit of the profile group with this title. */
    private static void edit(MainActivity main, String title) throws Exception {
        waitFor(() -> title(main.getWindow().getDecorView(), title) != null);
        View header = title(main.getWindow().getDecorView(), title);
        while (header.findViewById(R.id.tv_edit) == null) {
            header = (View) header.getParent();
        }
        header.findViewById(R.id.tv_edit).performClick();
    }

    private static View title(View view, String title) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == R.id.tv_title && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = title(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> staff(String userId) {
        for (Map<String, Object> staff : (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("staff")) {
            if (userId.equals(staff.get("userId"))) {
                return staff;
            }
        }
        throw new AssertionError("no staff " + userId);
    }
}
