/*
 * Posts a "countdown done" style system notification: its title, text and id string come from
 * MainActivity.getDelay(), and the id string is turned into the notification id. Tapping the
 * notification brings MainActivity back to the front. The same builder setup is used in both
 * branches, which differ only in how the Notification is produced.
 */
package com.example.countdownapp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.countdown.countdownapp.R;

public class Utils {
    /**
     * Reassigned on every generateNotification call from the given context's notification service.
     */
    public static NotificationManager mManager;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public static void generateNotification(Context context) {
        Notification.Builder builder;

        Log.i("App","called utils class");

        // Expected layout: index 0 is the title, index 1 the message, index 2 the id as a string;
        // fewer than three entries throws.
        String[] notificationtext = MainActivity.getDelay();

        String message = notificationtext[1];
        String title = notificationtext[0];

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent1 = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, closing activities
        // above it, instead of stacking a new one.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context,0,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        String IdFromCompActivity = notificationtext[2];

        // Only "6", "3", "9" and "36" map to their numbers, e.g. "36" gives 36; any other string
        // stays 0. Posting again with the same id replaces the earlier notification rather than
        // adding one.
        int ID_done = 0;

        if(IdFromCompActivity.equals("6")){
            ID_done = 6;
        }
        if(IdFromCompActivity.equals("3")) {
            ID_done = 3;
        }
        if(IdFromCompActivity.equals("9")) {
            ID_done = 9;
        }
        if(IdFromCompActivity.equals("36")) {
            ID_done = 36;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            builder = new Notification.Builder(context);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setSound(soundUri);
        // Android reads this as wait 10 ms, vibrate 250 ms, pause 100 ms, vibrate 250 ms.
        builder.setVibrate(new long[] { 10, 250, 100, 250 });
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingNotificationIntent);
        builder.setUsesChronometer(true);
        builder.setTicker(message);

        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        mManager.notify(ID_done, n);//this is the id of the notification

        }else{
            // getNotification() is the older equivalent of build() for SDK levels below Jelly
            // Bean.
            Notification noti = new Notification.Builder(context)
                    .setUsesChronometer(true)
                    .setContentTitle(title)
                    .setTicker(message)
                    .setContentIntent(pendingNotificationIntent)
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setSound(soundUri)
                    .setVibrate(new long[]{10, 250, 100, 250})
                    .setSmallIcon(R.drawable.ic_launcher)
                    .getNotification();

            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            mManager.notify(ID_done, noti);//this is the id of the notification
        }
    }

}
