/*
 * Holds one channel's fields. The no-argument constructor leaves every field at its default for
 * binding, while the five-argument one builds a channel directly, leaving viewOrder 0 and selected
 * false.
 */
package ps.intro.fireiptv.model;

/** A live channel as the panel lists it; stream is its link, relative to the panel or absolute. */
public class TChannel {
  private int id;
  private int categoryId;
  private String streamDisplayName;
  private String streamIcon;
  private String stream;
  private int viewOrder;
  private transient boolean selected;

  public TChannel() {
  }

  /**
   * The argument order differs from the field order: category id comes first and the channel id
   * third.
   */
  public TChannel(int categoryId, String streamIcon, int id, String streamDisplayName, String stream) {
    this.categoryId = categoryId;
    this.streamIcon = streamIcon;
    this.id = id;
    this.streamDisplayName = streamDisplayName;
    this.stream = stream;
  }

  public int getId() {
    return id;
  }

  public int getCategoryId() {
    return categoryId;
  }

  public String getStreamDisplayName() {
    return streamDisplayName;
  }

  public String getStreamIcon() {
    return streamIcon;
  }

  public String getStream() {
    return stream;
  }

  public int getViewOrder() {
    return viewOrder;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
