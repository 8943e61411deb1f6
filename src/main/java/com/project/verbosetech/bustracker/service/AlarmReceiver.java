/*
 * Handles the alarm broadcast. It first sets "demo_notified" in preferences, then posts a
 * notification on the "demo" channel that opens BuyPromtActivity when tapped and clears itself
 * afterwards. The channel is created on Android O and later, where notifications need one;
 * repeating the call with the same id does not create a second channel. The fixed notification id
 * 1 means a later alarm replaces the notification already shown rather than adding another.
 */
package com.project.verbosetech.bustracker.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.activity.BuyPromtActivity;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;

/**
 * The demo prompt's daily alarm: a notification that opens the prompt. It sets "demo_notified",
 * so the prompt records its dismissal and schedules the alarm only until the first reminder.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "demo";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is written before anything else, so it is recorded even if posting the
        // notification fails.
        new SharedPreferenceUtil(context).setBooleanPreference("demo_notified", true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.demo_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this activity
        // intent, updating its extras rather than creating another.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, BuyPromtActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_bus)
                .setContentTitle(context.getString(R.string.demo_reminder_title))
                .setContentText(context.getString(R.string.demo_reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
