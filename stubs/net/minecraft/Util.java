// Stand-in for Minecraft's Util: the background executor garretia hands work to.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private Util() {
    }

    private static final AtomicInteger WORKERS = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
        Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), r -> {
            Thread t = new Thread(r, "Worker-Main-" + WORKERS.incrementAndGet());
            t.setDaemon(true);
            return t;
        });

    /** backgroundExecutor */
    public static ExecutorService m_183991_() {
        // A fixed thread pool in this stub; the game's background executor is a ForkJoinPool.
        return BACKGROUND;
    }
}
