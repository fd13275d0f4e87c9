package com.rennoren.activity.pomelo_game.manger;

import android.media.AudioManager;
import android.media.MediaPlayer;

/** Plays one voice message at a time; a new one stops the last. */
public class MediaManager {
	private static MediaPlayer mPlayer;

	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(listener);
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// a missing or broken file ends at once, so the caller resets its animation
			listener.onCompletion(mPlayer);
		}
	}
}
