/*
 * Replacement for the unit library's string helpers.
 */
package com.integpg.janoslib.utils;

public class StringUtils {

    /**
     * Replaces every occurrence of the literal text target.
     */
    public static String replaceAll(String s, String target, String replacement) {
        return s.replace(target, replacement);
    }
}
