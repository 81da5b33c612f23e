// Stand-in for the real server's API, not the server itself: only what this plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
