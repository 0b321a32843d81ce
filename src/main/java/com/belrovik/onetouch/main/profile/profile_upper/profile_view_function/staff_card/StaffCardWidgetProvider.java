/*
 * Sets up each home-screen staff card widget so that tapping its iv_icon view launches
 * StaffCardActivity.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belrovik.onetouch.R;

public class StaffCardWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, StaffCardActivity.class);
            // With request code 0, flags 0 and an identical intent, every widget id gets the same
            // PendingIntent, and all of them open the same screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.staff_card_widget);
            rv.setOnClickPendingIntent(R.id.iv_icon, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
