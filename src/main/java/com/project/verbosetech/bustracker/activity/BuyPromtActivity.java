/*
 * Shows a demo purchase prompt over a background image, with a close button and a WhatsApp contact
 * link. The close button calls onBackPressed, so closing and the system back action both run
 * notifyAndSchedule before the activity is dismissed. When the "demo_notified" preference is
 * false, that method stores the current time and sets a daily repeating alarm that broadcasts to
 * AlarmReceiver.
 */
package com.project.verbosetech.bustracker.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.service.AlarmReceiver;

public class BuyPromtActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_promt);

        Glide.with(this).load(R.drawable.demo_bg).into((ImageView) findViewById(R.id.background));


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed instead of finish so the alarm scheduling also runs
                // for this button.
                onBackPressed();
            }
        });

        findViewById(R.id.contactWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which app opens depends on what handles the Helper.queryWhatsapp URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.queryWhatsapp)));
            }
        });

    }

    @Override
    public void onBackPressed() {
        notifyAndSchedule();
        super.onBackPressed();
    }

    // Records when the demo prompt was first dismissed and schedules a daily reminder alarm.
    private void notifyAndSchedule() {
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
        if (!sharedPreferenceUtil.getBooleanPreference("demo_notified", false)) {
            // One timestamp is both stored and used as the first trigger, so the first alarm is
            // due right away and then repeats daily; RTC alarms do not wake a sleeping device.
            long now = System.currentTimeMillis();
            sharedPreferenceUtil.setStringPreference("demo_notified_at", String.valueOf(now));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call,
            // so setRepeating replaces any earlier alarm rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC, now, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
