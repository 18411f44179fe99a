/*
 * Replacement for the unit library's unit configuration.
 */
package com.integpg.janoslib.system;

public class UnitConfig {

    public static int getInputCount() {
        return 8;
    }
}
