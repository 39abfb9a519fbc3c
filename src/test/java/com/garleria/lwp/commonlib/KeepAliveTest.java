/*
 * Checks three background parts. The heart service schedules an alarm that restarts it and counts
 * active hours on each minute tick. The conversion receiver cancels its pending alarm. TimeService
 * records a send time and clears a create flag. Minute ticks are faked by moving the JVM's default
 * time zone so that the local clock reads a chosen minute, then sending ACTION_TIME_TICK and
 * idling the main looper.
 */
package com.garleria.lwp.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.broadcastreceiver.FbConversionBroadcastReceiver;
import com.garleria.lwp.commonlib.time.TimeService;
import com.garleria.lwp.commonlib.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The heart service keeps itself alive and counts active hours on the minute tick. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    /**
     * JUnit builds a new instance for each test, so this holds the zone as it was before that
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // clockAtMinute changes the JVM-wide default zone, so it must be put back or later tests
        // would see a shifted clock.
        TimeZone.setDefault(zone);
    }

    /** Shifts the device clock's zone so that its minute now reads {@code minute} (plus 20 s). */
    private static void clockAtMinute(int minute) {
        // Example: 17 min 5 s into the UTC hour gives intoHour = 1,025,000. For minute 0 the
        // offset is 20,000 − 1,025,000 = −1,005,000 ms, so local time reads :00:20. For minute 30
        // it reads :30:20.
        long intoHour = System.currentTimeMillis() % 3600000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (minute * 60000L + 20000L - intoHour), "test"));
    }

    private static void tick(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heartServiceCountsFullHoursAndComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<LwpHeartService> heart =
                Robolectric.buildService(LwpHeartService.class).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent must target LwpHeartService itself, so the alarm brings the
        // service back.
        assertEquals(LwpHeartService.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        clockAtMinute(0);
        tick(app);
        // A tick at minute 0 counts one active hour and stamps the last active time.
        assertEquals(1, PreferenceHelper.getHourActive(app));
        assertTrue(LwpPrefs.getLastActiveEventTime(app) > 0);
        clockAtMinute(30);
        tick(app);
        // A tick in mid-hour leaves the count unchanged; only the next minute-0 tick raises it to
        // 2.
        assertEquals(1, PreferenceHelper.getHourActive(app));
        clockAtMinute(0);
        tick(app);
        assertEquals(2, PreferenceHelper.getHourActive(app));

        // Destroying the service must start it again at once.
        heart.destroy();
        assertEquals(LwpHeartService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void conversionReceiverCancelsItsAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent conversion = new Intent(app, FbConversionBroadcastReceiver.class);
        // The alarm uses the same intent the broadcast below sends, so the receiver can match it
        // and cancel it.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 9, conversion, PendingIntent.FLAG_IMMUTABLE));
        app.sendBroadcast(conversion);
        shadowOf(Looper.getMainLooper()).idle();
        // No alarm left means the receiver cancelled one that matched this PendingIntent.
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void timeServiceRecordsTheSendTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the flag as true, so the check below shows that the service wrote false.
        PreferenceHelper.putBoolean(app, "already_have_create", true);
        Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        // Idles every looper Robolectric knows, not only the main one, so work posted to any of
        // them runs before the checks.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertTrue(PreferenceHelper.getLong(app, "last_send_time", 0) > 0);
        // The default of true means only a stored false passes.
        assertEquals(false, PreferenceHelper.getBoolean(app, "already_have_create", true));
    }
}
