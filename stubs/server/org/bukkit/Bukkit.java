// Stand-in for the real server's API, not the server itself: only what this plug-in calls.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.util.Map;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.StandInScheduler;

/**
 * The server as the plug-in reaches it: one world named "world", loaded when the server starts, as
 * on a new server, and one scheduler that serves the Bukkit and Paper calls.
 */
public final class Bukkit {

    private static final Map<String, World> WORLDS = Map.of("world", () -> "world");
    private static final StandInScheduler SCHEDULER = new StandInScheduler();

    private Bukkit() {
    }

    public static World getWorld(String name) {
        return WORLDS.get(name);
    }

    public static BukkitScheduler getScheduler() {
        return SCHEDULER;
    }

    public static AsyncScheduler getAsyncScheduler() {
        return SCHEDULER;
    }

    public static RegionScheduler getRegionScheduler() {
        return SCHEDULER;
    }
}
