package com.example.countdownapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Text view that shows the current time and, once a target is set, the remaining countdown.
 */
public class Chronometer extends TextView {
    private static final String TAG = "Chronometer";
    private long mBase;
    private String mFormat;
    private StringBuilder mFormatBuilder;
    private boolean mStarted;
    private boolean mRunning;
    private boolean mVisible;
    private static final int TICK_WHAT = 2;
    private Handler mNotificationHandler;
    private long timeElapsed;
    public static final int MESSAGE_PROCESSING_DONE = 47;
    long millisec, zeitzone, hour, minute, offset, hourDay, cTimeinMilli;
    long timediff = 0;
    boolean ampm2 = false, timeset = false, vib=false, millicalced=false;
    long millismidnight = 0;

    /**
     * Each tick posts the next one 10 ms later, so updates repeat only while mRunning is true.
     * updateRunning removes the pending message when running stops.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message m) {
                if (mRunning) {
                    updateText(System.currentTimeMillis());
                    dispatchChronometerTick();
                    sendMessageDelayed(Message.obtain(this, TICK_WHAT), 10);
                }
            }
       };

    /**
     * Interface definition for a callback to be invoked when the chronometer ticks.
     */
    public interface OnChronometerTickListener {
        void onChronometerTick(Chronometer chronometer);
    }
    private OnChronometerTickListener mOnChronometerTickListener;

    public Chronometer(Context context) {
        this(context, null, 0);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBase = System.currentTimeMillis();
        updateText(mBase);
    }

    /**
     * Set the base time of the chronometer.
     *
     * @param base the base time
     */
    public void setBase(long base) {
        mBase = base;
        dispatchChronometerTick();
        updateText(System.currentTimeMillis());
    }

    /**
     * Return the base time as set through {@link #setBase}.
     */
    public long getBase() {
        return mBase;
    }

    /**
     *  Sets the listener to be called when the chronometer changes.
     *
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    /**
     * Marks a target as set without recomputing it. countMilli must be on the same shifted scale
     * as timeElapsed.
     */
    public void setLoadcT(long countMilli){
        timeset=true;
        cTimeinMilli=countMilli;
    }

    /**
     * Start updating the display. Resets the base and remembers the handler that is
     * notified when the countdown ends.
     *
     * Updates are only scheduled while the widget is visible. Each start() call should
     * have a reciprocal call to {@link #stop}.
     */
    public void start(Handler notificationHandler) {
        mBase = SystemClock.elapsedRealtime();
        mStarted = true;
        updateRunning();
         mNotificationHandler = notificationHandler;
    }


    /**
     * Stop counting up.  This does not affect the base as set from {@link #setBase}, just
     * the view display.
     *
     * This stops the messages to the handler, effectively releasing resources that would
     * be held as the chronometer is running, via {@link #start}.
     */
    public void stop() {
        mStarted = false;
        updateRunning();
    }

    /**
     * Sets whether the chronometer is started, without changing the base.
     */
    public void setStarted(boolean started) {
        mStarted = started;
        updateRunning();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    private synchronized void updateText(long now) {
        boolean ampm=false;

        if(!millicalced)
            midnightmillis();

        // Adding the zone offset and the user offset makes the day arithmetic below give local
        // time of day. For example, 12:00 UTC with zeitzone 3600000 shows hour 13.
        timeElapsed = now+zeitzone+offset;

        DecimalFormat Min = new DecimalFormat("00");
        DecimalFormat myFormatterMilli = new DecimalFormat("000");

        // Example: 45,296,789 ms into the day splits into 12 h, 34 min, 56 s and 789 ms, shown as
        // 12:34:56:789.
        int hours = (int) (timeElapsed % (1000 * 60 * 60*24) ) / (1000 * 60 * 60);
        int mins = (int) ((timeElapsed % (1000 * 60 * 60 )) / (1000 *60 ));
        int secs = (int) ((timeElapsed % (1000 * 60 )) / 1000);
        int milli = (int) (timeElapsed % (1000));
        // A negative timeElapsed gives a negative remainder, so only the millisecond field is
        // forced positive.
        milli=Math.abs(milli);

        String text = "";

        // Hours 12 to 23 are marked PM, hours 13 to 23 are shifted to 1 to 11 and hour 0 shows
        // as 12 AM.
        if(ampm2){
            if(hours>=12){
                if(hours>12)
                    hours=hours-12;
                ampm=true;
            }else if(hours==0)
                hours=12;
        }

        text+=Min.format(hours)+":";
        text+=Min.format(mins)+":";
        text+=Min.format(secs)+":";
        text+=myFormatterMilli.format(milli);

        if(ampm2) {
            if (ampm)
                text += " PM";
            else
                text += " AM";
        }
       SpannableString ss1=new SpannableString(text);
       // Characters 0 to 12 are the "hh:mm:ss:mmm" clock, enlarged three times.
       ss1.setSpan(new RelativeSizeSpan(3f), 0,12, 0); // set size

        // The countdown is shown only while a target is set and not yet reached.
        if(cTimeinMilli!=0 && cTimeinMilli>=timeElapsed && timeset) {
            if(timeset) {
                // vib records that a remaining time was shown, so the finish message is sent once,
                // and only after that.
                vib=true;
                timediff=cTimeinMilli-timeElapsed;

                // Hours are not reduced modulo a day, so targets more than 24 h away show 24 or
                // more hours.
                hours = (int) ((timediff) / (1000 * 60 * 60));
                mins = (int) ((timediff % (1000 * 60 * 60)) / (1000 * 60));
                secs = (int) ((timediff % (1000 * 60)) / (1000));
                // Mirrors the clock's millisecond so the last column counts down.
                milli = 999 - milli;

                // The line break is at index 12 and seven spaces follow, so the countdown starts
                // at index 20. The 2x span from 13 to 32 therefore assumes two-digit hours.
                text+="\n       ";

                text+=Min.format(hours)+":";
                text+=Min.format(mins)+":";
                text+=Min.format(secs)+":";
                text+=myFormatterMilli.format(milli);

                ss1=new SpannableString(text);
                ss1.setSpan(new RelativeSizeSpan(3f), 0,12, 0); // set size

                // the AM/PM suffix makes the text three characters longer
                if(!ampm2)
                    ss1.setSpan(new RelativeSizeSpan(2f), 13, 32, 0);
                else
                    ss1.setSpan(new RelativeSizeSpan(2f), 13, 35,0);

            }
        } else if (timeset && cTimeinMilli!=0 && cTimeinMilli<=timeElapsed){
            text+="\n"+"Countdown finished!";
            // Clears the shared flag in MainActivity, so the countdown counts as no longer set.
            MainActivity.countdownset=false;
            Log.i("Ende erreicht","Hier Message senden!");


            // mNotificationHandler must have been set by start() before a shown countdown
            // finishes.
            if(vib) {
                mNotificationHandler.obtainMessage(MESSAGE_PROCESSING_DONE, "Nichts").sendToTarget();
                vib=false;
            }
            // Clearing timeset makes this branch run once per target.
            timeset = false;

        }

       setText(ss1);
    }

    public long getcTimeMillis(){
        return cTimeinMilli;
    }

    public long getUhrzeit(){
        return timeElapsed;
    }

    /*
     * Computes the local time in milliseconds and the local time of the last midnight.
     */
    private void midnightmillis(){
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // millisec is the local wall-clock time expressed as an epoch value, the same scale
        // timeElapsed uses when offset is zero.
        millisec = cal.getTimeInMillis()+cal.getTimeZone().getOffset(cal.getTimeInMillis());
        long milli=cal.get(Calendar.MILLISECOND);
        long sec=cal.get(Calendar.SECOND);
        minute=cal.get(Calendar.MINUTE);
        hour=cal.get(Calendar.HOUR);
        hourDay=cal.get(Calendar.HOUR_OF_DAY);
        // Subtracts the time already passed today. At 14:30:00.000 that is 52,200,000 ms, which
        // leaves local midnight.
        millismidnight= millisec-milli-sec*1000-minute*60*1000-hourDay*60*60*1000;

        // updateText computes this only once. getTimeInMillisecs recomputes it for every new
        // target.
        millicalced=true;
    }

    /*
     * Sets the countdown target to the next occurrence of the given time;
     * an hour of 99 or a minute of 88 clears the target.
     */
    public void getTimeInMillisecs(int uhrzeit, int minuten){
        midnightmillis();

    // An hour of 99 or a minute of 88 clears the target.
    if(uhrzeit == 99 || minuten == 88){
        cTimeinMilli=0;
        timeset=false;
    }else {

        timeset=true;

        // A time earlier than now rolls over to tomorrow. At 23:00, a target of 6:30 becomes hour
        // 30.
        if (uhrzeit < hourDay || (uhrzeit == hourDay && minuten < minute)) {
         uhrzeit += 24;
        }

        cTimeinMilli = millismidnight + Math.abs(uhrzeit) * 60 * 60 * 1000 + minuten * 1000 * 60;

        // The current minute is not rolled over. If its start has already passed, the target is
        // dropped.
        if(millisec>cTimeinMilli)
            timeset=false;

    }
    }

    private void updateRunning() {
        // Ticks run only while the view is both visible and started. Work is done only when that
        // state changes.
        boolean running = mVisible && mStarted;
        if (running != mRunning) {
            if (running) {
                updateText(System.currentTimeMillis());
                dispatchChronometerTick();
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 10);
            } else {
                 mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    public long getTimeElapsed(){
        return timeElapsed;
    }

    public void setFormat(String format) {
        mFormat = format;
        if (format != null && mFormatBuilder ==null) {
            mFormatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public void setAMPM(boolean ampm){
        ampm2=ampm;

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // zeitzone is captured only here, so until this is called the clock shows UTC plus offset.
        zeitzone = tz.getOffset(now.getTime());

    }

    public void setOffset(long newoff){
        offset = newoff;
    }

}
