/*
 * Handles a player command that only players listed in the plugin's password manager may use. A
 * listed player must give exactly one argument, which is compared with a stored string. On a
 * mismatch the player gets a failure message and online staff with a permission are alerted. On a
 * match the player's name is removed from the list and a success message is sent. Replies are
 * config string lists sent through a marker-aware sender, and the static string table is filled at
 * class load.
 */
package ru.cynono.protect.password.commands;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.cynono.protect.Main;

public class Password implements CommandExecutor {
    // A line may start with a marker that turns it into a title or an action bar message
    private void send(Player player, String message) {
        // The limit is -1, so trailing empty fields are kept, and a message without the separator
        // comes back whole in parts[0].
        var parts = message.split(strings[8], constants[9]);
        var type = parts[0];
        if (type.equals(strings[9])) {
            var title = parts[1];
            // constants[2] is 2, so the subtitle is the third segment when present and strings[11]
            // otherwise.
            var subtitle = parts.length > constants[2] && parts[2] != null ? parts[2] : strings[11];
            player.sendTitle(title, subtitle);
        } else if (type.equals(strings[10])) {
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent(parts[1])
            );
        } else {
            player.sendMessage(message);
        }
    }

    public Password(Main plugin) {
        main = plugin;
    }

    private Main main;

    private void sendMessage(Player player, List<String> messages) {
        ArrayList<String> out = new ArrayList<>();
        // All lines are colour-translated first and then sent in their original order.
        messages.forEach(s -> out.add(ChatColor.translateAlternateColorCodes((char) constants[13], s)));
        out.forEach(s -> send(player, s));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders only produce a log line; returning true stops Bukkit from printing
        // the command usage.
        if (!(sender instanceof Player)) {
            Bukkit.getLogger().info(strings[0]);
            return true;
        }
        Player player = (Player) sender;
        // Membership is checked by player name, so unlisted players get only the denial messages.
        if (!main.getPasswordManager().contains(player.getName())) {
            sendMessage(player, main.getConfig().getStringList(strings[1]));
            return true;
        }
        // constants[1] is 1, so exactly one argument is accepted.
        if (args.length != constants[1]) {
            sendMessage(player, main.getConfig().getStringList(strings[2]));
            return true;
        }
        String password = args[0];
        // This is an exact, case-sensitive comparison with strings[3].
        if (!password.equals(strings[3])) {
            sendMessage(player, main.getConfig().getStringList(strings[4]));
            // These alert lines skip send(), so markers are not turned into titles; strings[12] in
            // each line is replaced with the sender's name.
            for (Player p : Bukkit.getOnlinePlayers())
                if (p.hasPermission(strings[5]))
                    main.getConfig().getStringList(strings[6]).forEach(
                            s -> p.sendMessage(
                                    ChatColor.translateAlternateColorCodes(
                                            (char) constants[13],
                                            s.replace(
                                                    strings[12],
                                                    player.getName()
                                            )
                                    )
                            )
                    );
            return true;
        }
        // After success the name is gone, so later uses hit the unlisted branch until the name is
        // added again.
        main.getPasswordManager().remove(player.getName());
        sendMessage(player, main.getConfig().getStringList(strings[7]));
        return true;
    }

    private static String[] strings;

    private static int[] constants;

    static {
        // initStrings sizes its array and picks its slots from constants, so initConstants must
        // run first.
        initConstants();
        initStrings();
    }

    private static void initStrings() {
        strings = new String[constants[15]];
        strings[constants[0]] = decryptWithKey("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decryptWithKey("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[4]] = decryptWithKey("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptWithKey("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[10]] = decodeXor("", "");
        strings[constants[11]] = decryptWithKey("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[14]] = decryptDes("", "");
    }

    /**
     * Each entry is built from literal arithmetic; for example, constants[1] to constants[3] are
     * the lengths of one to three spaces (1, 2, 3), and constants[9] is -1.
     */
    private static void initConstants() {
        constants = new int[16];
        constants[0] = (15 + 88 - -29 + 30 ^ 136 + 130 - 178 + 82) & (0x34 ^ 0x38 ^ (0x94 ^ 0x90) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (0x13 ^ 0x65) ^ (0x1b ^ 0x69);
        constants[5] = ((80 + 2 - -26 + 57) ^ (149 + 34 - 28 + 5));
        constants[6] = "   ".length() ^ (0xad ^ 0xa8);
        constants[7] = ((0xb5 ^ 0xb2));
        constants[8] = ((0xcb ^ 0xc3));
        constants[9] = -" ".length();
        constants[10] = ((0x83 ^ 0xad) ^ (0xd ^ 0x2a));
        constants[11] = ((0x48 ^ 0x42));
        constants[12] = ((0x99 ^ 0x92));
        constants[13] = ((0xa7 ^ 0x90) ^ (0xac ^ 0xbd));
        constants[14] = ((0xb1 ^ 0xbd));
        constants[15] = ((0x6f ^ 0x62));
    }

    /**
     * The digest is cut to constants[8] bytes for the DES key, and mode 2 is Cipher.DECRYPT_MODE;
     * the input is Base64-decoded before doFinal. Any failure prints the trace and returns null,
     * leaving that slot null.
     */
    private static String decryptDes(String encodedData, String password) {
        try {
            var digest = MessageDigest.getInstance("");
            var keyBytes = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            var key = new SecretKeySpec(Arrays.copyOf(keyBytes, constants[8]), "DES");
            var cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            var decoded = Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8));
            var decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, but the whole digest is used as the key without truncation.
     */
    private static String decryptWithKey(String encodedData, String key) {
        try {
            var digest = MessageDigest.getInstance("");
            var keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            var secretKey = new SecretKeySpec(keyBytes, "");
            var cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKey);
            var decodedData = Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8));
            var decryptedData = cipher.doFinal(decodedData);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * There is no try block here, so malformed Base64 input throws during class initialisation.
     */
    private static String decodeXor(String encodedData, String key) {
        var msg = new String(Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        for (char c : msg.toCharArray())
            result.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        return result.toString();
    }

}
