// Stand-in for the Spigot server: part of the Bukkit API, only what the plugin calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    boolean isOp();

    void setOp(boolean value);

    boolean hasPermission(String name);

    void sendTitle(String title, String subtitle);

    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
