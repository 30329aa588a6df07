/*
 * Audio playback screen built on the VideoPlayer base. A looping MediaPlayer plays the file at
 * videoPath, and a VisualizerView linked to it draws bars. The overridden start, pause, seek and
 * position methods let the base class's controller drive that player. A showingDuration flag marks
 * the finished state: while it is set, the position reads as the full duration and isPlaying as
 * false, and start or seekTo clears it. onPause saves the position and playing state, onStart
 * restores them, and onDestroy releases the players.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.mobile.bizo.common.Log;
import com.mobile.bizo.videolibrary.VideoPlayer;
import com.dalnovex.visualizer.VisualizerView;

import java.io.File;

public class SoundPlayer extends VideoPlayer {
  private MediaPlayer player;
  private MediaPlayer tunnelPlayer;
  private VisualizerView visualizer;

  // lets the player listeners set base class state
  static boolean setAdsDisabled(SoundPlayer player, boolean value) {
    player.adsDisabled = true;
    return true;
  }

  static boolean setShowingDuration(SoundPlayer player, boolean value) {
    player.showingDuration = true;
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Restores the position saved by onPause; playback resumes only if it was running then and the
    // screen is on.
    if (player != null) {
      player.seekTo(moviePosition);
      if (wasMoviePlaying && screenOn) {
        start();
      }
    }

    if (this.controller != null) {
      this.controller.seekTo(0);
    }
  }

  @Override
  protected void onPause() {
    if (player != null && screenOn) {
      Log.d("onPause", "saving");
      final boolean playing = player.isPlaying();
      if (playing) {
        player.pause();
        this.wasMoviePlaying = true;
      } else {
        this.wasMoviePlaying = false;
      }

      // In the finished state 0 is saved, so returning starts from the beginning rather than the
      // end.
      this.moviePosition = this.showingDuration ? 0 : player.getCurrentPosition();
    }
    super.onPause();
    Log.d("VideoPlayer", "onPause ended");
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d("VideoPlayer", "onStop ended");
  }

  @Override
  protected void applyPlayerBackground() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Removes any touch listener from the controller container once the base setup has run.
    controllerContainer.setOnTouchListener(null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i("test", "onDestroy");
    
    // The visualizer is released before the player it was linked to. Each field is nulled, so the
    // null checks in the control methods return their defaults afterwards.
    if(visualizer != null) {
      visualizer.release();
      visualizer = null;
    }
    if (player != null) {
      player.release();
      player = null;
    }
    if (tunnelPlayer != null) {
      tunnelPlayer.release();
      tunnelPlayer = null;
    }
  }

  @Override
  protected final void setupVideoView() {
    Log.i("test", "initVideo");
    visualizer = (VisualizerView) findViewById(R.id.player_visualizer);
    if (visualizer != null) {
      player = MediaPlayer.create(this, Uri.fromFile(new File(videoPath)));
      if (player != null) {
        player.setLooping(true);
        player.setOnPreparedListener(new PlayerPreparedListener(this));
        player.setOnErrorListener(new PlayerErrorListener(this));
        player.setOnCompletionListener(new PlayerCompletionListener(this));

        visualizer.link(player);

        if (visualizer != null) {
          com.dalnovex.visualizer.renderer.BarGraphRenderer renderer = new com.dalnovex.visualizer.renderer.BarGraphRenderer(0xFF00FF00);
          visualizer.addRenderer(renderer);
        }

        // A second player is made only when the "tunnel.decode" property, read through AppFolders
        // with false as the default, is true.
        if (android.support.c.a.AppFolders.getBooleanSystemProperty(this.getClassLoader(), "tunnel.decode", false)) {
          tunnelPlayer = android.support.c.a.AppFolders.createTunnelPlayer(this);
        }

      } else {
        // Without a player the screen cannot play anything, so it shows the error and closes.
        Toast.makeText(
            getApplicationContext(),
            R.string.movie_opening_error,
            Toast.LENGTH_LONG).show();
        this.finish();
      }
    }
  }

  @Override
  protected final boolean isAdAllowed() {
    return false;
  }

  @Override
  protected final void deleteVideo() {
    // Playback stops before the base class deletes the file.
    if (this.player != null) {
      this.player.stop();
    }
    super.deleteVideo();
  }

  @Override
  public final void start() {
    // Starting leaves the finished state, so position and isPlaying follow the live player again.
    this.showingDuration = false;
    if (this.player != null) {
      this.player.start();
    }
  }

  @Override
  public final void pause() {
    if (this.player != null) {
      this.player.pause();
    }
  }

  @Override
  public final int getDuration() {
    // With no player the controller sees a zero-length track.
    if (this.player != null) {
      return this.player.getDuration();
    } else {
      return 0;
    }
  }

  @Override
  public final int getCurrentPosition() {
    if (this.showingDuration) {
      return this.getDuration();
    } else if (this.player != null) {
      return this.player.getCurrentPosition();
    } else {
      return 0;
    }
  }

  @Override
  public final void seekTo(int pos) {
    this.showingDuration = false;
    if (this.player != null) {
      this.player.seekTo(pos);
    }
  }

  @Override
  public final boolean isPlaying() {
    // In the finished state this reports not playing, whatever the looping player itself is doing.
    if (!this.showingDuration && this.player != null) {
      return this.player.isPlaying();
    } else {
      return false;
    }
  }

  @Override
  public final int getBufferPercentage() {
    return 0;
  }

  @Override
  public final boolean canSeekBackward() {
    return true;
  }

  @Override
  public final void skipToPrevious() {
    scanVideoAsType("audio/*");
  }

}
