/*
 * Stand-in for the Umeng push SDK, which no registry serves: a push message as the app's handlers
 * read it.
 */
package com.umeng.message.entity;

public class UMessage {
    /** The text of a custom message. */
    public String custom;
    /** Which notification style the app builds; 0 is the default one. */
    public int builder_id;
}
