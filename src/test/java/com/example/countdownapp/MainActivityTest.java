/*
 * Drives MainActivity through Robolectric as the launcher would start it. It checks the clock's
 * format and zone, Set and Clear, the single notification at a countdown's end, and restoring a
 * target after a restart. start, show and tick are shared with ChronometerTest. Because the main
 * looper is paused, the widget only advances when tick runs. The static MainActivity.countdownset
 * survives between activities, so tests set it or reset it by hand where they need a known start.
 */
package com.example.countdownapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TimePicker;

import com.countdown.countdownapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** What MainActivity does, each run as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Some tests change the default zone, and it is JVM-wide, so it is restored after each test to
     * keep later tests on the original zone.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Writes the system 12/24 setting that MainActivity reads once in onCreate, so it must be
     * called before start.
     */
    static void setHourFormat(String hours) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, hours);
    }

    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest, and the assertion fails unless the launcher
        // entry is MainActivity; setup then runs the activity up to resumed.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Reports the window visible, which Robolectric never does at SDK 35. */
    static Chronometer show(MainActivity activity) {
        Chronometer chronometer = activity.findViewById(R.id.chronometer);
        chronometer.dispatchWindowVisibilityChanged(View.VISIBLE);
        return chronometer;
    }

    /** Lets one tick of the Chronometer run. */
    static void tick() {
        // Advances the paused main looper's clock by 10 ms and runs every message that is due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static String[] lines(Chronometer chronometer) {
        return chronometer.getText().toString().split("\n");
    }

    /**
     * The picker keeps only hour and minute, so the seconds are dropped from the target. Moving
     * the calendar also wraps the day, so -60 gives an hour that has already passed today.
     */
    private static void pick(MainActivity activity, int minutesFromNow) {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.MINUTE, minutesFromNow);
        TimePicker picker = activity.findViewById(R.id.timepicker);
        picker.setCurrentHour(target.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(target.get(Calendar.MINUTE));
        activity.findViewById(R.id.set).performClick();
        tick();
    }

    private static List<Notification> notifications(MainActivity activity) {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void launcherShowsTickingLocalClock() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        setHourFormat("24");
        MainActivity activity = start().get();
        SimpleDateFormat local = new SimpleDateFormat("HH:mm");
        // The time is taken before and after show, so a minute that rolls over in between cannot
        // fail the start check.
        String before = local.format(new Date());
        Chronometer chronometer = show(activity);
        String after = local.format(new Date());
        String first = chronometer.getText().toString();

        assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d"));
        assertTrue(first, first.startsWith(before) || first.startsWith(after));
        // The sleep lets real time move on, so the clock text after the next tick must differ from
        // the first.
        Thread.sleep(20);
        tick();
        assertNotEquals(first, chronometer.getText().toString());
    }

    @Test
    public void clockFollowsSystemHourFormat() {
        setHourFormat("12");
        assertTrue(lines(show(start().get()))[0].matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d [AP]M"));
        setHourFormat("24");
        assertTrue(lines(show(start().get()))[0].matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d"));
    }

    @Test
    public void setCountsDownAndEarlierTimeCountsToTomorrow() {
        setHourFormat("24");
        MainActivity activity = start().get();
        Chronometer chronometer = show(activity);

        pick(activity, 90);
        assertTrue(MainActivity.countdownset);
        // The seconds are dropped, so a target 90 minutes ahead leaves between 89 and 90 minutes,
        // which shows as 01:29:xx.
        assertTrue(lines(chronometer)[1], lines(chronometer)[1].trim().startsWith("01:"));

        pick(activity, -60);
        // An hour that has already passed today counts to tomorrow: about 22 hours 59 minutes,
        // which starts with 22:.
        assertTrue(lines(chronometer)[1], lines(chronometer)[1].trim().startsWith("22:"));
    }

    @Test
    public void clearRemovesCountdown() {
        MainActivity activity = start().get();
        Chronometer chronometer = show(activity);
        pick(activity, 90);

        activity.findViewById(R.id.clear).performClick();
        tick();
        assertFalse(MainActivity.countdownset);
        assertEquals(1, lines(chronometer).length);
    }

    @Test
    public void countdownEndPostsOneNotificationThatReopensApp() throws Exception {
        MainActivity activity = start().get();
        Chronometer chronometer = show(activity);
        // The target is set only 300 ms ahead, so the test need not wait a real minute.
        chronometer.setLoadcT(chronometer.getUhrzeit() + 300);
        MainActivity.countdownset = true;
        tick();
        assertEquals(2, lines(chronometer).length);

        Thread.sleep(400);
        tick();
        tick();
        assertFalse(MainActivity.countdownset);
        assertEquals(1, lines(chronometer).length);
        List<Notification> posted = notifications(activity);
        // Exactly one notification is expected, so a countdown that ends must not post again on
        // later ticks.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(activity.getString(R.string.app_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Countdown finished!",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void setTargetIsShownAgainAfterRestart() {
        ActivityController<MainActivity> first = start();
        Chronometer before = show(first.get());
        pick(first.get(), 90);
        first.pause().stop().destroy();
        // The static flag survives the destroy, so it is cleared here. A true value after restart
        // can then only come from the saved preferences.
        MainActivity.countdownset = false;

        Chronometer after = show(start().get());
        assertTrue(MainActivity.countdownset);
        assertEquals(before.getcTimeMillis(), after.getcTimeMillis());
        assertTrue(lines(after)[1], lines(after)[1].trim().startsWith("01:"));
    }

    @Test
    public void targetPassedWhileClosedIsDroppedSilently() throws Exception {
        ActivityController<MainActivity> first = start();
        Chronometer before = show(first.get());
        before.setLoadcT(before.getUhrzeit() + 200);
        MainActivity.countdownset = true;
        first.pause().stop().destroy();
        // The sleep outlasts the 200 ms target, so the restored target has already passed when the
        // activity starts again.
        Thread.sleep(300);

        MainActivity activity = start().get();
        Chronometer after = show(activity);
        tick();
        assertFalse(MainActivity.countdownset);
        assertEquals(1, lines(after).length);
        assertTrue(notifications(activity).isEmpty());
    }
}
