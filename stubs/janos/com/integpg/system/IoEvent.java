/*
 * Stand-in for the unit's runtime: one IO log event, read from /temp/janos/iolog.txt by Iolog.
 */
package com.integpg.system;

public class IoEvent {

    /** epoch milliseconds */
    public long timestamp;

    /** bit n set when input n + 1 changed */
    public int mask;

    /** bit n is the state of input n + 1 after the event */
    public int states;
}
