// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
