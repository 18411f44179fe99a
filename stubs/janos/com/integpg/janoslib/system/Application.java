/*
 * Replacement for the unit library's application helper.
 */
package com.integpg.janoslib.system;

public class Application {

    /**
     * Prints the assembly's its name, version and newest release.
     */
    public static void init(AssemblyBase assembly) {
        System.out.println(AssemblyBase.NAME + " v" + AssemblyBase.VERSION + " " + AssemblyBase.BUILD_TIME);
        if (null != AssemblyBase.RELEASE_NOTES && 0 < AssemblyBase.RELEASE_NOTES.length) {
            System.out.println("newest release " + AssemblyBase.RELEASE_NOTES[AssemblyBase.RELEASE_NOTES.length - 1]);
        }
    }

    public static String getAppName() {
        return AssemblyBase.NAME;
    }

    /**
     * The watchdog belongs to the unit; off the unit this does nothing.
     */
    public static void enableApplicationWatchdog(int timeout) {
    }
}
