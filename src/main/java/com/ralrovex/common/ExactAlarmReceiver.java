/*
 * Runs a repeating callback that calls onTick() every delayMillis until onTick() returns false.
 * start() first clears any running timer, then picks a path. Delays above one minute arm an exact
 * broadcast alarm, which this object receives through the receiver registered in its constructor.
 * Shorter delays, and alarms that cannot be armed, post this Runnable to a Handler instead. Both
 * paths re-arm from the tick using the shared delayMillis, and unregister() releases the receiver
 * registration.
 */
package com.ralrovex.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Repeating timer with two paths. Delays over one minute use an exact AlarmManager alarm, other
 * delays use a Handler. Both paths re-arm themselves while onTick() returns true.
 */
public abstract class ExactAlarmReceiver extends BroadcastReceiver implements Runnable
{

    private AlarmManager alarmManager;
    private final String action;
    private Intent intent;
    private PendingIntent pendingIntent;
    private Context context;
    protected long delayMillis = 0;
    /**
     * Handler() binds to the looper of the thread that builds this object, so the handler path
     * runs onTick() on that thread.
     */
    private Handler handler = new Handler();

    public ExactAlarmReceiver(Context context, String action)
    {
        super();
        this.action = action;
        intent = new Intent(action);
        this.context = context;
        // From Android 13 the receiver is registered as not exported; the alarm broadcast is sent
        // on this app's behalf, so it still arrives.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(this, new IntentFilter(action));
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private boolean scheduleAlarm()
    {
        try
        {
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same intent, so only the
            // newest alarm can fire.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
            }
            else
            {
                // On Android 12 and later, exact alarms may be refused, and returning false here
                // lets start() fall back to the handler.
                if (alarmManager.canScheduleExactAlarms())
                {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public void cancelAlarm()
    {
        handler.removeCallbacks(this);
        if (pendingIntent != null)
        {
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }
    }

    public void unregister()
    {
        cancelAlarm();
        context.unregisterReceiver(this);
    }

    public void start(long delay)
    {
        // Clearing both paths first keeps a repeated start() from leaving two timers running.
        cancelAlarm();
        delayMillis = delay;
        // Example: a delay of 60000 ms takes the handler path, while 60001 ms tries the alarm
        // first.
        if (delay > 60000)
        {
            if (!scheduleAlarm())
            {
                // fall back to the handler
                handler.postDelayed(this, delay);
            }
        }
        else
        {
            // short delays use the handler only
            handler.postDelayed(this, delay);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each alarm tick arms the next alarm delayMillis after the moment it runs, so a late tick
        // shifts every later one.
        if (onTick())
        {
            scheduleAlarm();
        }
    }

    protected abstract boolean onTick();

    @Override
    public void run()
    {
        if (onTick())
        {
            handler.postDelayed(this, delayMillis);
        }
    }

    public long getDelay()
    {
        return delayMillis;
    }

    public void restart()
    {
        start(delayMillis);
    }
}
