// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
