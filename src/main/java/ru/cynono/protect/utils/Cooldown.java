package ru.cynono.protect.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cooldown {
    // When each player's cooldown for each key runs out, in epoch milliseconds. Chat events come from other threads.
    private static final Map<List<String>, Long> ends = new ConcurrentHashMap<>();

    public static boolean hasCooldown(String player, String key) {
        Long end = ends.get(Arrays.asList(player, key));
        return end != null && System.currentTimeMillis() < end;
    }

    public static void setCooldown(String player, long millis, String key) {
        ends.put(Arrays.asList(player, key), System.currentTimeMillis() + millis);
    }
}
