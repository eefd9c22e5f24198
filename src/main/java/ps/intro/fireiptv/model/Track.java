/*
 * An immutable VLC audio or subtitle track: its id, its shown name, whether it is the current one
 * and which kind it is. TrackChooserDialog shows the name and checks the selected track.
 */
package ps.intro.fireiptv.model;

/** An audio or subtitle track of the VLC player. */
public class Track {
  private final int id;
  private final String name;
  private final boolean selected;
  private final boolean subTitleTrack;

  public Track(int id, String name, boolean selected, boolean subTitleTrack) {
    this.id = id;
    this.name = name;
    this.selected = selected;
    this.subTitleTrack = subTitleTrack;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isSubTitleTrack() {
    return subTitleTrack;
  }
}
