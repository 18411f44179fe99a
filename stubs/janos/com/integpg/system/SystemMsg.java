/*
 * Stand-in for the unit's runtime: a message of the unit's message pump.
 */
package com.integpg.system;

public class SystemMsg {

    public int type;

    public byte[] msg;
}
