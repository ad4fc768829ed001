// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit;

public class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
