// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model;

import android.os.Build;

public class ModelUtil {

	/**
	 * True only when android.os.Build describes an emulator (false outside Android and under Robolectric).
	 */
	public static final boolean ANDROID_EMULATOR = isEmulator();

	private static boolean isEmulator() {
		try {
			return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk")
					|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
		} catch (Throwable e) {
			return false;
		}
	}
}
