/*
 * Acts as a pass-through launcher: it logs the screen, raises the static isStartFirst flag, opens
 * LoginActivity with goToStaffCard set to true, and finishes at once.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card;

import android.content.Intent;
import android.os.Bundle;

import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.login.LoginActivity;

public class StaffCardActivity extends _AbstractActivity {

    /**
     * StaffCardFragment.init_data reads this and then clears it, so a card reached this way is not
     * treated as a detail page.
     */
    public static boolean isStartFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GALogger.logScreenName(this, "StaffCardWidget");

        isStartFirst = true;
        Intent openLoginPage = new Intent(this, LoginActivity.class);
        openLoginPage.putExtra("goToStaffCard", true);
        this.startActivity(openLoginPage);
        finish();
    }
}
