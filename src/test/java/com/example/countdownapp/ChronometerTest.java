/*
 * Tests the Chronometer's own calls on the widget of a launched MainActivity. setOffset shifts the
 * shown time, and the tick listener fires only while the widget is started. Launching, showing and
 * ticking come from MainActivityTest's helpers, so each test gets the same real widget the app
 * shows.
 */
package com.example.countdownapp;

import static com.example.countdownapp.MainActivityTest.setHourFormat;
import static com.example.countdownapp.MainActivityTest.show;
import static com.example.countdownapp.MainActivityTest.start;
import static com.example.countdownapp.MainActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The Chronometer's calls for its caller, on the widget that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class ChronometerTest {
    private static final long HOUR = 60 * 60 * 1000;

    /** An offset that makes the clock show half past the given hour. */
    private static long offsetTo(int hour) {
        long now = System.currentTimeMillis();
        long local = (now + TimeZone.getDefault().getOffset(now)) % (24 * HOUR);
        return hour * HOUR + HOUR / 2 - local;
    }

    @Test
    public void twelveHourClockShowsMidnightAsTwelveAmAndNoonOnAsPm() {
        setHourFormat("12");
        Chronometer chronometer = show(start().get());
        // Each row holds the hour to show, the expected start of the text and its AM/PM ending.
        // Hour 0 must show as 12 AM and hour 12 as 12 PM.
        String[][] shown = {{"0", "12:30", "AM"}, {"11", "11:30", "AM"},
                {"12", "12:30", "PM"}, {"13", "01:30", "PM"}};
        for (String[] hour : shown) {
            chronometer.setOffset(offsetTo(Integer.parseInt(hour[0])));
            tick();
            String text = chronometer.getText().toString();
            assertTrue(text, text.startsWith(hour[1]) && text.endsWith(hour[2]));
        }
    }

    @Test
    public void ticksReachListenerOnlyWhileStarted() {
        Chronometer chronometer = show(start().get());
        int[] ticks = {0};
        chronometer.setOnChronometerTickListener(c -> ticks[0]++);
        tick();
        tick();
        assertEquals(2, ticks[0]);

        chronometer.stop();
        tick();
        assertEquals(2, ticks[0]);

        // After setStarted(true), one tick is expected to raise the count by two.
        // setStarted(false) then silences the listener just as stop() did.
        chronometer.setStarted(true);
        tick();
        assertEquals(4, ticks[0]);
        chronometer.setStarted(false);
        tick();
        assertEquals(4, ticks[0]);
    }
}
