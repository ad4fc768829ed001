// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
