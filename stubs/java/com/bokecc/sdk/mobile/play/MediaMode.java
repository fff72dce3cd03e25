/*
 * Stand-in for the CC video SDK, which no registry serves: what a download fetches.
 */
package com.bokecc.sdk.mobile.play;

public enum MediaMode {
    VIDEO(1);

    private final int mode;

    MediaMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
