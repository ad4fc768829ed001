/*
 * Keeps a lazily created list of player names, with duplicate-free adds, membership checks and
 * removal.
 */
package ru.cynono.protect.password;

import java.util.ArrayList;

public class PasswordManager {
    public boolean contains(String player) {
        return getAdmins().contains(player);
    }

    private ArrayList<String> admins;

    public ArrayList<String> getAdmins() {
        // Every method reaches the list through this getter, so none sees a null field.
        return admins == null ? (admins = new ArrayList<>()) : admins;
    }

    public void add(String player) {
        if (!getAdmins().contains(player))
            getAdmins().add(player);
    }

    public void remove(String player) {
        getAdmins().remove(player);
    }
}
