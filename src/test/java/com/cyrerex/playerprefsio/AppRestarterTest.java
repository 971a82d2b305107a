/*
 * Tests AppRestarter.restart with Robolectric's shadow AlarmManager and Process. The call
 * schedules an alarm that relaunches the launch activity, returns the alarm mode it used, and
 * later kills the process from the main looper. Tests fire the alarm by hand and advance the
 * looper's clock to time the kill.
 */
package com.cyrerex.playerprefsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppRestarterTest {

    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test public void restartRelaunchesManifestLaunchActivityAndKillsProcess() {
        assertEquals(AppRestarter.MODE_INEXACT, AppRestarter.restart(activity, 500));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Without exact-alarm permission the alarm gets the heuristic, inexact window.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());

        alarms.fireAlarm(alarm);
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", launch.getComponent().getClassName());
        int newClearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks only these two flags, so extra flags on the intent do not fail it.
        assertEquals(newClearTask, launch.getFlags() & newClearTask);

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test public void exactAlarmWhenAllowed() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals(AppRestarter.MODE_EXACT, AppRestarter.restart(activity, 500));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertTrue(alarm.isAllowWhileIdle());
    }

    @Test public void alarmAndKillDelaysHaveFloors() {
        // Rows are {requested delay, alarm offset, kill delay}: 0 ms gives an alarm 300 ms out and
        // a kill at 200 ms; 1500 ms gives 1500 ms and 500 ms.
        long[][] delayAlarmKill = {{0, 300, 200}, {1500, 1500, 500}};
        for (long[] c : delayAlarmKill) {
            // Clears the previous row's kill so wasKilled reflects only this restart.
            ShadowProcess.reset();
            long before = System.currentTimeMillis();
            AppRestarter.restart(activity, (int) c[0]);
            long after = System.currentTimeMillis();
            long triggerAt = alarms.getNextScheduledAlarm().getTriggerAtMs();
            // The trigger comes from the wall clock during the call, so it lies between the times
            // read just before and after it.
            assertTrue(triggerAt >= before + c[1] && triggerAt <= after + c[1]);
            // One millisecond short of the kill delay the process is still alive; the next
            // millisecond kills it.
            ShadowLooper.idleMainLooper(c[2] - 1, TimeUnit.MILLISECONDS);
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test public void nullActivityFails() {
        assertEquals(AppRestarter.MODE_FAILED, AppRestarter.restart(null, 500));
    }
}
