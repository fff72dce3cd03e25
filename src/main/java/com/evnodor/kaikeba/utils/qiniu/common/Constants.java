/*
 * Holds shared string constants: a UTF-8 charset name and a version string.
 */
package com.evnodor.kaikeba.utils.qiniu.common;

public final class Constants {

    public final static String UTF_8 = "utf-8";

    public static final String VERSION = "7.1.2";
}
