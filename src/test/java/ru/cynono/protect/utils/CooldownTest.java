/*
 * Checks that a cooldown is tied to both player and key and lapses: a 100 ms cooldown is active at
 * once only for Alice and break, and gone after 150 ms.
 */
package ru.cynono.protect.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CooldownTest {
    @Test
    void holdsPerPlayerAndKeyUntilItRunsOut() throws InterruptedException {
        Cooldown.setCooldown("Alice", 100L, "break");
        assertTrue(Cooldown.hasCooldown("Alice", "break"));
        assertFalse(Cooldown.hasCooldown("Alice", "place"));
        assertFalse(Cooldown.hasCooldown("Bob", "break"));
        Thread.sleep(150L);
        assertFalse(Cooldown.hasCooldown("Alice", "break"));
    }
}
