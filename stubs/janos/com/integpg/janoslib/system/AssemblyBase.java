/*
 * Replacement for the unit library's assembly base: the application's identity, set by its
 * subclass's static block.
 */
package com.integpg.janoslib.system;

public abstract class AssemblyBase {

    protected static String NAME;
    protected static String VERSION;
    protected static String BUILD_TIME;
    protected static ReleaseInfo[] RELEASE_NOTES;
}
