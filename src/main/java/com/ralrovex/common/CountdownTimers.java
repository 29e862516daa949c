package com.ralrovex.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Countdowns by id that tick once a second on a timer thread. A countdown set to n calls
 * onExpired(id) once, n ticks later; one started with a period calls it every period ticks until
 * it is stopped. Nothing ticks outside start() and stop().
 */
public abstract class CountdownTimers {

    private static final long TICK_MS = 1000;

    private final Map<Integer, Integer> remaining = new HashMap<>();
    private final Map<Integer, Integer> periods = new HashMap<>();
    private Timer timer;

    protected CountdownTimers() {
    }

    public abstract void onExpired(int id);

    public synchronized void setCountdown(int id, int ticks) {
        remaining.put(id, ticks);
    }

    /**
     * Ticks left before the countdown expires, 0 when none runs.
     */
    public synchronized int getRemaining(int id) {
        Integer left = remaining.get(id);
        return left == null ? 0 : left;
    }

    public synchronized void clearCountdown(int id) {
        remaining.remove(id);
    }

    public synchronized void start(int id, int period) {
        periods.put(id, period);
        remaining.put(id, period);
    }

    public synchronized void stop(int id) {
        periods.remove(id);
        remaining.remove(id);
    }

    public synchronized void start() {
        if (timer == null) {
            timer = new Timer("CountdownTimers", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    tick();
                }
            }, TICK_MS, TICK_MS);
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void tick() {
        List<Integer> expired = new ArrayList<>();
        synchronized (this) {
            Iterator<Map.Entry<Integer, Integer>> it = remaining.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> entry = it.next();
                if (entry.getValue() > 1) {
                    entry.setValue(entry.getValue() - 1);
                    continue;
                }
                expired.add(entry.getKey());
                Integer period = periods.get(entry.getKey());
                if (period != null) {
                    entry.setValue(period);
                } else {
                    it.remove();
                }
            }
        }
        // Called outside the lock, so onExpired may set or clear countdowns.
        for (int id : expired) {
            onExpired(id);
        }
    }
}
