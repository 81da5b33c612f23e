/*
 * Checks that PluginScheduler sends location tasks to the region scheduler on the stepped ticks
 * and asynchronous tasks to real time, converting ticks to milliseconds.
 */
package com.caltevia.scheduler;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

// Runs in its own test run, with Folia's marker class on the classpath.
class PluginSchedulerFoliaTest extends SchedulerTestSupport {

    @Test
    void isFolia() {
        assertTrue(PluginScheduler.isFolia());
    }

    @Test
    void regionTasksRunOnTheirTick() {
        PluginScheduler.runAtLocation(location, record("runAtLocation"));
        // The region scheduler rejects delays below one tick, yet this run is expected on tick 1,
        // so a delay of 0 has to be raised before it is passed on.
        PluginScheduler.runAtLocationLater(location, record("runAtLocationLater"), 0);
        PluginScheduler.runAtLocationTimer(location, selfCancelling("runAtLocationTimer"), 2, 2);
        // Cancelled before tick 2, so it never appears in runs.
        PluginScheduler.runAtLocationLater(location, record("cancelled"), 2).cancel();
        tick(8);

        // Within a tick, runs keep their scheduling order; the timer stops after its run at tick
        // 4, so ticks 6 and 8 add nothing.
        assertEquals(List.of("runAtLocation@1", "runAtLocationLater@1", "runAtLocationTimer@2", "runAtLocationTimer@4"),
                List.copyOf(runs));
    }

    @Test
    void asyncTasksRunOffTheTickingThreadAt50MillisecondsATick() throws InterruptedException {
        PluginScheduler.runAsync(record("runAsync"));
        // No tick has been stepped yet, so "@0" shows the task ran in real time rather than on a
        // tick.
        assertEquals("runAsync@0 async", runs.poll(5, SECONDS));

        long start = System.nanoTime();
        TaskHandle timer = PluginScheduler.runAsyncTimer(() -> runs.add(String.valueOf((System.nanoTime() - start) / 1_000_000)), 2, 2);
        // Two ticks at 50 ms each make a 100 ms first delay, and the 2-tick period puts the second
        // run at about 200 ms.
        assertTrue(Long.parseLong(runs.poll(5, SECONDS)) >= 100);
        assertTrue(Long.parseLong(runs.poll(5, SECONDS)) >= 200);

        timer.cancel();
        // Lets a run already under way finish before the queue is cleared, so only runs after the
        // cancel can fail the check.
        Thread.sleep(150);
        runs.clear();
        assertNull(runs.poll(300, MILLISECONDS));
    }
}
