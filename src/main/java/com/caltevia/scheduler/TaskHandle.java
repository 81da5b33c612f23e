package com.caltevia.scheduler;

/**
 * Cancels a task scheduled through PluginScheduler.
 */
public interface TaskHandle {

    void cancel();
}
