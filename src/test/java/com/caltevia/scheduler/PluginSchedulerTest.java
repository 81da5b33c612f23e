/*
 * Checks that without Folia, PluginScheduler puts every task on the Bukkit scheduler, so all runs
 * wait for stepped ticks.
 */
package com.caltevia.scheduler;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class PluginSchedulerTest extends SchedulerTestSupport {

    @Test
    void isNotFolia() {
        assertFalse(PluginScheduler.isFolia());
    }

    @Test
    void locationTasksRunOnTheirTickOnTheTickingThread() {
        PluginScheduler.runAtLocation(location, record("runAtLocation"));
        // Delay 3 places this run between the timer's runs at ticks 2 and 4, which the expected
        // order checks.
        PluginScheduler.runAtLocationLater(location, record("runAtLocationLater"), 3);
        PluginScheduler.runAtLocationTimer(location, selfCancelling("runAtLocationTimer"), 2, 2);
        tick(8);

        assertEquals(List.of("runAtLocation@1", "runAtLocationTimer@2", "runAtLocationLater@3", "runAtLocationTimer@4"),
                List.copyOf(runs));
    }

    @Test
    void asyncTasksRunOnTheirTickOffTheTickingThread() throws InterruptedException {
        PluginScheduler.runAsync(record("runAsync"));
        TaskHandle timer = PluginScheduler.runAsyncTimer(record("runAsyncTimer"), 2, 2);
        tick(1);
        // Each poll waits for the async run before the next tick, so the tick count it records
        // cannot move while it runs.
        assertEquals("runAsync@1 async", runs.poll(5, SECONDS));
        tick(1);
        assertEquals("runAsyncTimer@2 async", runs.poll(5, SECONDS));
        tick(2);
        assertEquals("runAsyncTimer@4 async", runs.poll(5, SECONDS));

        timer.cancel();
        // Four more ticks would have reached timer runs at 6 and 8 had the cancel not removed it.
        tick(4);
        assertNull(runs.poll(200, MILLISECONDS));
    }
}
