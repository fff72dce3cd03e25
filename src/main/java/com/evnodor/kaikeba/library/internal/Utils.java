/*
 * Logs a warning under the PullToRefresh tag when a deprecated attribute is used.
 */
package com.evnodor.kaikeba.library.internal;

import android.util.Log;

public class Utils {
	
	static final String LOG_TAG = "PullToRefresh";
	
	/**
	 * Writes one warning line that names the old attribute and its replacement.
	 */
	public static void warnDeprecation(String depreacted, String replacement) {
		Log.w(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
	}

}
