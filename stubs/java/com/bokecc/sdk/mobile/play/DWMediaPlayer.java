/*
 * Stand-in for the CC video SDK, which no registry serves: its player. The app only declares a field
 * of this type and plays through the Polyv stand-in, so it has no members.
 */
package com.bokecc.sdk.mobile.play;

public class DWMediaPlayer {
}
