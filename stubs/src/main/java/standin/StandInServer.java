// Stand-in for the Spigot server: loads one plugin as Spigot does, and plays what happens on the server from a console, one step a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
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
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer implements Server, PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final Logger logger = Logger.getLogger("Server");
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }
    };
    private final JavaPlugin plugin;

    // Loads the plugin whose plugin.yml the loader finds, and enables it.
    public StandInServer(ClassLoader loader, File pluginsFolder) throws Exception {
        Bukkit.setServer(this);
        plugin = JavaPluginLoader.loadPlugin(this, loader, pluginsFolder);
        logger.info("[" + plugin.getName() + "] Enabling " + plugin.getName());
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    // java -jar spigot-standin.jar PLUGIN.jar: the plugin's data folder is <name>/ beside its jar.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        File jar = new File(args[0]).getAbsoluteFile();
        StandInServer server = new StandInServer(
                new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()),
                jar.getParentFile());
        server.logger.info("Done; steps: join, quit, op, chat, cmd, console, move, place, break, hurt, hit, drop, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line + "': " + e.getMessage());
            }
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    // One console step: the first word names it, the second a player, the rest is its text.
    public void run(String line) {
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> {
                Player player = new OnlinePlayer(words[1]);
                players.put(player.getName(), player);
                callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1]);
            }
            case "op" -> setOp(words[1], true);
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), rest);
                callEvent(event);
                if (!event.isCancelled()) {
                    System.out.println("<" + words[1] + "> " + event.getMessage());
                }
            }
            case "cmd" -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(words[1]), rest);
                callEvent(event);
                if (!event.isCancelled()) {
                    dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
                }
            }
            case "console" -> dispatchCommand(console, line.substring("console /".length()));
            case "move" -> callEvent(new PlayerMoveEvent(player(words[1])));
            case "place" -> callEvent(new BlockPlaceEvent(block(rest), player(words[1])));
            case "break" -> callEvent(new BlockBreakEvent(block(rest), player(words[1])));
            case "hurt" -> callEvent(new EntityDamageEvent(player(words[1])));
            case "hit" -> callEvent(new EntityDamageByEntityEvent(player(words[1]), player(rest)));
            case "drop" -> callEvent(new PlayerDropItemEvent(player(words[1])));
            default -> System.out.println("Unknown step: " + line);
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Block block(String world) {
        return () -> new Location(() -> world);
    }

    private void setOp(String name, boolean value) {
        // Operator status lives only in this in-memory set keyed by name, so unlike Spigot, which
        // stores operators in ops.json by UUID, it is lost when the server stops and follows a
        // name rather than an account.
        if (value ? operators.add(name) : operators.remove(name)) {
            System.out.println(name + " op: " + value);
        }
    }

    // As Spigot: the line split on spaces, the first part the label.
    private void dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = parts.length == 0 ? null : plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + plugin.getName(), e);
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Spigot also registers handlers the listener class
        // declares as private or protected.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // A handler whose parameter is Event itself is accepted here and then sees every
            // event; Spigot refuses to register it because Event has no handler list.
            if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    // Every handler whose parameter accepts the event, in priority order; a handler's exception is logged and the rest still run.
    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), cause);
            }
        }
        if (event instanceof Cancellable c && c.isCancelled()) {
            System.out.println("cancelled: " + event.getClass().getSimpleName());
        }
    }

    private class OnlinePlayer implements Player {
        private final String name;

        OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public EntityType getType() {
            return EntityType.PLAYER;
        }

        @Override
        public boolean isOp() {
            return operators.contains(name);
        }

        @Override
        public void setOp(boolean value) {
            StandInServer.this.setOp(name, value);
        }

        // A permission that no plugin declares is held by operators, as on Spigot.
        @Override
        public boolean hasPermission(String permission) {
            // The permission name is ignored, so a node a plugin declares with another default, or
            // grants through an attachment, is still decided by operator status alone.
            return isOp();
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public void sendTitle(String title, String subtitle) {
            System.out.println("[" + name + " title] " + title + " | " + subtitle);
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(ChatMessageType position, BaseComponent component) {
                    String where = position == ChatMessageType.ACTION_BAR ? " action bar" : "";
                    System.out.println("[" + name + where + "] " + component.toPlainText());
                }
            };
        }
    }
}
