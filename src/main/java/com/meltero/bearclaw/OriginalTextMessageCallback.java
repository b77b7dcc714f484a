/*
 * Keeps one process-wide Callback; call forwards code and data to it, or does nothing until
 * setCallback supplies one.
 */
package com.meltero.bearclaw;

public class OriginalTextMessageCallback
{
    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static void call(int code, int data) {
        if (callback != null) {
            callback.onOTMButton(code, data);
        }
    }

	public interface Callback {
        public void onOTMButton(int code, int data);
    }

    private static Callback callback;
}

// end of file
