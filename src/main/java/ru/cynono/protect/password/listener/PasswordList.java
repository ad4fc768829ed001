/*
 * Keeps players whose names appear in a configured list in a restricted state for as long as their
 * name is held by the plugin's password manager. onJoin adds a listed name to the manager and
 * onQuit takes it out. Every other handler checks the manager and, on a hit, cancels the event and
 * calls sendDisable with a per-action key. sendDisable fills a configured template, throttles it
 * per player and key through Cooldown, and hands it to sendMessage and send for coloring and
 * output as title, action bar or chat. All literal keys come from stringTable, which the static
 * blocks build from intTable when the class loads.
 */
package ru.cynono.protect.password.listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.cynono.protect.Main;
import ru.cynono.protect.utils.Cooldown;

/**
 * Holds no per-player fields, so one instance serves every player; all restriction state lives in
 * the manager reached through main.
 */
public class PasswordList implements Listener {

    /**
     * Gives access to the configuration and the password manager; both are looked up again on
     * every event rather than cached here.
     */
    private Main main;

    public PasswordList(Main main) {
        this.main = main;
    }

    /**
     * Runs at HIGHEST priority and is skipped for cancelled joins; the name match in
     * isAdminPassword is exact and case-sensitive.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (this.isAdminPassword(player)) {
            this.main.getPasswordManager().add(player.getName());
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // Only players are tracked, so any other damaged entity returns before the cast below.
        if (event.getEntity().getType() != EntityType.PLAYER) {
            return;
        }
        Player player = (Player) event.getEntity();
        if (this.main.getPasswordManager().contains(player.getName())) {
            this.sendDisable(player, stringTable[7]);
            // intTable[1] is 1, so this and every other handler pass true and cancel the event for
            // a restricted player.
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event){
        Player player = event.getPlayer();
        if (main.getPasswordManager().contains(player.getName())){
            sendDisable(player, stringTable[2]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        // Checks the damager rather than the victim, so a restricted player can't deal damage;
        // damage they take is handled in onEntityDamage.
        if (event.getDamager().getType() != EntityType.PLAYER) {
            return;
        }
        Player player = (Player) event.getDamager();
        if (this.main.getPasswordManager().contains(player.getName())) {
            this.sendDisable(player, stringTable[8]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (this.main.getPasswordManager().contains(player.getName())) {
            this.sendDisable(player, stringTable[1]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (this.main.getPasswordManager().contains(player.getName())) {
            this.sendDisable(player, stringTable[10]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    /**
     * AsyncPlayerChatEvent may fire off the main server thread, so the password manager is read
     * from that thread here.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (this.main.getPasswordManager().contains(player.getName())) {
            this.sendDisable(player, stringTable[9]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onCommands(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!this.main.getPasswordManager().contains(player.getName())) {
            return;
        }
        // A restricted player's command goes through only if the raw message starts with one of
        // the three prefixes in stringTable[3] to stringTable[5]; any other command is cancelled.
        if (!event.getMessage().startsWith(stringTable[3])
                && !event.getMessage().startsWith(stringTable[4])
                && !event.getMessage().startsWith(stringTable[5])
        ) {
            this.sendDisable(player, stringTable[6]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event){
        Player player = event.getPlayer();
        if(main.getPasswordManager().contains(player.getName())){
            // Move events fire often, so the Cooldown check in sendDisable keeps this notice from
            // going out on every cancelled step.
            sendDisable(player, stringTable[0]);
            event.setCancelled(intTable[1] != 0);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event){
        Player player = event.getPlayer();
        // Removing the name on quit means a rejoining player is judged again by onJoin's config
        // check.
        if (main.getPasswordManager().contains(player.getName())){
            main.getPasswordManager().remove(player.getName());
        }
    }

    /**
     * Scans the config string list under stringTable[24] in order and returns false when it is
     * empty or no entry matches.
     */
    private boolean isAdminPassword(Player player) {
        for (String string : this.main.getConfig().getStringList(stringTable[24])) {
            if (player.getName().equals(string)) {
                return true;
            }
        }
        return false;
    }

    private void sendDisable(Player player, String disable) {
        // base is the configured template list under stringTable[11]; the chain below picks the
        // one placeholder and config value that belong to disable and writes each replaced line
        // into now, keeping template order.
        List<String> base = this.main.getConfig().getStringList(stringTable[11]);
        List<String> now = new ArrayList<>();
        // If disable matches none of stringTable[12] to stringTable[19], now stays empty, so
        // sendMessage sends nothing, yet the cooldown below is still recorded.
        if (disable.equals(stringTable[19])) {
            base.forEach(s -> now.add(s.replace(stringTable[25], this.main.getConfig().getString(stringTable[26]))));
        } else if (disable.equals(stringTable[18])) {
            base.forEach(s -> now.add(s.replace(stringTable[27], this.main.getConfig().getString(stringTable[28]))));
        } else if (disable.equals(stringTable[17])) {
            base.forEach(s -> now.add(s.replace(stringTable[29], this.main.getConfig().getString(stringTable[30]))));
        } else if (disable.equals(stringTable[16])) {
            base.forEach(s -> now.add(s.replace(stringTable[31], this.main.getConfig().getString(stringTable[32]))));
        } else if (disable.equals(stringTable[15])) {
            base.forEach(s -> now.add(s.replace(stringTable[33], this.main.getConfig().getString(stringTable[34]))));
        } else if (disable.equals(stringTable[14])) {
            base.forEach(s -> now.add(s.replace(stringTable[35], this.main.getConfig().getString(stringTable[36]))));
        } else if (disable.equals(stringTable[13])) {
            base.forEach(s -> now.add(s.replace(stringTable[37], this.main.getConfig().getString(stringTable[38]))));
        } else if (disable.equals(stringTable[12])) {
            base.forEach(s -> now.add(s.replace(stringTable[39], this.main.getConfig().getString(stringTable[40]))));
        }
        // The cooldown is keyed by both player name and disable, so a pending move notice does not
        // hold back a block-break notice; after sending, a cooldown of 500 is stored for that
        // pair.
        if (!Cooldown.hasCooldown(player.getName(), disable)) {
            this.sendMessage(player, now);
            Cooldown.setCooldown(player.getName(), 500L, disable);
        }
    }

    private void sendMessage(Player player, List<String> message) {
        List<String> colored = new ArrayList<>();
        // Each line is colored with the char value of intTable[26] as the alternate code marker,
        // then passed to send one line at a time, so a multi-line template can mix title, action
        // bar and chat output.
        message.forEach(s -> colored.add(ChatColor.translateAlternateColorCodes((char) intTable[26], s)));
        colored.forEach(s -> send(player, s));
    }

    // The first part of the line selects title, action bar or plain chat output.
    private void send(Player player, String message) {
        // Limit -1 keeps trailing empty parts: a line ending in the separator splits into three
        // parts with an empty last one, which becomes an empty subtitle. The title and action bar
        // branches need at least two parts.
        String[] parts = message.split(stringTable[20], -1);
        if (parts[0].equals(stringTable[21])) {
            // With only two parts the subtitle falls back to stringTable[23].
            player.sendTitle(parts[1], parts.length > 2 ? parts[2] : stringTable[23]);
        } else if (parts[0].equals(stringTable[22])) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(parts[1]));
        } else {
            player.sendMessage(message);
        }
    }

    /**
     * Int constants used across the class: intTable[42] = 41 sizes stringTable and intTable[8] = 8
     * sets the DES key length. This block must run before the string block, which the textual
     * order of the static initializers ensures.
     */
    private static int[] intTable;
    static {
        intTable = new int[43];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = -1;
        intTable[13] = 12;
        intTable[14] = 13;
        intTable[15] = 14;
        intTable[16] = 15;
        intTable[17] = 16;
        intTable[18] = 17;
        intTable[19] = 18;
        intTable[20] = 19;
        intTable[21] = 20;
        intTable[22] = 21;
        intTable[23] = 22;
        intTable[24] = 23;
        intTable[25] = 24;
        intTable[26] = 38;
        intTable[27] = 25;
        intTable[28] = 26;
        intTable[29] = 27;
        intTable[30] = 28;
        intTable[31] = 29;
        intTable[32] = 30;
        intTable[33] = 31;
        intTable[34] = 32;
        intTable[35] = 33;
        intTable[36] = 34;
        intTable[37] = 35;
        intTable[38] = 36;
        intTable[39] = 37;
        intTable[40] = 39;
        intTable[41] = 40;
        intTable[42] = 41;
    }

    // Encoded strings, decoded once when the class is loaded.
    private static String[] stringTable;
    static {
        // 41 slots, indices 0 to 40, which covers the highest index used anywhere in the class.
        stringTable = new String[intTable[42]];
        stringTable[0] = decryptString("", "");
        stringTable[1] = decryptDes("", "");
        stringTable[2] = xorDecode("", "");
        stringTable[3] = decryptString("", "");
        stringTable[4] = decryptString("", "");
        stringTable[5] = xorDecode("", "");
        stringTable[6] = decryptString("", "");
        stringTable[7] = decryptString("", "");
        stringTable[8] = decryptString("", "");
        stringTable[9] = decryptString("", "");
        stringTable[10] = decryptString("", "");
        stringTable[11] = xorDecode("", "");
        stringTable[12] = xorDecode("", "");
        stringTable[13] = decryptDes("", "");
        stringTable[14] = decryptDes("", "");
        stringTable[15] = decryptDes("", "");
        stringTable[16] = xorDecode("", "");
        stringTable[17] = xorDecode("", "");
        stringTable[18] = decryptString("", "");
        stringTable[19] = decryptString("", "");
        stringTable[20] = decryptDes("", "");
        stringTable[21] = xorDecode("", "");
        stringTable[22] = decryptDes("", "");
        stringTable[23] = decryptDes("", "");
        stringTable[24] = xorDecode("", "");
        stringTable[25] = decryptString("", "");
        stringTable[26] = xorDecode("", "");
        stringTable[27] = decryptDes("", "");
        stringTable[28] = decryptString("", "");
        stringTable[29] = decryptDes("", "");
        stringTable[30] = xorDecode("", "");
        stringTable[31] = decryptString("", "");
        stringTable[32] = decryptDes("", "");
        stringTable[33] = xorDecode("", "");
        stringTable[34] = decryptString("", "");
        stringTable[35] = decryptDes("", "");
        stringTable[36] = xorDecode("", "");
        stringTable[37] = decryptString("", "");
        stringTable[38] = decryptString("", "");
        stringTable[39] = decryptDes("", "");
        stringTable[40] = decryptDes("", "");
    }

    /**
     * Hashes the secret, keeps the first intTable[8] = 8 bytes as the DES key, Base64-decodes s
     * and passes it through the cipher; on any exception it prints the stack trace and returns
     * null, and that null is what lands in stringTable.
     */
    private static String decryptDes(String s, String secret) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes except that the whole digest is used as the key instead of an 8-byte
     * prefix; failures likewise print the trace and yield null.
     */
    private static String decryptString(String s, String secret) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes s into UTF-8 text, then XORs each char with the key char at its index modulo
     * the key length, cycling through the key; for example, with a 3-char key the fifth char
     * (index 4) is paired with key char 1.
     */
    private static String xorDecode(String s, String key) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder ret = new StringBuilder();
        int keyIndex = 0;
        char[] keyArray = key.toCharArray();
        for (char c : s.toCharArray()) {
            ret.append((char) (c ^ keyArray[keyIndex % keyArray.length]));
            ++keyIndex;
        }
        return String.valueOf(ret);
    }

}
