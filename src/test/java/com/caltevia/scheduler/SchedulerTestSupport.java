package com.caltevia.scheduler;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.StandInServer;
import org.bukkit.scheduler.StandInScheduler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the plug-in on the stand-in server, steps the server's ticks on the test's thread and
 * records each run as "name@tick", with " async" when it ran on another thread.
 */
abstract class SchedulerTestSupport {

    final Location location = new Location(Bukkit.getWorld("world"), 0, 64, 0);
    final BlockingQueue<String> runs = new LinkedBlockingQueue<>();
    private final Thread ticking = Thread.currentThread();
    volatile int ticks;

    @BeforeAll
    static void enable(@TempDir File server) throws Exception {
        StandInServer.enable(StandInServer.load(server));
    }

    void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            ((StandInScheduler) Bukkit.getScheduler()).tick();
        }
    }

    Runnable record(String name) {
        return () -> runs.add(name + "@" + ticks + (Thread.currentThread() == ticking ? "" : " async"));
    }

    // A timer that cancels itself through its handle on its run at tick 4.
    Consumer<TaskHandle> selfCancelling(String name) {
        return handle -> {
            record(name).run();
            if (ticks == 4) {
                handle.cancel();
            }
        };
    }
}
