package com.meltero.bearclaw;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a single MediaPlayer. Public methods return error_code ordinals, where 0 means NO_ERROR.
 */
public class AudioPlayer extends Activity{

	private final String C_NAME = "AP";

	public enum error_code {
		NO_ERROR,
		DATA_SOURCE_INTERNAL,
		DATA_SOURCE_EXTERNAL,
		AUDIO_STREAM_TYPE,
		VOLUME_BUTTON_STREAM,
		PLAYBACK,
		PLAYBACK_OFFSET,
		PLAYBACK_OFFSET_TIMER,
		PAUSE,
		STOP,
		DESTROY,
		DURATION,
		CURRENT_POSITION,
	}

	// media player
	MediaPlayer mp;

	// task
	StopperTask timerTask = null;

	// timer
	Timer mTimer = null;

	// handler
	Handler mHandler = new Handler();

	// loop for handler
	boolean loopForTimer = false;

	// offset for play back
	int offsetForTimer;

	/**
	 * init
	 * @param context = context(package name)
	 * @param resid = resouce id
	 * @param stream_type = audio stream type
	 */
	public int create(Context context, int resid, int stream_type) {
		// Releases any previous player and timer before a new one replaces mp.
		stop();

		mp = new MediaPlayer();
		String uri = "android.resource://" + context.getPackageName() + "/" + String.valueOf(resid);

		try {
			mp.setDataSource(context, Uri.parse(uri));
		} catch (IOException e) {
			Log.e("exception", "path="+uri);
			return error_code.DATA_SOURCE_INTERNAL.ordinal(); // failed to set source
		}

		try {
			mp.setAudioStreamType(stream_type);
		} catch (Exception e) {
			Log.e("exception", "type="+stream_type);
			return error_code.AUDIO_STREAM_TYPE.ordinal(); // invalid arguments
		}

		// The player releases itself and clears mp when playback ends, unless the timer loops it
		// from the offset and restarts this same player.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (loopForTimer) return;
				Log.i("AudioPlayer", "Released");
				AudioPlayer.this.release();
			}
		});

		return error_code.NO_ERROR.ordinal();
	}

	/**
	 * init
	 * @param path path for audio file
	 * @param stream_type audio stream type
	 */
	public int create(String path, int stream_type) {

		// Releases any previous player and timer before a new one replaces mp.
		stop();

		mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
		} catch (Exception e) {
			Log.e("exception", "path="+path);
			return error_code.DATA_SOURCE_EXTERNAL.ordinal(); // invalid arguments
		}

		try {
			mp.setAudioStreamType(stream_type);
		} catch (Exception e) {
			Log.e("exception", "type="+stream_type);
			return error_code.AUDIO_STREAM_TYPE.ordinal(); //invalid arguments;
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (loopForTimer) return;
				Log.i("AudioPlayer", "Released");
				AudioPlayer.this.release();
			}
		});

		return error_code.NO_ERROR.ordinal();
	}


	/**
	 * set volume button stream
	 * @param context
	 * @param stream_type
	 */
	public int setVolumeButtonStream(Context context, int stream_type) {
		try {
			((android.app.Activity) context).setVolumeControlStream(stream_type);
		} catch (Exception e) {
			Log.e("exception", "type="+stream_type);
			return error_code.VOLUME_BUTTON_STREAM.ordinal();
		}

		return error_code.NO_ERROR.ordinal();
	}

	/**
	 * play
	 * @param loop
	 */
	public int play(boolean loop) {
		if (mp != null) {
			try {
				mp.setLooping(loop);
				// prepare() must come after the data source is set and before start(). Calling
				// play twice on the same player makes prepare throw, and PLAYBACK is returned.
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				Log.e("exception", "loop="+loop);
				return error_code.PLAYBACK.ordinal(); // failed to play back
			}
			return error_code.NO_ERROR.ordinal();
		} else {
			Log.e("exception", "NULL");
			return error_code.PLAYBACK.ordinal(); // null handle
		}
	}

	/**
	 * play, with offset & on repeat
	 * @param loop
	 */
	public int play(boolean loop, int offset, int interval) {
		if (mp != null) {
			loopForTimer = loop;
			offsetForTimer = offset;
			try {
				// Looping is left to the timer, which restarts playback at the offset every
				// interval ms instead of from position 0.
				mp.setLooping(false);
				mp.prepare();
				mp.seekTo(offsetForTimer);
				mp.start();
				Log.i("first", "play");

				// start my task
				// schedule (task, wait [ms] , period [ms])
				timerTask = new StopperTask();
				// A daemon timer, so it does not keep the process alive. The first run happens one
				// interval after the start.
				mTimer = new Timer(true);
				mTimer.schedule(timerTask, interval, interval);
			} catch (Exception e) {
				Log.e("exception", "loop="+loop);
				return error_code.PLAYBACK_OFFSET.ordinal(); // failed to play back
			}
			return error_code.NO_ERROR.ordinal();
		} else {
			Log.e("exception", "NULL");
			return error_code.PLAYBACK_OFFSET.ordinal(); // null handle
		}
	}

	/**
	 * stop playback, cancel timer task and release the player
	 * @return
	 */
	public int stop() {

		// The timer is cancelled first so a pending restart cannot touch the player while it is
		// being stopped and released.
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}

			if (mp != null) {
				mp.stop();
			} else {
				Log.e("exception", "NULL");
				// With a null player STOP is returned, but a failure after this point is only
				// logged and NO_ERROR is still returned.
				return error_code.STOP.ordinal(); // null handle
			}
			release();
		}
		catch(Exception e) {
			Log.e("exception", "stop" + e.getMessage());
		}
		return error_code.NO_ERROR.ordinal();
	}

	/**
	 * release the player
	 */
	public int release() {
		if (mp != null) {
			try {
				mp.reset();
				mp.release();
				mp = null;
			} catch (Exception e) {
			}
			return error_code.NO_ERROR.ordinal();
		} else {
			Log.e("exception", "NULL");
			return error_code.DESTROY.ordinal(); // null handle
		}
	}

	/**
	 * play back duration
	 * @return length milisecond
	 */
	public int getLength() {
		int len;

		if (mp != null) {
			try {
				// Prepares the player to read its duration; it is stopped after, so play() can
				// prepare the same player again.
				mp.prepare();
			} catch (Exception e) {
				Log.e("exception", "NULL");
				return -1;
			}
			len = mp.getDuration();
			mp.stop();
			Log.i("len="+len, "ms");
			return len;
		} else {
			Log.e("null", "NULL");
			return -1;
		}
	}

	/**
	 * current count
	 * @return return count
	 */
	public int getCurrentPosition() {
		if(mp != null) {
			return mp.getCurrentPosition();
		}
		else {
			Log.e("null", "NULL");
			return 0;
		}
	}

	public void pause() {
		if(mp!=null)
			mp.pause();
		else
			Log.e("null", "NULL");

	}

	/**
	 * stopper task
	 *
	 */
	class StopperTask extends TimerTask {

		@Override
		public void run() {
			// post a Runnable to handler
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// execution
					if (loopForTimer == true) {

						try {
							mp.stop();
							mp.prepare();
							mp.seekTo(offsetForTimer);
							mp.start();
							Log.i("repeat", "play");
						} catch (Exception e) {
							Log.e("exception", "play");
							// failed to play back
							mTimer.cancel();
							mTimer.purge();
						}
					} else {

						try {
							mp.stop();
							mTimer.cancel();
							mTimer.purge();
							Log.i("repeat", "stop");
						} catch (Exception e) {
							Log.e("exception", "play");
							// failed to play back
							mTimer.cancel();
							mTimer.purge();
						}
					}
				}
			});
		}
	}
}
