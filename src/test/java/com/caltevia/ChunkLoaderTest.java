/*
 * Drives the whole start-up path: StandInServer reads plugin.yml, creates the named main class and
 * enables it, and the test checks the static reference.
 */
package com.caltevia;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkLoaderTest {

    @Test
    void serverLoadsAndEnablesThePluginFromPluginYml(@TempDir File server) throws Exception {
        JavaPlugin plugin = StandInServer.load(server);
        StandInServer.enable(plugin);

        assertSame(plugin, ChunkLoader.getPlugin());
        // The chunks folder must already exist right after enabling, before anything is saved.
        assertTrue(new File(server, "plugins/ChunkLoader/chunks").isDirectory());
        StandInServer.disable(plugin);
    }
}
