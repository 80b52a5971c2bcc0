/*
 * Compile-time switches; LOG decides whether Logger.log prints anything.
 */
package com.ixledor;

public class Config {
    public final static boolean LOG = true;

    public final static boolean WEB_VIEW_BEHIND_UNITY_VIEW = false;
}
