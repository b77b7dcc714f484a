/*
 * Holds one static colour listener that ColorPicker.onSetColor invokes through call; call does
 * nothing while none is set, and setCallback replaces any earlier one.
 */
package com.meltero.bearclaw;

public class ColorPickerCallback {
    public interface Callback{
        void onColorPicked(int color);
    }

    private static Callback callback;

    public static void setCallback(Callback x){
        callback=x;
    }

    public static void call(int x){
        if(callback!=null) {
            callback.onColorPicked(x);
        }
    }
}
