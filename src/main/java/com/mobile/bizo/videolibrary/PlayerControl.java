/*
 * Playback operations that the controller view and its listeners call on the attached player;
 * positions and durations are ints that the controller code treats as milliseconds.
 */
package com.mobile.bizo.videolibrary;

public interface PlayerControl {
  void seekTo(int newPosition);
  
  void openInPlayerApp(PlayerControllerView.PlayerApp app);
  
  void shareWithPlayerApp(PlayerControllerView.PlayerApp app);
  
  void start();
  
  void pause();
  
  int getDuration();
  
  int getCurrentPosition();
  
  boolean isPlaying();
  
  int getBufferPercentage();
  
  boolean canSeekBackward();
  
  void skipToPrevious();
  
  void skipToNext();
}
