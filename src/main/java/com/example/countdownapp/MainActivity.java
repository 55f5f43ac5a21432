/*
 * Runs the app's one screen and its countdown. onCreate builds the notification texts, reads the
 * 12/24-hour setting, restores any saved target from the activity's preferences and starts the
 * Chronometer with a Handler. The Set and Clear buttons change the target through the same
 * Chronometer call and keep the static flag in step with it. When the Chronometer sends
 * MESSAGE_PROCESSING_DONE, the handler posts the notification. onPause saves the flag and target,
 * and onDestroy stops the Chronometer.
 */
package com.example.countdownapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.countdown.countdownapp.R;

/**
 * The app's start: shows the clock, lets the user set and clear a countdown target, posts the
 * notification when it ends and keeps a set target across a restart.
 */
public class MainActivity extends Activity {
    private static final String KEY_SET = "countdownset";
    private static final String KEY_TARGET = "cTimeMillis";

    /** True while a countdown target is set; the Chronometer clears it when the target is reached. */
    public static boolean countdownset;
    private static String[] notificationTexts;
    private Chronometer chronometer;

    /**
     * It is created on the main thread, so messages the Chronometer sends to it are handled there.
     * Only MESSAGE_PROCESSING_DONE is acted on, and other codes are ignored.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message m) {
            if (m.what == Chronometer.MESSAGE_PROCESSING_DONE) {
                Utils.generateNotification(MainActivity.this);
            }
        }
    };

    /**
     * The notification's texts: the title at index 0, the message at index 1 and the id string at
     * index 2.
     */
    public static String[] getDelay() {
        return notificationTexts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The array is static and rebuilt on every create, so getDelay returns texts from the
        // latest activity's resources. It is filled before the Chronometer starts, because a
        // started Chronometer can end a countdown.
        notificationTexts = new String[] {getString(R.string.app_name), getString(R.string.countdown_finished), "0"};

        chronometer = findViewById(R.id.chronometer);
        chronometer.setAMPM(!DateFormat.is24HourFormat(this));

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The flag is restored before start so that the first tick already sees a restored target.
        // A target that passed while the app was closed is then dropped on that tick, with no
        // notification.
        countdownset = prefs.getBoolean(KEY_SET, false);
        if (countdownset) {
            chronometer.setLoadcT(prefs.getLong(KEY_TARGET, 0));
        }
        chronometer.start(handler);

        TimePicker picker = findViewById(R.id.timepicker);
        findViewById(R.id.set).setOnClickListener(v -> {
            chronometer.getTimeInMillisecs(picker.getCurrentHour(), picker.getCurrentMinute());
            countdownset = true;
        });
        findViewById(R.id.clear).setOnClickListener(v -> {
            // Clear goes through the same call as Set, with a fixed 99 and 88 in place of a picked
            // hour and minute. It then drops the flag, so only the clock line stays shown.
            chronometer.getTimeInMillisecs(99, 88);
            countdownset = false;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, so the saved pair is current even if onDestroy never comes.
        // The target is saved whatever the flag says, and onCreate reads it back only when the
        // flag is true.
        getPreferences(MODE_PRIVATE).edit()
                .putBoolean(KEY_SET, countdownset)
                .putLong(KEY_TARGET, chronometer.getcTimeMillis())
                .apply();
    }

    @Override
    protected void onDestroy() {
        // The Chronometer is stopped before super.onDestroy, so no further ticks reach a destroyed
        // activity's listener.
        chronometer.stop();
        super.onDestroy();
    }
}
