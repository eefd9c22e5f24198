/*
 * A layout view that setup fills with a title and one radio button per VLC track, the current one
 * checked. Each button reports its track to the hosting LivePlayerActivity, and
 * AppUtils.showDialog stores the showing dialog in the public field so the dialog can be closed.
 */
package app.iptv.core.ui.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import app.live.player.LivePlayerActivity;
import ps.intro.fireiptv.R;
import ps.intro.fireiptv.model.Track;

/** The view of popup_chooes_track: a title and the VLC tracks, the current one checked. */
public class TrackChooserDialog extends LinearLayout {
  /** The dialog that shows this view. */
  public Dialog dialog;

  public TrackChooserDialog(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setup(String title, List<Track> tracks) {
    ((TextView) findViewById(R.id.trackTitle)).setText(title);
    RadioGroup group = findViewById(R.id.trackGroup);
    for (Track track : tracks) {
      RadioButton button = new RadioButton(getContext());
      button.setText(track.getName());
      group.addView(button);
      button.setChecked(track.isSelected());
      // The context must be a LivePlayerActivity; in the test, a click switches the audio track
      // and closes the dialog.
      button.setOnClickListener(v -> ((LivePlayerActivity) getContext()).onTrackSelected(track));
    }
  }
}
