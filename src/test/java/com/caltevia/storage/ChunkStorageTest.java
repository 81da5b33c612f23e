/*
 * Checks ChunkStorage's round trip of chunk loaders through per-key files. Each test gets a new
 * server folder and a newly enabled plug-in, so no saved file carries over. load takes a file name
 * with ".yml", remove takes the bare key, and loadAll gives every stored loader.
 */
package com.caltevia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.ChunkLoader;
import com.caltevia.chunk.BlockChunk;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkStorageTest {

    /**
     * JUnit injects a fresh temporary folder for each test, which becomes the server folder.
     */
    @TempDir
    File server;

    private ChunkStorage storage;

    @BeforeEach
    void enable() throws Exception {
        StandInServer.enable(StandInServer.load(server));
        // Taken through the static plug-in reference, which points at the plug-in enabled just
        // above.
        storage = ChunkLoader.getPlugin().getChunkStorage();
    }

    @Test
    void savesLoadsAndRemovesChunkLoaders() {
        World world = Bukkit.getWorld("world");
        BlockChunk first = new BlockChunk(UUID.randomUUID(), new Location(world, 10, 64, -3), UUID.randomUUID());
        BlockChunk second = new BlockChunk(UUID.randomUUID(), new Location(world, -20, 70, 5), UUID.randomUUID());
        storage.save(first);
        storage.save(second);
        // Each loader is saved as "<key>.yml" under the plug-in's chunks folder.
        File firstFile = new File(server, "plugins/ChunkLoader/chunks/" + first.getKey() + ".yml");
        assertTrue(firstFile.isFile());

        BlockChunk loaded = storage.load(first.getKey() + ".yml");
        assertEquals(first.getOwner(), loaded.getOwner());
        assertEquals(first.getKey(), loaded.getKey());
        // The world must come back as the same instance Bukkit.getWorld gives for its name.
        assertSame(world, loaded.getLocation().getWorld());
        assertEquals(List.of(10, 64, -3), blockOf(loaded));
        assertEquals(second.getOwner(), storage.load(second.getKey() + ".yml").getOwner());
        assertEquals(Set.of(first.getKey(), second.getKey()), keys(storage.loadAll()));

        // remove is given the key without ".yml", unlike load.
        storage.remove(first.getKey().toString());
        assertFalse(firstFile.exists());
        // A removed key loads as null, the same as a key never saved.
        assertNull(storage.load(first.getKey() + ".yml"));
        assertEquals(Set.of(second.getKey()), keys(storage.loadAll()));
    }

    @Test
    void loadingRules() {
        UUID fractional = UUID.randomUUID();
        storage.save(new BlockChunk(UUID.randomUUID(), new Location(Bukkit.getWorld("world"), 1.7, 64.2, -0.5), fractional));
        // Loaded locations are whole blocks, rounded down: 1.7 gives 1, 64.2 gives 64 and -0.5
        // gives -1.
        assertEquals(List.of(1, 64, -1), blockOf(storage.load(fractional + ".yml")));

        assertNull(storage.load(UUID.randomUUID() + ".yml"));

        UUID elsewhere = UUID.randomUUID();
        // Bukkit.getWorld knows no world by this name.
        World notLoaded = () -> "not_loaded";
        storage.save(new BlockChunk(UUID.randomUUID(), new Location(notLoaded, 0, 0, 0), elsewhere));
        // A loader whose world is not loaded still loads, with a null world in its location.
        assertNull(storage.load(elsewhere + ".yml").getLocation().getWorld());
    }

    /**
     * Compares block coordinates, so fractional parts of the location don't matter.
     */
    private static List<Integer> blockOf(BlockChunk chunk) {
        Location location = chunk.getLocation();
        return List.of(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * A set, so the check ignores the order loadAll returns loaders in.
     */
    private static Set<UUID> keys(List<BlockChunk> chunks) {
        return chunks.stream().map(BlockChunk::getKey).collect(Collectors.toSet());
    }
}
