/*
 * Schedules plugin tasks on either Folia or the standard Bukkit scheduler and returns a TaskHandle
 * that cancels them. The server type is decided once, when the class loads, by checking whether
 * Folia's RegionizedServer class is present. Each public method then branches on that flag. The
 * Folia branches reach the async and region schedulers through reflection and wrap the returned
 * task object in ReflectionTaskHandle, while the Bukkit branches turn BukkitTask::cancel into the
 * handle. A reflective failure is logged and answered with a no-op handle instead of an exception.
 */
package com.caltevia.scheduler;

import com.caltevia.ChunkLoader;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class PluginScheduler {

    /**
     * Resolved once during class initialisation; every public scheduling method branches on this
     * value.
     */
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");
    /**
     * No-op handle returned when Folia scheduling fails, and the placeholder in the Bukkit timer
     * before the real handle exists, so callers never receive null from these methods.
     */
    private static final TaskHandle EMPTY_TASK = () -> {
    };

    private PluginScheduler() {
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static TaskHandle runAsync(Runnable task) {
        if (FOLIA) {
            return runFoliaAsync(task);
        }

        // Runs off the main server thread.
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskAsynchronously(plugin(), task);
        return bukkitTask::cancel;
    }

    /**
     * Delay and period are in ticks on both paths; on Folia they become milliseconds for the async
     * scheduler, e.g. 20 ticks becomes 1000 ms.
     */
    public static TaskHandle runAsyncTimer(Runnable task, long initialDelayTicks, long periodTicks) {
        if (FOLIA) {
            return runFoliaAsyncTimer(task, initialDelayTicks, periodTicks);
        }

        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimerAsynchronously(
                plugin(),
                task,
                initialDelayTicks,
                periodTicks
        );
        return bukkitTask::cancel;
    }

    public static TaskHandle runAtLocation(Location location, Runnable task) {
        if (FOLIA) {
            return runFoliaRegion(location, task);
        }

        // Outside Folia the location is not used; the task runs on the main server thread.
        BukkitTask bukkitTask = Bukkit.getScheduler().runTask(plugin(), task);
        return bukkitTask::cancel;
    }

    public static TaskHandle runAtLocationLater(Location location, Runnable task, long delayTicks) {
        if (FOLIA) {
            return runFoliaRegionLater(location, task, delayTicks);
        }

        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskLater(plugin(), task, delayTicks);
        return bukkitTask::cancel;
    }

    /**
     * The task receives a handle to its own timer on every run, so it can stop itself from inside
     * the callback.
     */
    public static TaskHandle runAtLocationTimer(Location location, Consumer<TaskHandle> task, long initialDelayTicks, long periodTicks) {
        if (FOLIA) {
            return runFoliaRegionTimer(location, task, initialDelayTicks, periodTicks);
        }

        // The BukkitTask only exists after runTaskTimer returns, so the lambda reads the handle
        // through this reference; a run before the set below would see the no-op EMPTY_TASK.
        AtomicReference<TaskHandle> handle = new AtomicReference<>(EMPTY_TASK);
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(
                plugin(),
                () -> task.accept(handle.get()),
                initialDelayTicks,
                periodTicks
        );
        handle.set(bukkitTask::cancel);
        return handle.get();
    }

    private static TaskHandle runFoliaAsync(Runnable task) {
        try {
            // The static method is looked up by name and invoked with a null receiver, so this
            // compiles against Bukkit APIs that lack it.
            Object scheduler = Bukkit.class.getMethod("getAsyncScheduler").invoke(null);
            // The Runnable is adapted to the Consumer the Folia method takes and ignores the task
            // object passed in; erased generics let the Consumer<Object> cast match the reflective
            // signature.
            Object scheduledTask = scheduler.getClass()
                    .getMethod("runNow", Plugin.class, Consumer.class)
                    .invoke(scheduler, plugin(), (Consumer<Object>) ignored -> task.run());

            return new ReflectionTaskHandle(scheduledTask);
        } catch (ReflectiveOperationException | LinkageError ex) {
            // LinkageError is caught with the reflection errors, so an absent or incompatible
            // class also ends in a logged warning and a no-op handle.
            logSchedulerFailure("async task", ex);
            return EMPTY_TASK;
        }
    }

    private static TaskHandle runFoliaAsyncTimer(Runnable task, long initialDelayTicks, long periodTicks) {
        try {
            Object scheduler = Bukkit.class.getMethod("getAsyncScheduler").invoke(null);
            // Delay and period both pass through ticksToMillis, so a zero initial delay still
            // becomes 1 ms.
            Object scheduledTask = scheduler.getClass()
                    .getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class)
                    .invoke(
                            scheduler,
                            plugin(),
                            (Consumer<Object>) ignored -> task.run(),
                            ticksToMillis(initialDelayTicks),
                            ticksToMillis(periodTicks),
                            TimeUnit.MILLISECONDS
                    );

            return new ReflectionTaskHandle(scheduledTask);
        } catch (ReflectiveOperationException | LinkageError ex) {
            logSchedulerFailure("async timer", ex);
            return EMPTY_TASK;
        }
    }

    private static TaskHandle runFoliaRegion(Location location, Runnable task) {
        try {
            // The region scheduler runs the task on the thread that owns the region containing the
            // location.
            Object scheduler = Bukkit.class.getMethod("getRegionScheduler").invoke(null);
            Object scheduledTask = scheduler.getClass()
                    .getMethod("run", Plugin.class, Location.class, Consumer.class)
                    .invoke(scheduler, plugin(), location, (Consumer<Object>) ignored -> task.run());

            return new ReflectionTaskHandle(scheduledTask);
        } catch (ReflectiveOperationException | LinkageError ex) {
            logSchedulerFailure("region task", ex);
            return EMPTY_TASK;
        }
    }

    private static TaskHandle runFoliaRegionLater(Location location, Runnable task, long delayTicks) {
        try {
            Object scheduler = Bukkit.class.getMethod("getRegionScheduler").invoke(null);
            // The delay is clamped to at least one tick, so 0 or a negative delay runs one tick
            // later; the Bukkit path passes the raw value instead.
            Object scheduledTask = scheduler.getClass()
                    .getMethod("runDelayed", Plugin.class, Location.class, Consumer.class, long.class)
                    .invoke(
                            scheduler,
                            plugin(),
                            location,
                            (Consumer<Object>) ignored -> task.run(),
                            normalizeTicks(delayTicks)
                    );

            return new ReflectionTaskHandle(scheduledTask);
        } catch (ReflectiveOperationException | LinkageError ex) {
            logSchedulerFailure("delayed region task", ex);
            return EMPTY_TASK;
        }
    }

    private static TaskHandle runFoliaRegionTimer(Location location, Consumer<TaskHandle> task, long initialDelayTicks, long periodTicks) {
        try {
            Object scheduler = Bukkit.class.getMethod("getRegionScheduler").invoke(null);
            // Each run wraps the native task object Folia passes in, so the callback's handle
            // cancels this timer; the handle returned below wraps the object runAtFixedRate
            // returns.
            Object scheduledTask = scheduler.getClass()
                    .getMethod("runAtFixedRate", Plugin.class, Location.class, Consumer.class, long.class, long.class)
                    .invoke(scheduler, plugin(), location, (Consumer<Object>) nativeTask -> task.accept(new ReflectionTaskHandle(nativeTask)),
                            normalizeTicks(initialDelayTicks), normalizeTicks(periodTicks));

            return new ReflectionTaskHandle(scheduledTask);
        } catch (ReflectiveOperationException | LinkageError ex) {
            logSchedulerFailure("region timer", ex);
            return EMPTY_TASK;
        }
    }

    // One tick is 50 ms; the result is never below 1 ms
    private static long ticksToMillis(long ticks) {
        // For example 3 ticks gives 150 ms, while 0 or a negative count gives 1 ms.
        return Math.max(1L, ticks * 50L);
    }

    /**
     * Clamps a tick count for the Folia region scheduler, e.g. 0 becomes 1 and 40 stays 40.
     */
    private static long normalizeTicks(long ticks) {
        return Math.max(1L, ticks);
    }

    private static Plugin plugin() {
        return ChunkLoader.getPlugin();
    }

    private static boolean classExists(String className) {
        try {
            // Only ClassNotFoundException counts as absence; finding the class also initialises
            // it.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Logs at WARNING with the stack trace attached, naming which kind of Folia task failed.
     */
    private static void logSchedulerFailure(String taskType, Throwable throwable) {
        ChunkLoader.getPlugin().getLogger().log(
                Level.WARNING,
                "Could not schedule Folia " + taskType + ".",
                throwable
        );
    }

    /**
     * Holds the task object Folia returned, typed as Object because its class is reached only by
     * reflection.
     */
    private static final class ReflectionTaskHandle implements TaskHandle {

        private final Object scheduledTask;

        private ReflectionTaskHandle(Object scheduledTask) {
            this.scheduledTask = scheduledTask;
        }

        @Override
        public void cancel() {
            // A null task object makes cancel a no-op.
            if (scheduledTask == null) {
                return;
            }

            try {
                // The method is looked up on the runtime class and setAccessible allows the call
                // even if that class or method is not public; any Exception is printed, not passed
                // to the caller.
                Method cancel = scheduledTask.getClass().getDeclaredMethod("cancel");
                cancel.setAccessible(true);
                cancel.invoke(scheduledTask);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
