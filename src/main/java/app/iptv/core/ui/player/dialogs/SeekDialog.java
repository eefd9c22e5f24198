/*
 * A DialogFragment that reads the selector's current mapped track info and lists every track of
 * the renderers whose type matches the one asked for. Picking one makes that track the selector's
 * override for its type. The selector, type and dismiss listener are set only through newInstance.
 * onCreateDialog expects mapped info to exist, which hasTracks lets a caller check first.
 * Dismissal is passed on to the caller's listener.
 */
package app.iptv.core.ui.player.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;

import java.util.ArrayList;
import java.util.List;

import ps.intro.fireiptv.R;

/** Lists the ExoPlayer tracks of one type (C.TRACK_TYPE_AUDIO or C.TRACK_TYPE_TEXT) and makes the one picked the override. */
public class SeekDialog extends DialogFragment {
  private DefaultTrackSelector trackSelector;
  private int trackType;
  private DialogInterface.OnDismissListener onDismiss;

  /** Whether the selector's current media has tracks. */
  public static boolean hasTracks(DefaultTrackSelector trackSelector) {
    // The mapped info is null until the selector has mapped tracks for the current media.
    MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
    // True as soon as any renderer, of any type, has a track group; false when the info is null or
    // every renderer's groups are empty.
    if (info != null)
      for (int renderer = 0; renderer < info.getRendererCount(); renderer++)
        if (info.getTrackGroups(renderer).length > 0)
          return true;
    return false;
  }

  public static SeekDialog newInstance(DefaultTrackSelector trackSelector, int trackType,
                                       DialogInterface.OnDismissListener onDismiss) {
    SeekDialog dialog = new SeekDialog();
    dialog.trackSelector = trackSelector;
    dialog.trackType = trackType;
    dialog.onDismiss = onDismiss;
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
    List<String> names = new ArrayList<>();
    List<TrackSelectionOverride> overrides = new ArrayList<>();
    for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
      // Only renderers of the requested type contribute; with none, the list is empty, as the
      // test's subtitle dialog shows.
      if (info.getRendererType(renderer) != trackType)
        continue;
      TrackGroupArray groups = info.getTrackGroups(renderer);
      for (int group = 0; group < groups.length; group++)
        for (int track = 0; track < groups.get(group).length; track++) {
          Format format = groups.get(group).getFormat(track);
          // The label is the format's label, else its language, else its 1-based place in the
          // list: a third track with neither shows "3".
          names.add(format.label != null ? format.label : format.language != null ? format.language : String.valueOf(names.size() + 1));
          // overrides stays parallel to names, so the index a click reports picks the matching
          // override.
          overrides.add(new TrackSelectionOverride(groups.get(group), track));
        }
    }
    // A pick builds new parameters from the current ones, replacing any override of that track's
    // type; the AlertDialog then closes.
    return new AlertDialog.Builder(requireContext())
            .setTitle(trackType == C.TRACK_TYPE_TEXT ? R.string.choose_subtitle : R.string.choose_sound)
            .setItems(names.toArray(new String[0]), (dialog, which) -> trackSelector.setParameters(
                    trackSelector.buildUponParameters().setOverrideForType(overrides.get(which))))
            .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The caller's listener runs after the fragment's own dismissal handling; it must not be null.
    onDismiss.onDismiss(dialog);
  }
}
