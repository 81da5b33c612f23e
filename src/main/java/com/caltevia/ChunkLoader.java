/*
 * Keeps the enabled plug-in in a static field and builds one ChunkStorage in onEnable, so both
 * getters give null until the server enables it.
 */
package com.caltevia;

import com.caltevia.storage.ChunkStorage;

import org.bukkit.plugin.java.JavaPlugin;

public class ChunkLoader extends JavaPlugin {

    private static ChunkLoader plugin;

    private ChunkStorage chunkStorage;

    @Override
    public void onEnable() {
        plugin = this;
        chunkStorage = new ChunkStorage();
    }

    public static ChunkLoader getPlugin() {
        return plugin;
    }

    public ChunkStorage getChunkStorage() {
        return chunkStorage;
    }
}
