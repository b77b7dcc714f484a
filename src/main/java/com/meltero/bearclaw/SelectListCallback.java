/*
 * Holds one static listener for list selections; call does nothing until setCallback has given
 * one.
 */
package com.meltero.bearclaw;

public class SelectListCallback {

	static public interface Callback {
		public void selectedFile(int index);
	}

	private static Callback callback = null;

	public static void setCallback(Callback cb) {
		callback = cb;
	}

	public static void call(int index) {
		if (callback != null) {
			callback.selectedFile(index);
		}
	}

}
