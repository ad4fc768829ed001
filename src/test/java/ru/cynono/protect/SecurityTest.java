/*
 * Tests collect every record published to the "Server" logger in log. A MONITOR-priority listener
 * keeps the last dispatched event in lastEvent, so a test can see whether the plugin's handlers
 * cancelled it. Each test calls start, directly or through startWithAliceLocked, before any step.
 * detachLog removes the log handler after each test.
 */
package ru.cynono.protect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.cynono.protect.password.commands.Password;
import standin.StandInServer;

// The plugin as the stand-in server loads it from this classpath, played through its console steps.
public class SecurityTest {
    /**
     * JUnit makes a new empty directory for each test, and the loader places the plugin's data
     * folder, named after plugin.yml's name, inside it, so no config carries over between tests.
     */
    @TempDir
    File plugins;

    private final List<LogRecord> log = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // The source class is worked out from the stack on first asking, so ask while the logging call is on it.
            record.getSourceClassName();
            log.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    /**
     * Only the Monitor writes it; after a step it holds the last event that step fired, whatever
     * its type.
     */
    private Event lastEvent;
    private StandInServer server;

    // Sees each event after the plugin's handlers.
    public class Monitor implements Listener {
        @EventHandler(priority = EventPriority.MONITOR)
        public void on(Event event) {
            lastEvent = event;
        }
    }

    private Main start() throws Exception {
        // Attached before the server is built so the enabling message and any SEVERE record from
        // onEnable are caught; the Logger is JVM-wide, which is why detachLog removes it, or
        // handlers from earlier tests would pile up.
        Logger.getLogger("Server").addHandler(logHandler);
        server = new StandInServer(getClass().getClassLoader(), plugins);
        // Order of registration does not matter here, since registerEvents sorts all handlers by
        // priority and MONITOR comes last.
        server.registerEvents(new Monitor(), server.getPlugin());
        return (Main) server.getPlugin();
    }

    @AfterEach
    void detachLog() {
        Logger.getLogger("Server").removeHandler(logHandler);
    }

    private Main startWithAliceLocked() throws Exception {
        Main main = start();
        server.run("join Alice");
        // Putting Alice in the password manager is what the tests below treat as a locked admin;
        // the join comes first because steps such as break and cmd fail for a player who is not
        // online.
        main.getPasswordManager().add("Alice");
        return main;
    }

    private Player player(String name) {
        // Throws NoSuchElementException for a name that is not online, failing the test instead of
        // yielding null.
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void enablesAndItsCommandReachesPassword() throws Exception {
        start();
        // StandInServer logs at SEVERE when onEnable throws, so this asserts the plugin enabled
        // without an exception.
        assertTrue(log.stream().noneMatch(record -> record.getLevel() == Level.SEVERE));
        server.run("console / x");
        // Passes only if some record was logged from inside the Password class; publish fixed each
        // record's source class while that call was still on the stack.
        assertTrue(log.stream().anyMatch(record -> Password.class.getName().equals(record.getSourceClassName())));
    }

    @Test
    void lockedAdminCannotBreakAndIsReleasedOnQuit() throws Exception {
        Main main = startWithAliceLocked();
        // Breaks a block in a world named world; lastEvent is then that BlockBreakEvent after
        // every handler has run.
        server.run("break Alice world");
        assertTrue(((Cancellable) lastEvent).isCancelled());
        // The quit event fires while Alice is still online, and the manager is expected to drop
        // her then.
        server.run("quit Alice");
        assertFalse(main.getPasswordManager().contains("Alice"));
    }

    @Test
    void wrongPasswordKeepsAdminLocked() throws Exception {
        Main main = startWithAliceLocked();
        // A wrong password sent as a player command must leave Alice in the manager.
        server.run("cmd Alice / wrong");
        assertTrue(main.getPasswordManager().contains("Alice"));
    }

    @Test
    void onlyListedOperatorsKeepOperatorStatus() throws Exception {
        File config = new File(plugins, "Security/config.yml");
        config.getParentFile().mkdirs();
        // Written before start, so the plugin reads this file rather than one copied from its jar;
        // the folder name Security has to match the name in plugin.yml.
        Files.writeString(config.toPath(), "operators: [Bob]\n");
        start();
        // op only fills the server's operator set by name, so Alice and Bob hold status before
        // they are online.
        server.run("op Alice");
        server.run("op Bob");
        // Joining fires PlayerJoinEvent, where the operator check is expected to strip Alice, who
        // is not listed, and leave Bob.
        server.run("join Alice");
        server.run("join Bob");
        assertFalse(player("Alice").isOp());
        assertTrue(player("Bob").isOp());
    }
}
