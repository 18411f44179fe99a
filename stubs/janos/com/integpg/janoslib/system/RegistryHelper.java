/*
 * Replacement for the unit library's registry helper.
 */
package com.integpg.janoslib.system;

import com.integpg.system.JANOS;

public class RegistryHelper {

    /**
     * The key's value as an int; the default when the key is absent or not a number.
     */
    public static int getRegistryKey(String key, int defaultValue) {
        try {
            return Integer.parseInt(JANOS.getRegistryString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
