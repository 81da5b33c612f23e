/*
 * Holds the owner, location and key passed to the constructor; the fields are final and none is
 * checked for null, so a moved loader needs a new instance.
 */
package com.caltevia.chunk;

import java.util.UUID;

import org.bukkit.Location;

/**
 * A chunk loader placed by a player, stored under its key.
 */
public class BlockChunk {

    private final UUID owner;
    private final Location location;
    private final UUID key;

    public BlockChunk(UUID owner, Location location, UUID key) {
        this.owner = owner;
        this.location = location;
        this.key = key;
    }

    public UUID getOwner() {
        return owner;
    }

    public Location getLocation() {
        return location;
    }

    public UUID getKey() {
        return key;
    }
}
