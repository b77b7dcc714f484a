/*
 * Plays a notification sound from a resource id or a file path on the notification stream, but
 * only after enable(true); it starts disabled. Each play releases the single AudioPlayer and
 * recreates it, so a new sound replaces the previous one, and plays it without looping from offset
 * with interval.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.media.AudioManager;

public class NotificationSound {
    private boolean enable = false;
    private AudioPlayer ap;
    public NotificationSound(){
        ap = new AudioPlayer();
    }
    public void enable(boolean enable){
        this.enable = enable;
    }
    public void play(Context context , int id , int offset , int interval){
        if(enable == false){
            return;
        }
        // Release before create so the previous clip is stopped and freed before the player is
        // reused.
        ap.release();
        ap.create(context,id,AudioManager.STREAM_NOTIFICATION);
        ap.play(false , offset , interval);
    }

    public void play(String path , int offset , int interval){
        if(enable == false){
            return;
        }
        ap.release();
        ap.create(path , AudioManager.STREAM_NOTIFICATION);
        ap.play(false , offset , interval);
    }
}
