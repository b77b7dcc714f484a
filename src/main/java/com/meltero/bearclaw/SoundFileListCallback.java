/*
 * Holds one static listener and forwards a chosen sound's path with start and end seconds to it,
 * doing nothing when none is set.
 */
package com.meltero.bearclaw;

public class SoundFileListCallback {
	private static Callback callback;
	
	public static void setCallback(Callback callback){
		SoundFileListCallback.callback = callback;
	}
	
	public static void call(String fileName, int start, int end){
		if(callback != null)callback.selectedSoundFile(fileName, start, end);
	}
	
	public interface Callback {
		void selectedSoundFile(String fileName, int start, int end);
	}
	
}
