/*
 * Persists block chunks as one YAML file per chunk inside a "chunks" folder under the plugin's
 * data folder, named by the chunk's key. save writes the block coordinates, world name and owner;
 * load rebuilds a BlockChunk from those values and takes its key from the filename. loadAll feeds
 * every filename in the folder through load, and remove deletes a chunk's file by key.
 */
package com.caltevia.storage;

import com.caltevia.ChunkLoader;
import com.caltevia.chunk.BlockChunk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ChunkStorage {

    File file = new File(ChunkLoader.getPlugin().getDataFolder() + File.separator + "chunks" + File.separator);



    /**
     * Creates the folder, including missing parents, so later saves and listings have somewhere to
     * work.
     */
    public ChunkStorage(){
        if(!file.exists()){
            file.mkdirs();
        }
    }

    public void save(BlockChunk blockChunk){
        File f = new File(file.getAbsolutePath() + File.separator + blockChunk.getKey().toString() + ".yml");
        if(!f.exists()){
            try {
                f.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // Loading the existing file before setting values keeps any other keys it already holds
        // when it is saved again.
        FileConfiguration config = YamlConfiguration.loadConfiguration(f);

        config.set("location.x",blockChunk.getLocation().getBlockX());
        config.set("location.y",blockChunk.getLocation().getBlockY());
        config.set("location.z",blockChunk.getLocation().getBlockZ());
        config.set("location.world",blockChunk.getLocation().getWorld().getName());
        config.set("owner",blockChunk.getOwner().toString());
        try {
            config.save(f);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public BlockChunk load(String filename){
        File f = new File(file.getAbsolutePath() + File.separator + filename);
        if(f.exists()){
            FileConfiguration config = YamlConfiguration.loadConfiguration(f);
            int x = config.getInt("location.x");
            int y = config.getInt("location.y");
            int z = config.getInt("location.z");

            World world = Bukkit.getWorld(config.getString("location.world"));
            UUID owner = UUID.fromString(config.getString("owner"));
            Location location = new Location(world,x,y,z);
            // The key is the filename up to its first dot, so "abc.yml" gives "abc", which must
            // parse as a UUID.
            return new BlockChunk(owner,location, UUID.fromString(filename.split("\\.")[0]));
        }else{
            // A null result lets loadAll skip files that vanished between listing and reading.
            return null;
        }
    }

    public List<BlockChunk> loadAll(){
        File[] files = file.listFiles();
        List<BlockChunk> blockChunks = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and an empty list is
        // returned then.
        if(files!=null) {
            for (File f : files) {
                String filename = f.getName();
                BlockChunk blockChunk = load(filename);
                if(blockChunk!=null){
                    blockChunks.add(blockChunk);
                }
            }
        }
        return blockChunks;
    }

    public void remove(String key){
        File f = new File(file.getAbsolutePath() + File.separator + key + ".yml");
        if(f.exists()){
            f.delete();
        }
    }
}
