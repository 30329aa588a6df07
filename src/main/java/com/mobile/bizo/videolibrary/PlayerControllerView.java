/*
 * Shows controls over an anchor for a PlayerControl and keeps them in step with it. show makes
 * them visible, refreshes progress and button state, restarts the progress tick and schedules the
 * hide, while hide cancels both messages. The seek bar is scaled to 0–1000 so any duration maps
 * onto it, and a drag freezes updates from the player.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.bizo.reversesound.R;

import java.util.Locale;

/**
 * Playback controls for a PlayerControl: share (previous), play/pause, delete (next), two app
 * buttons, a seek bar in thousandths of the duration and the position and duration texts. It lives
 * inside its anchor view; message 1 of its handler hides it, message 2 ticks the progress.
 */
public class PlayerControllerView extends FrameLayout {

	/**
	 * Player apps the two app buttons hand the video to, by package name.
	 */
	public enum PlayerApp {
		SPEED("org.example.player.speed"),
		VOLUME("org.example.player.volume");

		public final String packageName;

		PlayerApp(String packageName) {
			this.packageName = packageName;
		}
	}

	PlayerControl player;
	/**
	 * While true, updateProgress leaves the seek bar and texts alone.
	 */
	boolean dragging;
	/**
	 * Mirrors the visibility, so show and hide change it only on a real switch.
	 */
	boolean showing;
	Handler handler = new ControllerHandler(this);
	/**
	 * In ms; 0 means no auto-hide.
	 */
	int defaultTimeout = 3000;
	TextView currentTimeText;
	PlayerApp openTargetApp = PlayerApp.SPEED;
	PlayerApp shareTargetApp = PlayerApp.VOLUME;

	private ViewGroup anchor;
	private SeekBar seekBar;
	private TextView durationText;
	private Button playPauseButton;
	private Button previousButton;
	private Button app0Button;
	private Button app1Button;

	public PlayerControllerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.player_controller, this, true);
		currentTimeText = (TextView) findViewById(R.id.player_controller_time);
		durationText = (TextView) findViewById(R.id.player_controller_duration);
		seekBar = (SeekBar) findViewById(R.id.player_controller_seekbar);
		// Thousandths of the duration, see updateProgress.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
		playPauseButton = (Button) findViewById(R.id.player_controller_play);
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
		previousButton = (Button) findViewById(R.id.player_controller_previous);
		previousButton.setOnClickListener(new RewindClickListener(this));
		findViewById(R.id.player_controller_next).setOnClickListener(new ForwardClickListener(this));
		app0Button = (Button) findViewById(R.id.player_controller_app0);
		app0Button.setOnClickListener(new SpeedClickListener(this));
		app1Button = (Button) findViewById(R.id.player_controller_app1);
		app1Button.setOnClickListener(new VolumeClickListener(this));
		// Hidden until show is called.
		setVisibility(View.GONE);
	}

	public void setMediaPlayer(PlayerControl player) {
		this.player = player;
		// The buttons show the new player's state at once.
		refreshControls();
	}

	/**
	 * Moves the controls into the anchor; null detaches and hides them.
	 */
	public void setAnchorView(ViewGroup anchor) {
		// A view can have only one parent, so it leaves the old one before addView.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		this.anchor = anchor;
		if (anchor != null) {
			anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			// Detached controls are also hidden, which stops the handler messages.
			hide();
		}
	}

	/**
	 * Timeout used by show() and after a tap or a drag; 0 keeps the controls up until hide().
	 */
	public void setDefaultShowTimeout(int timeout) {
		this.defaultTimeout = timeout;
	}

	public void show() {
		show(defaultTimeout);
	}

	/**
	 * Shows the controls with fresh progress and state, restarts the progress tick and hides them
	 * after timeout ms (0: never). Does nothing until a player and an anchor are set.
	 */
	public void show(int timeout) {
		if (player == null || anchor == null) {
			return;
		}
		if (!showing) {
			setVisibility(View.VISIBLE);
			showing = true;
		}
		updateProgress();
		refreshControls();
		// Message 2 starts the progress tick now.
		handler.sendEmptyMessage(2);
		// Cancels a pending hide, so each show restarts the timeout: show(3000) at 0 ms and again
		// at 2000 ms hides at 5000 ms.
		handler.removeMessages(1);
		if (timeout != 0) {
			handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
		}
	}

	public void hide() {
		// Both messages are removed, so the tick stops while hidden.
		handler.removeMessages(1);
		handler.removeMessages(2);
		if (showing) {
			setVisibility(View.GONE);
			showing = false;
		}
	}

	/**
	 * Brings the seek bar and time texts to the player's current position (the player is not
	 * moved) and shows the controls for timeout ms (0: never hidden).
	 */
	public void seekTo(int timeout) {
		show(timeout);
	}

	/**
	 * Sets the seek bar, buffer and time texts from the player, unless a drag is running.
	 * 
	 * @return the player's position in ms, or 0 without a player or while dragging
	 */
	public int updateProgress() {
		if (player == null || dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		// With an unknown duration (0 or less) the bar keeps its last value.
		if (duration > 0) {
			// Long math avoids int overflow past about 35 minutes; 30000 of 120000 ms gives 250.
			seekBar.setProgress((int) (1000L * position / duration));
		}
		// Buffer percentage 0–100 becomes 0–1000 to match the seek bar's max.
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		currentTimeText.setText(formatTime(position));
		durationText.setText(formatTime(duration));
		return position;
	}

	/**
	 * Play/pause shows the action a tap does; share needs a player that can seek backward.
	 */
	public void refreshControls() {
		if (player == null) {
			return;
		}
		// While playing, the button offers pause.
		playPauseButton.setText(player.isPlaying() ? R.string.player_controller_pause
				: R.string.player_controller_play);
		previousButton.setEnabled(player.canSeekBackward());
	}

	public void togglePlayPause() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		// Keeps the label in line with the new state.
		refreshControls();
	}

	/**
	 * 65000 ms gives "1:05", 3725000 ms gives "1:02:05".
	 */
	public String formatTime(int timeMs) {
		// Milliseconds are truncated, so 1999 ms shows as 0:01.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		// Hours are not wrapped, so 100 hours shows as 100:00:00.
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public void setApp0Visibility(int visibility) {
		// Takes a View visibility constant such as View.GONE.
		app0Button.setVisibility(visibility);
	}

	public void setApp1Visibility(int visibility) {
		app1Button.setVisibility(visibility);
	}
}
