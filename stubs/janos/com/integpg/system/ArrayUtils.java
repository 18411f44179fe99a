/*
 * Stand-in for the unit's runtime: byte array helpers.
 */
package com.integpg.system;

public class ArrayUtils {

    /**
     * Writes value as 4 bytes, big-endian, at offset.
     */
    public static void setInt(byte[] array, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            array[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }
}
