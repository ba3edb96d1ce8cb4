/*
 * Drives tracking from the configured weekly time windows. evaluate() reads every schedule entry,
 * decides whether now falls inside any window, starts or stops tracking through the adapter to
 * match, and arms one wall-clock alarm for the earliest upcoming window start or end. That alarm
 * and the named one-shot alarms are broadcasts to ScheduleAlarmReceiver built by pendingIntent()
 * and keyed by their action string, so each name holds at most one pending alarm. The scheduler
 * flag in TSConfig gates evaluate(), and onSuccess reports the config state as a "schedule" event
 * once the adapter has started or stopped.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Calendar;

/**
 * Arms the app.schedule boundaries and named one-shot alarms (AlarmManager → ScheduleAlarmReceiver).
 * A schedule entry is "&lt;days&gt; HH:mm-HH:mm", days 1 (Sunday) .. 7 (Saturday) as a list of
 * single days and ranges, e.g. "1-7 09:00-17:00" or "2,4,6 22:00-06:00" (ending the next day).
 */
public final class TSScheduleManager implements TSCallback {
    /** The alarm of the next schedule boundary. */
    public static final String ACTION_SCHEDULE = "TSScheduleManager.SCHEDULE";

    private static volatile TSScheduleManager instance;

    public final Context context;

    private TSScheduleManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity; synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized TSScheduleManager getInstance(Context context) {
        if (instance == null) instance = new TSScheduleManager(context.getApplicationContext());
        return instance;
    }

    /** Turns the scheduler on: tracking follows the window that covers now, and the next boundary is armed. */
    public void start() {
        // The flag must be set before evaluate(), which returns at once while the scheduler is
        // off.
        TSConfig.getInstance(context).setSchedulerEnabled(true);
        evaluate();
    }

    public void stop() {
        // Only the boundary alarm and the flag are cleared; tracking is left in whatever state the
        // schedule last put it.
        cancelOneShot(ACTION_SCHEDULE);
        TSConfig.getInstance(context).setSchedulerEnabled(false);
    }

    /** At a boundary: starts or stops tracking for the window that covers now, then arms the next boundary. */
    public void evaluate() {
        TSConfig config = TSConfig.getInstance(context);
        if (!config.getSchedulerEnabled()) return;
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        boolean inside = false;
        // Every entry takes part: inside becomes true if any window covers now, and next keeps the
        // earliest boundary across all entries.
        for (String entry : config.app().schedule) {
            String[] parts = entry.trim().split("\\s+");
            // The days list is the first token and the time range the last, so extra whitespace
            // between them is ignored.
            String[] times = parts[parts.length - 1].split("-");
            int from = minutes(times[0]), to = minutes(times[1]);
            // Offsets -1 to 7 catch a window that began yesterday and still runs, plus a full week
            // ahead so every listed weekday has a future start.
            for (int offset = -1; offset <= 7; offset++) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(now);
                day.add(Calendar.DAY_OF_YEAR, offset);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                if (!hasDay(parts[0], day.get(Calendar.DAY_OF_WEEK))) continue;
                long start = day.getTimeInMillis() + from * 60_000L;
                // An end not after the start wraps to the next day: for 22:00-06:00, from is 1320
                // and to is 360, so the end is midnight plus 1800 minutes, 06:00 the following
                // day; equal times give a 24-hour window.
                long end = day.getTimeInMillis() + (to > from ? to : to + 24 * 60) * 60_000L;
                // Example: entry "2,4,6 22:00-06:00" on a Tuesday at 01:00; offset -1 is Monday
                // (2), whose window runs to Tuesday 06:00, so inside is true and next is that end,
                // while Wednesday's later 22:00 start loses to the min.
                if (start <= now && now < end) {
                    inside = true;
                    next = Math.min(next, end);
                } else if (start > now) {
                    next = Math.min(next, start);
                }
            }
        }
        BackgroundGeolocation adapter = BackgroundGeolocation.getInstance(context);
        // Only a change is acted on; this manager is passed as the callback so onSuccess or
        // onFailure reports the outcome.
        if (inside && !config.getEnabled()) {
            TSLog.logger.info(TSLog.on("Schedule: start tracking"));
            adapter.start(this);
        } else if (!inside && config.getEnabled()) {
            TSLog.logger.info(TSLog.off("Schedule: stop tracking"));
            adapter.stop(this);
        }
        // With no entries, or none matching a day in the searched range, next stays at MAX_VALUE
        // and no alarm is armed.
        if (next != Long.MAX_VALUE) set(ACTION_SCHEDULE, AlarmManager.RTC_WAKEUP, next, true);
    }

    /**
     * Parses "HH:mm" into minutes since midnight, e.g. "09:30" gives 570.
     */
    private static int minutes(String hhmm) {
        String[] hm = hhmm.trim().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /**
     * Days use Calendar numbering; a token "2-5" matches 2 to 5, and a single "4" has first and
     * last both 4.
     */
    private static boolean hasDay(String days, int dayOfWeek) {
        for (String token : days.split(",")) {
            String[] range = token.split("-");
            int first = Integer.parseInt(range[0].trim());
            int last = Integer.parseInt(range[range.length - 1].trim());
            if (dayOfWeek >= first && dayOfWeek <= last) return true;
        }
        return false;
    }

    /** Tracking started or stopped at a boundary: the "schedule" event carries the state now. */
    @Override
    public void onSuccess() {
        EventManager.getInstance(context).emit("schedule", new ScheduleEvent(TSConfig.getInstance(context).toJson(false)));
    }

    @Override
    public void onFailure(String error) {
        TSLog.logger.warn(TSLog.warn("Schedule: " + error));
    }

    /** A named alarm after delayMs, replacing the one of that name. */
    public void oneShot(String action, long delayMs, boolean exact) {
        set(action, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, exact);
    }

    /**
     * FLAG_NO_CREATE yields null when no PendingIntent exists for this action, so cancelling an
     * unarmed name does nothing; cancelling the PendingIntent as well makes later lookups miss it.
     */
    public void cancelOneShot(String action) {
        PendingIntent pi = pendingIntent(action, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) return;
        alarmManager().cancel(pi);
        pi.cancel();
    }

    /**
     * FLAG_UPDATE_CURRENT returns the same PendingIntent for the same action, so arming again
     * replaces the earlier alarm. From API 31 exact alarms need the app's permission; without it
     * the alarm is inexact and may fire late.
     */
    private void set(String action, int type, long at, boolean exact) {
        AlarmManager alarms = alarmManager();
        PendingIntent pi = pendingIntent(action, PendingIntent.FLAG_UPDATE_CURRENT);
        if (exact && (Build.VERSION.SDK_INT < 31 || alarms.canScheduleExactAlarms())) {
            alarms.setExactAndAllowWhileIdle(type, at, pi);
        } else {
            alarms.setAndAllowWhileIdle(type, at, pi);
        }
    }

    private PendingIntent pendingIntent(String action, int flags) {
        // Only the action tells these alarms apart, since the request code 0 and the receiver
        // class are shared.
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
