package dev.garretia.client;

import java.util.concurrent.TimeUnit;

/**
 * One worker thread at a time; a new job replaces the one still waiting, so only the latest runs.
 * Starts are spaced by a pause.
 */
final class LatestOnly {

    private final String threadName;
    private final long pauseNanos;

    /**
     * The one job to run next; null when none waits.
     */
    private Runnable waiting;
    private boolean running;
    /** Starts are held one after the other: everything queued does not open at the same time. */
    private long nextStart = System.nanoTime();

    LatestOnly(String threadName, long pauseMillis) {
        this.threadName = threadName;
        this.pauseNanos = TimeUnit.MILLISECONDS.toNanos(pauseMillis);
    }

    /** Replaces any waiting job; the one already running ends anyway. */
    synchronized void offer(Runnable job) {
        waiting = job;
        // Only one worker lives at a time. A running worker picks up this job in take or in next.
        if (!running) start();
    }

    /** Drops the waiting job. */
    synchronized void clear() {
        waiting = null;
        notify();
    }

    private void start() {
        // start is called only while holding this monitor, so running is set before the new thread
        // can reach next.
        Thread thread = new Thread(this::run, threadName);
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
        running = true;
    }

    private void run() {
        try {
            // Each thread runs at most one job. next starts a fresh thread if another job waits,
            // even after a job threw.
            Runnable job = take();
            if (job != null) job.run();
        } catch (InterruptedException e) {
            return;
        } finally {
            next();
        }
    }

    /** Waits out the pause, then takes whichever job is the latest by then. */
    private synchronized Runnable take() throws InterruptedException {
        // Each wake re-reads waiting, so a job offered during the pause replaces the older one,
        // and clear ends the wait with nothing to run.
        while (waiting != null) {
            long left = nextStart - System.nanoTime();
            if (left <= 0) break;
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        Runnable job = waiting;
        waiting = null;
        // With a 200 ms pause, a job taken at t holds the next start until t + 200 ms.
        if (job != null) nextStart = System.nanoTime() + pauseNanos;
        return job;
    }

    private synchronized void next() {
        running = false;
        if (waiting != null) start();
    }
}
