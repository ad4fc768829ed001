// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Logger getLogger();

    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();
}
