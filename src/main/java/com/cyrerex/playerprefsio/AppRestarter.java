/*
 * Restarts the app by arming an alarm that relaunches the package's launch activity, then killing
 * the current process from the main thread. restart() builds the launch intent and a
 * PendingIntent, clamps the delay, lets schedule() choose the alarm type, and posts the kill. A
 * failure before scheduling returns MODE_FAILED and kills nothing. The returned mode tells the
 * caller whether the relaunch is exact or may be deferred.
 */
package com.cyrerex.playerprefsio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Restarts the app process by scheduling the launcher activity via AlarmManager
 * and killing this process shortly after.
 *
 * From SDK 31, exact alarms require SCHEDULE_EXACT_ALARM. If that is not
 * granted, or setting the exact alarm throws SecurityException, a plain
 * inexact alarm (set()) is used instead.
 */
public final class AppRestarter {

    private AppRestarter() {}

    public static final int MODE_FAILED = -1;
    public static final int MODE_INEXACT = 1;
    public static final int MODE_EXACT = 2;

    /**
     * A fixed request code combined with FLAG_CANCEL_CURRENT means a repeated restart replaces the
     * earlier pending launch instead of adding a second one.
     */
    private static final int REQUEST_CODE = 20823;

    /**
     * @return one of the MODE_* constants.
     */
    public static int restart(Activity activity, int delayMs) {
        if (activity == null) return MODE_FAILED;
        try {
            PackageManager pm = activity.getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(activity.getPackageName());
            if (launch == null) {
                Log.e("PlayerPrefsIO", "restart: launch intent is null");
                return MODE_FAILED;
            }
            // NEW_TASK together with CLEAR_TASK starts the launcher activity as the root of a
            // fresh task, discarding any old activities in that task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pi = PendingIntent.getActivity(activity, REQUEST_CODE, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pi == null) {
                Log.e("PlayerPrefsIO", "restart: PendingIntent is null");
                return MODE_FAILED;
            }

            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                Log.e("PlayerPrefsIO", "restart: AlarmManager is null");
                return MODE_FAILED;
            }

            // The alarm delay is at least 300 ms, and the kill delay is the larger of 200 ms and a
            // third of the alarm delay. For delayMs 0 the alarm is at 300 ms and the kill at 200
            // ms; for delayMs 1500 they are at 1500 ms and 500 ms.
            long delay = Math.max(300, delayMs);
            // Wall-clock time matches the RTC_WAKEUP alarm type used in schedule().
            long triggerAt = System.currentTimeMillis() + delay;

            int mode = schedule(am, triggerAt, pi);

            // Kill the process before the alarm fires so that the launch
            // from the alarm starts with a fresh process.
            final long killDelay = Math.max(200, delay / 3);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, killDelay);

            Log.i("PlayerPrefsIO", "restart scheduled: mode=" + mode + ", alarm in " + delay + "ms, kill in " + killDelay + "ms");
            return mode;
        } catch (Throwable t) {
            Log.e("PlayerPrefsIO", "restart failed", t);
            return MODE_FAILED;
        }
    }

    /**
     * Tries an exact alarm when allowed. Otherwise, or on SecurityException, it uses set(), whose
     * delivery the system may defer, so the relaunch can come later than triggerAt.
     */
    private static int schedule(AlarmManager am, long triggerAt, PendingIntent pi) {
        // canScheduleExactAlarms() exists only from SDK 31; before that exact alarms are allowed.
        boolean canExact = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? am.canScheduleExactAlarms() : true;

        if (canExact) {
            try {
                // The AllowWhileIdle variant lets the alarm fire even while the device is idle in
                // Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
                return MODE_EXACT;
            } catch (SecurityException e) {
                Log.w("PlayerPrefsIO", "exact alarm denied, falling back to inexact", e);
            }
        } else {
            Log.w("PlayerPrefsIO", "SCHEDULE_EXACT_ALARM not granted (Android 14+ denies it by default), using inexact alarm");
        }

        am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        return MODE_INEXACT;
    }
}
