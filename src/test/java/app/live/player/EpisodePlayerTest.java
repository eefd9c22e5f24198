/*
 * Drives LivePlayerActivity under Robolectric with an episode list built from JSON, checking
 * resume and saved positions, moving on between episodes, the ExoPlayer controls and track
 * dialogs, the buffering bar setting and the VLC mode controls. Each episode's stream points at
 * the test server's series path, so the server's log and requested show which episode was fetched.
 * Screens built by hand are added to started, and waitFor polls until its condition holds.
 */
package app.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer.TrackDescription;

import app.core.AppLog.AppSettings;
import app.network.JsonParser;
import app.util.AppUtils;
import ps.intro.fireiptv.R;
import ps.intro.fireiptv.model.EpisodesItem;

/** Episode mode, in ExoPlayer and in VLC mode. */
public class EpisodePlayerTest extends PlayerTestBase {

  /**
   * Builds the Intent that episode mode reads: each name becomes an episode of that name streaming
   * from the server's series path, so "e1" gives series/e1.wav, and playback begins at index 0.
   */
  Intent episodes(String... names) throws Exception {
    StringBuilder json = new StringBuilder();
    for (String name : names)
      json.append(json.length() > 0 ? "," : "").append("{\"episodeName\":\"").append(name)
          .append("\",\"streamUrl\":\"").append(server.url()).append("series/").append(name).append(".wav\"}");
    // Parsing through JsonParser fills EpisodesItem fields that have no setters; the ArrayList
    // copy goes in as a Serializable extra.
    ArrayList<EpisodesItem> episodes = new ArrayList<>(JsonParser.parseList("[" + json + "]", EpisodesItem.class));
    return new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class)
        .putExtra("episodes", episodes).putExtra("episodeIndex", 0);
  }

  @Test
  public void episodeResumesSavesItsPositionAndTheNextStartsAtTheEnd() throws Exception {
    // A stored position of 1200 ms under the key e1 is where the first episode should resume.
    HashMap<String, Long> positions = new HashMap<>();
    positions.put("e1", 1200L);
    AppUtils.savePositions(positions);
    ActivityController<LivePlayerActivity> screen = Robolectric.buildActivity(LivePlayerActivity.class, episodes("e1", "e2"));
    started.add(screen);
    // Only create has run, so the check below shows the resume position is applied while the
    // player is set up, before start.
    LivePlayerActivity activity = screen.create().get();
    assertEquals(1200, activity.exoPlayer.getCurrentPosition());
    screen.start().resume().visible();

    // e1 plays to its end, and the activity moves on by itself to index 1 and requests e2's
    // stream.
    waitFor(() -> activity.episodeIndex == 1 && requested("series/e2.wav"));
    // Waiting for e2 to end too places its position at the end.
    waitFor(() -> activity.exoPlayer.getPlaybackState() == Player.STATE_ENDED);
    assertEquals(1, activity.episodeIndex);
    long position = activity.exoPlayer.getCurrentPosition();
    // Destroying the screen saves e2's position under its episode name, equal to where it ended.
    screen.pause().stop().destroy();
    assertEquals(position, (long) AppUtils.loadPositions().get("e2"));

    // With no episode and no stream there is nothing to play, and the screen closes.
    assertTrue(start(new Intent()).isFinishing());
  }

  @Test
  public void exoPlayerControls() throws Exception {
    LivePlayerActivity activity = start(episodes("e1"));
    waitFor(() -> activity.exoPlayer.isPlaying());
    // The play/pause key toggles playWhenReady on each press.
    press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertFalse(activity.exoPlayer.getPlayWhenReady());
    press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertTrue(activity.exoPlayer.getPlayWhenReady());

    // Hiding the controller first lets each check show that the center key, and then a click on
    // the surface frame, brings it back.
    activity.playerView.hideController();
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(activity.playerView.isControllerVisible());
    activity.playerView.hideController();
    activity.surfaceFrame.performClick();
    assertTrue(activity.playerView.isControllerVisible());

    // From the end, rewind is checked to reach 0, so the rewind step is at least the clip's
    // length, and forward to pass 2000 ms.
    waitFor(() -> activity.exoPlayer.getPlaybackState() == Player.STATE_ENDED);
    activity.findViewById(R.id.exoRewindButton).performClick();
    assertEquals(0, activity.exoPlayer.getCurrentPosition());
    activity.findViewById(R.id.exoForwardButton).performClick();
    assertTrue(activity.exoPlayer.getCurrentPosition() > 2000);

    // Dialogs are built on the main looper, hence the idle; the test clip has no subtitle track,
    // so this list is empty.
    activity.findViewById(R.id.exoSubtitleButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    ShadowDialog.getLatestDialog().dismiss();
    activity.findViewById(R.id.exoAudioButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The one audio track is listed; picking it puts a single override in the selector, keyed by
    // an audio track group.
    ListView tracks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    assertEquals(1, tracks.getCount());
    tracks.performItemClick(null, 0, 0);
    assertEquals(1, activity.trackSelector.getParameters().overrides.size());
    assertEquals(C.TRACK_TYPE_AUDIO, activity.trackSelector.getParameters().overrides.keySet().iterator().next().type);
  }

  @Test
  public void bufferingIndicatorFollowsTheSetting() throws Exception {
    // With the server stopped the stream never loads, so both players stay buffering and only the
    // setting decides whether the bar shows.
    server.stop();
    LivePlayerActivity shown = start(episodes("e1"));
    assertEquals(Player.STATE_BUFFERING, shown.exoPlayer.getPlaybackState());
    assertEquals(View.VISIBLE, shown.bufferingBar.getVisibility());
    AppSettings.showBufferingSetting().set(false);
    LivePlayerActivity hidden = start(episodes("e1"));
    assertEquals(Player.STATE_BUFFERING, hidden.exoPlayer.getPlaybackState());
    assertEquals(View.GONE, hidden.bufferingBar.getVisibility());
  }

  @Test
  public void vlcControls() throws Exception {
    // VLC mode plays through the VLC player, whose length and track fields the test sets directly
    // to stage each case.
    AppSettings.vlcModeSetting().set(true);
    LivePlayerActivity activity = start(episodes("e1"));
    assertTrue(activity.vlcPlayer.isPlaying());
    // The media's URI is the episode's stream URL as given.
    assertEquals(server.url() + "series/e1.wav", activity.vlcPlayer.media.uri.toString());
    assertEquals(View.VISIBLE, activity.controlsPanel.getVisibility());
    // Eight idle seconds on the main looper are enough for the controls panel to hide itself; the
    // center key shows it again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    assertEquals(View.GONE, activity.controlsPanel.getVisibility());
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(View.VISIBLE, activity.controlsPanel.getVisibility());

    // A length of 600000 ms becomes the seek bar's maximum and the duration text 00:10:00.
    activity.vlcPlayer.length = 600000;
    // Each click on the focus view toggles between pause and play.
    activity.focusView.performClick();
    assertFalse(activity.vlcPlayer.isPlaying());
    activity.focusView.performClick();
    assertTrue(activity.vlcPlayer.isPlaying());
    assertEquals(600000, activity.seekBar.getMax());
    // Two forwards and one rewind end at 60000 ms, which the seek bar, the 00:01:00 text and e1's
    // saved position all reflect.
    activity.findViewById(R.id.vlcForwardButton).performClick();
    activity.findViewById(R.id.vlcForwardButton).performClick();
    activity.findViewById(R.id.vlcRewindButton).performClick();
    assertEquals(60000, activity.vlcPlayer.getTime());
    assertEquals(60000, activity.seekBar.getProgress());
    assertEquals("00:01:00", activity.currentTimeView.getText().toString());
    assertEquals("00:10:00", activity.durationView.getText().toString());
    assertEquals(60000L, (long) AppUtils.loadPositions().get("e1"));
    // The listener is called by hand with fromUser true, as a user drag would report; the player
    // then seeks to 120000 ms.
    activity.seekBar.setProgress(120000);
    shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 120000, true);
    assertEquals(120000, activity.vlcPlayer.getTime());

    // Before any audio tracks are staged, the audio button shows the no_sound message; with an
    // empty subtitle array, no_subtitles comes in a toast whose view is a TextView, as ToastHelper
    // builds.
    activity.findViewById(R.id.vlcAudioButton).performClick();
    assertEquals(activity.getString(R.string.no_sound), ShadowToast.getTextOfLatestToast());
    activity.vlcPlayer.spuTracks = new TrackDescription[0];
    activity.findViewById(R.id.vlcSubtitleButton).performClick();
    assertEquals(activity.getString(R.string.no_subtitles), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    // Two audio tracks with track 1 current: the chooser opens with the first button checked, and
    // clicking the second sets audio track 2 and closes the dialog.
    activity.vlcPlayer.audioTracks = new TrackDescription[]{new TrackDescription(1, "English"), new TrackDescription(2, "Arabic")};
    activity.vlcPlayer.audioTrack = 1;
    activity.findViewById(R.id.vlcAudioButton).performClick();
    RadioGroup choices = activity.trackDialog.findViewById(R.id.trackGroup);
    assertTrue(((RadioButton) choices.getChildAt(0)).isChecked());
    choices.getChildAt(1).performClick();
    assertEquals(2, activity.vlcPlayer.getAudioTrack());
    assertFalse(activity.trackDialog.dialog.isShowing());
  }
}
