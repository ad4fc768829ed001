/*
 * Bukkit listener that enforces config-driven rules on chat, commands and block placing and
 * breaking. Each handler reads a list or value from the plugin config at a path taken from the
 * static strings table. It checks the message, the player name or the block's world against that
 * value, and on a match sends the configured lines and cancels the event. Block rules skip players
 * whose name is in the shared PasswordManager. Lines go through sendMessage, which applies color
 * codes and then picks a display form for each line.
 */
package ru.cynono.protect.listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.cynono.protect.Main;

public class Disable implements Listener {
  private static String[] strings;
  
  private static int[] ints;
  private Main main;
  
  static {
    Disable.initInts();
    Disable.initStrings();
  }
  
  public Disable(final Main main) {
    this.main = main;
  }
  
  @EventHandler
  public void onChat(final AsyncPlayerChatEvent event) {
    Player player = event.getPlayer();
    if (this.hasBlockChar(event.getMessage())) {
      this.sendMessage(player, this.main.getConfig().getStringList(Disable.strings[Disable.ints[0]]));
      // ints[1] is 1, so this passes true and the chat message is cancelled.
      event.setCancelled(Disable.ints[1] != 0);
    } 
  }
  
  @EventHandler
  public void onCommand(final PlayerCommandPreprocessEvent event) {
    Player player = event.getPlayer();
    // Only the first matching branch acts. A blocked command from a name in the admin-command list
    // returns at once, so the character checks below are never applied to it.
    if (this.isBlockCommand(event.getMessage())) {
      if (this.isAdminCmd(player)) {
        return;
      }
      this.sendMessage(player, this.main.getConfig().getStringList(Disable.strings[Disable.ints[1]]));
      event.setCancelled((Disable.ints[1] != 0));
    } else if (!this.isAdminSyntax(player) && 
      this.hasBlockChar(event.getMessage())) {
      this.sendMessage(player, this.main.getConfig().getStringList(Disable.strings[Disable.ints[2]]));
      event.setCancelled((Disable.ints[1] != 0));
    } else if (!this.isAdminSyntax(player) && 
      this.hasBlockCharCmd(event.getMessage())) {
      this.sendMessage(player, this.main.getConfig().getStringList(Disable.strings[Disable.ints[3]]));
      event.setCancelled((Disable.ints[1] != 0));
    } 
  }
  
  @EventHandler
  public void onBlockPlaceSpawn(final BlockPlaceEvent event) {
    Player player = event.getPlayer();
    // Players known to the password manager by name skip the world check entirely.
    if (this.main.getPasswordManager().contains(player.getName())) {
      return;
    }
    // The world name is compared with equals, so case matters; if the config path is absent,
    // getString returns null and equals gives false, leaving the block allowed.
    if (event.getBlock().getLocation().getWorld().getName().equals(this.main.getConfig().getString(Disable.strings[Disable.ints[6]]))) {
      this.sendMessage(player, this.main.getConfig().getStringList(Disable.strings[Disable.ints[7]]));
      event.setCancelled((Disable.ints[1] != 0));
    } 
  }
  
  @EventHandler
  public void onBlockBreakSpawn(final BlockBreakEvent event) {
    Player player = event.getPlayer();
    if (this.main.getPasswordManager().contains(player.getName())) {
      return;
    }
    // Breaking reads its own config paths (slots 4 and 5), separate from placing (slots 6 and 7),
    // so each can name a different world and message.
    if (event.getBlock().getLocation().getWorld().getName().equals(this.main.getConfig().getString(Disable.strings[Disable.ints[4]]))) {
      this.sendMessage(player, this.main.getConfig().getStringList(Disable.strings[Disable.ints[5]]));
      event.setCancelled((Disable.ints[1] != 0));
    } 
  }
  
  private void sendMessage(final Player player, final List<String> list) {
    // ints[19] evaluates to 38, which is cast to char and passed as the alternate color-code
    // marker before each line is shown.
    list.forEach(message -> this.send(player, ChatColor.translateAlternateColorCodes((char) Disable.ints[19], message)));
  }
  
  // The first part of the message selects how it is shown: title, action bar or plain chat.
  private void send(final Player player, final String message) {
    // The limit ints[9] is -1, so trailing empty pieces are kept; a line without the separator
    // stays whole as piece 0 and goes to plain chat unless it equals a type word.
    String[] splitted = message.split(Disable.strings[Disable.ints[8]], Disable.ints[9]);
    String type = splitted[Disable.ints[0]];
    if (type.equals(Disable.strings[Disable.ints[10]])) {
      String title = splitted[Disable.ints[1]];
      // The subtitle is piece 2 when it exists, else strings[11]. With only a type and a title,
      // length 2 is not greater than 2, so the fallback is used.
      String description = (splitted.length > Disable.ints[2] && splitted[Disable.ints[2]] != null) ? splitted[Disable.ints[2]] : Disable.strings[Disable.ints[12]];
      player.sendTitle(title, description);
    } else if (type.equals(Disable.strings[Disable.ints[11]])) {
      player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(splitted[Disable.ints[1]]));
    } else {
      // For unrecognised types the whole colored line is sent, separator included.
      player.sendMessage(message);
    } 
  }
  
  /**
   * Substring match: the first config entry found anywhere in the message returns true; an empty
   * or missing list gives false.
   */
  private boolean hasBlockChar(final String message) {
    for (String s : this.main.getConfig().getStringList(Disable.strings[Disable.ints[13]])) {
      if (message.contains(s))
        return (Disable.ints[1] != 0); 
    } 
    return false;
  }
  
  private boolean hasBlockCharCmd(final String message) {
    for (String s : this.main.getConfig().getStringList(Disable.strings[Disable.ints[14]])) {
      if (message.contains(s))
        return (Disable.ints[1] != 0); 
    } 
    return false;
  }
  
  private boolean isBlockCommand(final String command) {
    for (String s : this.main.getConfig().getStringList(Disable.strings[Disable.ints[15]])) {
      // Each entry gets the strings[15] prefix and is matched against the start of the message, so
      // an entry also matches any longer command that begins with it.
      if (command.startsWith(Disable.strings[Disable.ints[16]] + s))
        return (Disable.ints[1] != 0); 
    } 
    return false;
  }
  
  /**
   * Exact, case-sensitive name match against the configured list; isAdminSyntax works the same way
   * on its own list.
   */
  private boolean isAdminCmd(final Player player) {
    for (String name : this.main.getConfig().getStringList(Disable.strings[Disable.ints[18]])) {
      if (player.getName().equals(name))
        return (Disable.ints[1] != 0); 
    } 
    return false;
  }
  
  private boolean isAdminSyntax(final Player player) {
    for (String name : this.main.getConfig().getStringList(Disable.strings[Disable.ints[17]])) {
      if (player.getName().equals(name))
        return (Disable.ints[1] != 0); 
    } 
    return false;
  }
  
  private static void initStrings() {
    // The size is ints[20] = 18. Slots are chosen through ints, and ints[10] to ints[18] hold 9 to
    // 17, so slots 0 to 17 are filled and each slot number equals the ints value used to reach it.
    Disable.strings = new String[Disable.ints[20]];
    Disable.strings[Disable.ints[0]] = decryptWithDigestKey("", "");
    Disable.strings[Disable.ints[1]] = decryptDes("", "");
    Disable.strings[Disable.ints[2]] = decryptWithDigestKey("", "");
    Disable.strings[Disable.ints[3]] = decodeXorString("", "");
    Disable.strings[Disable.ints[4]] = decryptWithDigestKey("", "");
    Disable.strings[Disable.ints[5]] = decodeXorString("", "");
    Disable.strings[Disable.ints[6]] = decodeXorString("", "");
    Disable.strings[Disable.ints[7]] = decryptDes("", "");
    Disable.strings[Disable.ints[8]] = decodeXorString("", "");
    Disable.strings[Disable.ints[10]] = decryptDes("", "");
    Disable.strings[Disable.ints[11]] = decryptDes("", "");
    Disable.strings[Disable.ints[12]] = decryptWithDigestKey("", "");
    Disable.strings[Disable.ints[13]] = decryptWithDigestKey("", "");
    Disable.strings[Disable.ints[14]] = decodeXorString("", "");
    Disable.strings[Disable.ints[15]] = decodeXorString("", "");
    Disable.strings[Disable.ints[16]] = decryptWithDigestKey("", "");
    Disable.strings[Disable.ints[17]] = decryptDes("", "");
    Disable.strings[Disable.ints[18]] = decodeXorString("", "");
  }
  
  // Base64-decodes the data, then XORs it with the repeating key.
  private static String decodeXorString(String data, final String key) {
    data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder decrypted = new StringBuilder();
    char[] keyChars = key.toCharArray();
    for (int i = Disable.ints[0]; i < data.toCharArray().length; i++) {
      decrypted.append((char)(data.toCharArray()[i] ^ keyChars[i % keyChars.length]));
    }
    return String.valueOf(decrypted);
  }
  
  private static String decryptDes(String data, final String key) {
    try {
      MessageDigest digest = MessageDigest.getInstance("");
      // The key digest is cut to ints[8] = 8 bytes, the key length DES takes; ints[2] = 2 is
      // Cipher.DECRYPT_MODE.
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), Disable.ints[8]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Disable.ints[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  private static String decryptWithDigestKey(String data, final String key) {
    try {
      MessageDigest digest = MessageDigest.getInstance("");
      // Unlike decryptDes, the full digest output becomes the key bytes.
      SecretKeySpec secretKey = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(Disable.ints[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  private static void initInts() {
    // Most entries equal their own index, for example ints[5] = 0x19 ^ 0x1C = 5. From ints[10] on
    // they are one lower, since ints[10] = 0x83 ^ 0x8A = 9. ints[9] is -1.
    Disable.ints = new int[21];
    Disable.ints[0] = 0;
    Disable.ints[1] = " ".length();
    Disable.ints[2] = "  ".length();
    Disable.ints[3] = "   ".length();
    Disable.ints[4] = 0x79 ^ 0x7D;
    Disable.ints[5] = 0x77 ^ 0x6E ^ (0x3C ^ 0x20);
    Disable.ints[6] = 0x8D ^ 0x8B;
    Disable.ints[7] = 0x6E ^ 0x4F ^ (0x55 ^ 0x73);
    Disable.ints[8] = 0xAD ^ 0xA5;
    Disable.ints[9] = -" ".length();
    Disable.ints[10] = 0x83 ^ 0x8A;
    Disable.ints[11] = 0x90 ^ 0x9A;
    Disable.ints[12] = 0x5 ^ 0xE;
    Disable.ints[13] = 0xB0 ^ 0xBC;
    Disable.ints[14] = 0x88 ^ 0x85;
    Disable.ints[15] = 0x93 ^ 0x9D;
    Disable.ints[16] = 0x5A ^ 0x55;
    Disable.ints[17] = 0x5 ^ 0x15;
    Disable.ints[18] = 0x19 ^ 0x7F ^ (0xC8 ^ 0xBF);
    Disable.ints[19] = 0x7D ^ 0x64 ^ (0xB9 ^ 0x86);
    Disable.ints[20] = 0x3B ^ 0x29;
  }
}
