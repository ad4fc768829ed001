/*
 * Declares no event handlers, so registering it makes the server call nothing.
 */
package ru.cynono.protect.password.listener;

public class Listener implements org.bukkit.event.Listener {
}
