/*
 * Stand-in for the Umeng share SDK, which no registry serves: its switches.
 */
package com.umeng.socialize;

public class Config {
    /** Whether a failed third-party sign-in is also shown as a toast. */
    public static boolean IsToastTip = true;

    private Config() {
    }
}
