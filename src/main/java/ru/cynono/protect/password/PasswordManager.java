package ru.cynono.protect.password;

import java.util.ArrayList;

public class PasswordManager {
    private static boolean isZero(int value) {
        return value == 0;
    }

    public boolean contains(String player) {
        return getAdmins().contains(player);
    }

    private ArrayList<String> admins;
    private static boolean isNull(Object object) {
        return object == null;
    }

    public ArrayList<String> getAdmins() {
        return isNull(admins) ? (admins = new ArrayList<>()) : admins;
    }

    public void add(String player) {
        if (isZero(getAdmins().contains(player) ? 1 : 0))
            getAdmins().add(player);
    }

    public void remove(String player) {
        getAdmins().remove(player);
    }
}
