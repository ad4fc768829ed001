/*
 * Bukkit plugin entry point: on enable it writes the default config, registers three event
 * listeners and one command executor, each given this plugin, then constructs an AntiPermission
 * with it. It also creates a single PasswordManager on first request and hands the same one to
 * every later caller. At class load it fills two static lookup tables, and the enable step takes
 * the command name from them.
 */
package ru.cynono.protect;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bukkit.plugin.java.JavaPlugin;

import ru.cynono.protect.listener.Disable;
import ru.cynono.protect.password.PasswordManager;
import ru.cynono.protect.password.commands.Password;
import ru.cynono.protect.password.listener.Listener;
import ru.cynono.protect.password.listener.PasswordList;
import ru.cynono.protect.permission.AntiPermission;

public class Main extends JavaPlugin {
    private PasswordManager passwordManager;
    
    private static String[] strings;
    
    private static int[] ints;
    
    static {
      Main.initInts();
      Main.initStrings();
    }
    
    @Override
    public void onEnable() {
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(new PasswordList(this), this);
        getServer().getPluginManager().registerEvents(new Disable(this), this);
        getServer().getPluginManager().registerEvents(new Listener(), this);
        getCommand(Main.strings[Main.ints[0]]).setExecutor(new Password(this));
        new AntiPermission(this);
    }
    
    /**
     * Creates the manager on the first call and returns that same instance on every later call, so
     * all listeners share one set of entries.
     */
    public PasswordManager getPasswordManager() {
        if (this.passwordManager == null) {
            return this.passwordManager = new PasswordManager();
        } else {
            return this.passwordManager;
        }
    }
    
    private static void initStrings() {
        Main.strings = new String[Main.ints[1]];
        Main.strings[Main.ints[0]] = Main.decodeXorString("", "");
    }
    
    // Base64-decodes the data, then XORs it with the repeating key.
    private static String decodeXorString(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key repeats: data character i is XORed with key character i % key length, so with a
        // 3-character key, data character 4 uses key character 1.
        for (int i = Main.ints[0]; i < data.toCharArray().length; i++) {
            decrypted.append((char)(data.toCharArray()[i] ^ keyChars[i % keyChars.length]));
        }
        return String.valueOf(decrypted);
    }
    
    private static void initInts() {
        Main.ints = new int[2];
        // Both XOR terms equal 0x1C, so the result is 0x1C & ~0x1C = 0; ints[1] is 1, giving a
        // one-slot strings table.
        Main.ints[0] = (0x68 ^ 0x74) & ~(0x57 ^ 0x4B);
        Main.ints[1] = " ".length();
    }
}
