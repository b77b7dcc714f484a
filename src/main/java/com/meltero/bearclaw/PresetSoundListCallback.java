/*
 * Holds a single static listener through which the preset-sound picker reports the chosen resource
 * id and trim range. call does nothing while no listener is registered, and each setCallback
 * replaces the previous one.
 */
package com.meltero.bearclaw;

public class PresetSoundListCallback
{
    private static Callback callback;

    public interface Callback{
        void selectedPresetSound(int selectedId_, int start, int end);
    }

    public static void setCallback(Callback callback_){
        callback = callback_;
    }

    public static void call(int selectedId_, int start, int end){
        if(callback!=null) callback.selectedPresetSound(selectedId_, start, end);
    }
}
