/*
 * Strips operator status from players not named in the config's operators list, checking on join
 * and before each command they send.
 */
package ru.cynono.protect.permission;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.cynono.protect.Main;

// Keeps operator status to the names that config.yml lists under operators.
public class AntiPermission implements Listener {
    private Main main;

    public AntiPermission(Main main) {
        this.main = main;
        // Registering here means creating the object is enough; a second instance would run each
        // check twice.
        main.getServer().getPluginManager().registerEvents(this, main);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        this.check(event.getPlayer());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        this.check(event.getPlayer());
    }

    private void check(Player player) {
        // The match is case-sensitive, and a missing or empty list de-ops every operator.
        if (player.isOp() && !this.main.getConfig().getStringList("operators").contains(player.getName())) {
            player.setOp(false);
        }
    }
}
