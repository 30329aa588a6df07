/*
 * Keeps one looping MediaPlayer in static fields, so every screen of this type shares it and music
 * carries from one screen to the next. onStart starts it when autoStartMusic is set, onStop pauses
 * it unless keepMusicPlaying was set, and the static mute flag blocks every start.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

/**
 * A screen with background music shared by all such screens. Music plays only when a subclass
 * names it in getMusicResource; the library names none.
 */
public class BaseMusicActivity extends BaseActivity {
	private static MediaPlayer music;
	private static boolean muted;

	/** Whether onStart starts the music. */
	protected boolean autoStartMusic = true;
	/** Set before onStop to leave the music playing for the next screen; onStop clears it. */
	protected boolean keepMusicPlaying;

	/** Raw resource of the music, 0 for none. */
	protected int getMusicResource() {
		return 0;
	}

	public final boolean isMuted() {
		return muted;
	}

	public final void setMuted(boolean muted) {
		// Unmuting does not resume the music; the next startMusic call does.
		BaseMusicActivity.muted = muted;
		if (muted) {
			pauseMusic();
		}
	}

	protected final void startMusic() {
		if (muted || getMusicResource() == 0) {
			return;
		}
		if (music == null) {
			music = MediaPlayer.create(getApplicationContext(), getMusicResource());
			// create returns null when the resource can't be played; music stays off and the next
			// start tries again.
			if (music == null) {
				return;
			}
			music.setLooping(true);
		}
		if (!music.isPlaying()) {
			music.start();
		}
	}

	protected final void pauseMusic() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		keepMusicPlaying = false;
		if (autoStartMusic) {
			startMusic();
		}
	}

	@Override
	protected void onStop() {
		if (!keepMusicPlaying) {
			pauseMusic();
		}
		keepMusicPlaying = false;
		super.onStop();
	}
}
