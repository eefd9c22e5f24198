/*
 * Stand-in for LibVLC's MediaPlayer (see LibVLC.java). It keeps the state that calls set (media,
 * playing, time, audio and subtitle track) and sends its listener the events a player sends for
 * them. A real file's length and tracks are the fields length, audioTracks and spuTracks, which a
 * run sets.
 */
package org.videolan.libvlc;

import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
  public Media media;
  public boolean playing;
  public long time;
  public long length;
  public TrackDescription[] audioTracks;
  public TrackDescription[] spuTracks;
  public int audioTrack = -1;
  public int spuTrack = -1;
  public VLCVideoLayout videoLayout;
  private EventListener listener;

  public static class Event {
    public static final int Opening = 1;
    public static final int Buffering = 2;
    public static final int Playing = 3;
    public static final int Paused = 4;
    public static final int Stopped = 5;
    public static final int EndReached = 6;
    public static final int EncounteredError = 7;
    public static final int TimeChanged = 8;

    public final int type;
    private final float buffering;

    public Event(int type, float buffering) {
      this.type = type;
      this.buffering = buffering;
    }

    public float getBuffering() {
      return buffering;
    }
  }

  public interface EventListener {
    void onEvent(Event event);
  }

  public static class TrackDescription {
    public final int id;
    public final String name;

    public TrackDescription(int id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  /** The video output; the views it shows in are the player's. */
  public class VLCVout {
    public void detachViews() {
      videoLayout = null;
    }
  }

  public MediaPlayer(LibVLC libVlc) {
  }

  public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
    videoLayout = layout;
  }

  public void detachViews() {
    videoLayout = null;
  }

  public VLCVout getVLCVout() {
    return new VLCVout();
  }

  public void setEventListener(EventListener listener) {
    this.listener = listener;
  }

  /**
   * Events reach the listener at once, on the calling thread, inside the call that causes them,
   * with buffering always 0. Real LibVLC sends them later from its native player.
   */
  private void send(int type) {
    if (listener != null)
      listener.onEvent(new Event(type, 0));
  }

  public void setMedia(Media media) {
    this.media = media;
    time = 0;
  }

  public void play() {
    if (media == null)
      return;
    if (time == 0)
      send(Event.Opening);
    playing = true;
    send(Event.Playing);
  }

  public void pause() {
    playing = false;
    send(Event.Paused);
  }

  public void stop() {
    playing = false;
    time = 0;
    send(Event.Stopped);
  }

  public boolean isPlaying() {
    return playing;
  }

  /**
   * Here seeking alone sends TimeChanged, and time never advances by itself, whereas real LibVLC
   * reports time changes as playback moves.
   */
  public void setTime(long time) {
    this.time = Math.max(0, time);
    send(Event.TimeChanged);
  }

  public long getTime() {
    return time;
  }

  public long getLength() {
    return length;
  }

  public TrackDescription[] getAudioTracks() {
    return audioTracks;
  }

  public int getAudioTrack() {
    return audioTrack;
  }

  public void setAudioTrack(int id) {
    audioTrack = id;
  }

  public TrackDescription[] getSpuTracks() {
    return spuTracks;
  }

  public int getSpuTrack() {
    return spuTrack;
  }

  public void setSpuTrack(int id) {
    spuTrack = id;
  }

  public void release() {
    listener = null;
  }
}
