// Stand-in for the real server's API, not the server itself: only what this plug-in calls.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();
}
