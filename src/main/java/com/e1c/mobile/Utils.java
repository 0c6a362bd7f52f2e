package com.e1c.mobile;

/**
 * Helpers shared by the engine's Java side.
 */
public final class Utils {
	/**
	 * The engine's text for a resource id such as "IDS_ALLOW".
	 */
	public static native String NativeLoadString(String id);

	/**
	 * The directory where files are exchanged with the engine: the app's external files directory.
	 */
	public static String getExchangeDirectory() {
		return App.sActivity.getExternalFilesDir(null).getAbsolutePath();
	}
}
