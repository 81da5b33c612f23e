// Stand-in for the real server's scheduler, not the server itself: it serves the Bukkit scheduler and
// Paper's asynchronous and region schedulers.
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's ticks, which the server steps through tick(): synchronous ones on the
 * thread that ticks, asynchronous ones on another thread. Paper's asynchronous tasks run on
 * another thread in real time instead.
 */
public final class StandInScheduler implements BukkitScheduler, AsyncScheduler, RegionScheduler {

    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Server async");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.cancelled) {
                tasks.remove(task);
            } else if (task.nextTick <= currentTick) {
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
                if (task.async) {
                    async.execute(task);
                } else {
                    // An exception from a task leaves tick() here and skips that tick's remaining
                    // tasks, while the server catches and logs it and goes on.
                    task.run();
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored in this stub, while Bukkit's scheduler throws for a null
        // or disabled plugin.
        return schedule(ignored -> task.run(), false, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(ignored -> task.run(), false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(ignored -> task.run(), false, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(ignored -> task.run(), true, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(ignored -> task.run(), true, delay, Math.max(1, period));
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        // The location is ignored in this stub and every region task runs on the ticking thread,
        // while Folia runs it on the thread that owns the location's region.
        return schedule(task, false, 1, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        return schedule(task, false, atLeastOneTick(delayTicks), 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return schedule(task, false, atLeastOneTick(initialDelayTicks), atLeastOneTick(periodTicks));
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        Task scheduled = new Task(task, true, 0);
        scheduled.future = async.submit(scheduled);
        return scheduled;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        Task scheduled = new Task(task, true, 0);
        scheduled.future = async.scheduleAtFixedRate(scheduled, initialDelay, period, unit);
        return scheduled;
    }

    // A delay below one tick runs on the next tick.
    private Task schedule(Consumer<ScheduledTask> body, boolean async, long delay, long period) {
        Task task = new Task(body, async, period);
        task.nextTick = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    // The region scheduler refuses a delay or a period below one tick.
    private static long atLeastOneTick(long ticks) {
        if (ticks < 1) {
            throw new IllegalArgumentException("Ticks must be at least 1: " + ticks);
        }
        return ticks;
    }

    public static final class Task implements BukkitTask, ScheduledTask, Runnable {

        private final Consumer<ScheduledTask> body;
        private final boolean async;
        private final long period;
        private long nextTick;
        private volatile boolean cancelled;
        private volatile Future<?> future;

        private Task(Consumer<ScheduledTask> body, boolean async, long period) {
            this.body = body;
            this.async = async;
            this.period = period;
        }

        @Override
        public void run() {
            if (!cancelled) {
                body.accept(this);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
