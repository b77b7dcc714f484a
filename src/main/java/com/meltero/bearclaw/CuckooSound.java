/*
 * Plays a chime as a series of timed strikes. create prepares count players with the sound chosen
 * by SOUND. play then starts a daemon timer that plays the next prepared player every 1.5 seconds
 * on the handler of the thread that called play. After the last strike the timer ticks four more
 * times and then stops itself. create must run before play, and count cannot exceed the 12
 * preallocated players.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CuckooSound {
	public enum SOUND {
		CUCKOO,
		WALL,
		CUCKOO_WALL,
	}
	
	private AudioPlayer audio_player[] = new AudioPlayer[12];
	int play_count;
	int afterglow_count;
		
	CuckooTimer       cuckoo_timer = null;
	
	private Context context;
	
	/**
	 * Ordered to follow SOUND's ordinals, which index this array.
	 */
	int[] sound_list = new int[] {
		R.raw.hashira,
		R.raw.hato,
		R.raw.hato_hashira,
	};
	
	
	CuckooSound( Context context ) {
		this.context = context;
		
		for(int i=0; i<audio_player.length; ++i) audio_player[i] = new AudioPlayer();
	}
	
	public void create( SOUND kind, int count ) {
		play_count      = count;
		afterglow_count= 0;
		
		for(int i=0; i<count; ++i) {
			audio_player[i].create( context, sound_list[kind.ordinal()], AudioManager.STREAM_MUSIC );
		}
	}
	
	public void play() {
		// Cancels any running sequence first, so a new play does not overlap one already running.
		stop();
		
		cuckoo_timer = new CuckooTimer(1500);
	}
	
	public void destroy() {
		for(int i=0; i<audio_player.length; ++i) audio_player[i].release();
	}
	
	public void stop() {
		if( cuckoo_timer!=null ) {
			cuckoo_timer.cancel();
			cuckoo_timer = null;
		}
	}
	
	class CuckooTimer extends TimerTask {
		Timer   timer = null;
		Handler handler;
		int     count = 0;
		
		CuckooTimer( int time ) {
			// Created on the calling thread, so strikes play on that thread's looper rather than
			// on the timer thread.
			handler = new Handler();
			timer   = new Timer(true);
			timer.schedule( this, 0, time );
		}
		
		void sleep( int time ) {
			try{
				Thread.sleep( time );
			} catch( Exception e ) {
			}
		}

		@Override
		public void run() {
			handler.post( new Runnable() {
				@Override
				public void run() {
					// Example with count 3: ticks 0 to 2 play the three players at 0, 1.5 and 3
					// seconds, ticks 3 to 6 only raise afterglow_count to 4, and tick 7 calls
					// stop.
					if( play_count<=count ) {
						if( afterglow_count<4 )   ++afterglow_count;
						else                       stop();
						return;
					}
					
					audio_player[count].play(false);
					++count;
				}
			});
		}
	}
	
}
