/*
 * Holder of one category's fields, read through getters; selected is transient, kept out of
 * serialization, and marks the row the app has chosen.
 */
package ps.intro.fireiptv.model;

/** A live category as the panel lists it. */
public class TCategoryChannels {
  private int id;
  private String categoryName;
  private String categoryIcon;
  private int viewOrder;
  private transient boolean selected;

  public int getId() {
    return id;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public String getCategoryIcon() {
    return categoryIcon;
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
