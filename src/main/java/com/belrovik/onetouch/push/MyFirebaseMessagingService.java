/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived hands
 * the message to createNotification, which reads the MSG text and the routing keys and builds a
 * LoginActivity intent wrapped in a PendingIntent. It then makes sure the channel exists and posts
 * the notification. The static notify_id counter is shared by every instance in the process and
 * serves as both request code and notification id.
 */
package com.belrovik.onetouch.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.login.LoginActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Resets to zero whenever the process starts and grows by one after each post, so ids repeat
     * across restarts.
     */
    private static int notify_id = 0;
    private String channelId = "one_touch";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("@@@@@@@@", "onMessageReceived" + remoteMessage.getData().toString());

        createNotification(remoteMessage);
    }

    private void createNotification(RemoteMessage remoteMessage) {
        // A message without an MSG key yields null here, so the notification then has no body
        // text.
        String msg = remoteMessage.getData().get("MSG");

        //指定要跳轉的界面
        String postID = remoteMessage.getData().get("post_id");
        String page = remoteMessage.getData().get("page");
        Intent intent = new Intent(this, LoginActivity.class);
        // post_id takes precedence over page, and with neither key LoginActivity gets
        // gotoPushNotification=true; for example, data {page: ceo_dashboard, ceo_param: x}
        // produces the extras page and ceo_param.
        if (postID != null) {//詳情
            intent.putExtra("post_id", postID);//傳遞活動ID
        } else if (page != null) {
            intent.putExtra("page", page);
            // ceo_param is forwarded only for this page value and is null if the message lacks it.
            if (page.equals("ceo_dashboard")) {
                String ceo_param = remoteMessage.getData().get("ceo_param");
                intent.putExtra("ceo_param", ceo_param);
            }
        } else {
            intent.putExtra("gotoPushNotification", true);
        }
        int flags;
        // From Android 12 a PendingIntent must declare its mutability, so MUTABLE is set there,
        // while older versions mark it one-shot instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }
        // Each notification's request code is its id, so each tap opens its own target; the
        // update flag replaces the extras of an id reused after the process restarts.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, notify_id, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);

        // 創建通知渠道
        createNotificationChannel();

        //创建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        // The later setSmallIcon call replaces this value, PRIORITY_MAX matters only below Android
        // 8 where channels govern importance, and DEFAULT_ALL already includes vibrate and lights.
        builder.setSmallIcon(getNotificationIcon()) // 图标
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon)) //顯示大图标
                .setSmallIcon(R.drawable.ic_push_icon) //頂部小图标
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)        // 消息内容
                .setAutoCancel(true) //点一下自动清除
                .setContentIntent(mPendingIntent)
                .setPriority(Notification.PRIORITY_MAX) //高优先级
                .setDefaults(Notification.DEFAULT_VIBRATE /*震动*/
                        | Notification.DEFAULT_LIGHTS /*闪灯*/
                        | Notification.DEFAULT_ALL);//全应用

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notify_id++, builder.build());
    }

    /**
     * Returns the Lollipop-and-later icon variant on API 21 and up, otherwise the standard app
     * icon.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.drawable.appicon_lolipop_above;
        return R.drawable.appicon;
    }

    private void createNotificationChannel() {

        // Channels exist only from Android 8, and earlier versions skip this step and ignore the
        // builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = channelId;
            String description = channelId;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Both the id and the visible name are channelId, which matches the id passed to the
            // builder.
            NotificationChannel channel = new NotificationChannel(name.toString(), name, importance);
            channel.setDescription(description);

            // 注册通道，注册后不能改变重要性以及其他通知行为
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // This runs for every message, and recreating an existing channel id keeps its
            // importance unchanged.
            notificationManager.createNotificationChannel(channel);

        }
    }
}
