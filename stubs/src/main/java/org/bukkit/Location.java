// Bukkit API stand-in.
package org.bukkit;

import java.util.Objects;

/**
 * Keeps whole block coordinates only, unlike Bukkit's Location, which holds doubles plus yaw and
 * pitch.
 */
public class Location {
    private final World world;
    private final int blockX;
    private final int blockY;
    private final int blockZ;

    public Location(World world, int blockX, int blockY, int blockZ) {
        this.world = world;
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
    }

    public World getWorld() { return world; }

    public int getBlockX() { return blockX; }

    public int getBlockY() { return blockY; }

    public int getBlockZ() { return blockZ; }

    public Chunk getChunk() { return new Chunk(blockX >> 4, blockZ >> 4); }

    @Override
    public boolean equals(Object other) {
        return other instanceof Location location && world == location.world
                && blockX == location.blockX && blockY == location.blockY && blockZ == location.blockZ;
    }

    @Override
    public int hashCode() { return Objects.hash(world, blockX, blockY, blockZ); }
}
