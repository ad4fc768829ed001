// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit.event;

// Handlers run in this order, MONITOR last.
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
