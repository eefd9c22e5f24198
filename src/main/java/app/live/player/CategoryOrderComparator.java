/*
 * Sorts categories by ascending view order, returning -1, 0 or 1. For orders 3 and 5, compare
 * returns -1, so 3 comes first.
 */
package app.live.player;

import java.util.Comparator;

import ps.intro.fireiptv.model.TCategoryChannels;

public class CategoryOrderComparator implements Comparator<TCategoryChannels> {
  public CategoryOrderComparator(LivePlayerActivity activity) {
  }

  public int compare(TCategoryChannels left, TCategoryChannels right) {
    return left.getViewOrder() > right.getViewOrder() ? 1 : left.getViewOrder() < right.getViewOrder() ? -1 : 0;
  }
}
