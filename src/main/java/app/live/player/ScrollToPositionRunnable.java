/*
 * Scrolls the activity's category list to the position in categoryIndex. The index is read when
 * run executes, not when this runnable is built.
 */
package app.live.player;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollToPositionRunnable implements Runnable {
  public final LivePlayerActivity owner;

  public ScrollToPositionRunnable(LivePlayerActivity owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    LinearLayoutManager layoutManager = ((LinearLayoutManager) owner.categoryList.getmRecyclerView().getLayoutManager());
    layoutManager.scrollToPosition(owner.categoryIndex);
  }
}
