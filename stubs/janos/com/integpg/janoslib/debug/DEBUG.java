/*
 * Replacement for the unit library's debug switches: DEBUG.is(name) is the registry key
 * Debug/<name>, off unless it is true.
 */
package com.integpg.janoslib.debug;

import com.integpg.system.JANOS;

public class DEBUG {

    public static boolean is(String name) {
        return JANOS.getRegistryBoolean("Debug/" + name, false);
    }
}
