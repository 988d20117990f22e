package com.alrerex.pfsingleportrait.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread, like android.os.CountDownTimer, that can also pause and resume
 * with the time that was left. cancel() stops it for good; start() starts it afresh.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private long millisLeft;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(left);
                handler.postDelayed(this, Math.min(left, countDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        handler.removeCallbacks(tick);
        run(millisInFuture);
        return this;
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    /** Stops the countdown and keeps the time that is left; does nothing unless it is running. */
    public synchronized void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            running = false;
            paused = true;
            millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        }
    }

    /** Goes on with the time that was left at pause(); does nothing unless it was paused. */
    public synchronized void resume() {
        if (paused) {
            run(millisLeft);
        }
    }

    private void run(long millis) {
        running = true;
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
    }
}
