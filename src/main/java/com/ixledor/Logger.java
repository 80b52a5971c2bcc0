/*
 * Prefixes each message and prints it to standard error when Config.LOG is true.
 */
package com.ixledor;

public class Logger {

    public static void log(String message) {
        if (Config.LOG)
            System.err.println("UNITYPLUGIN - " + message);
    }
}
