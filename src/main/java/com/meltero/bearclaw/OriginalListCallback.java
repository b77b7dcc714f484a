/*
 * Holds a single static callback and forwards call(callId, i) to it, doing nothing while none is
 * set.
 */
package com.meltero.bearclaw;

public class OriginalListCallback {

	public interface Callback {
		void onOLListItem(int id, int pos);
	}

	private static Callback callback;

	public static void setCallback(Callback c) {
		callback = c;
	}

	public static void call(int callId, int i) {
		if (callback != null) {
			callback.onOLListItem(callId, i);
		}
	}
}
