package ps.intro.fireiptv.customViews.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/** Holds a list's RecyclerView and sets it up for the D-pad. */
public class NRecyclerView extends FrameLayout {
  private final RecyclerView mRecyclerView;

  public NRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mRecyclerView = new RecyclerView(context);
    addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public RecyclerView getmRecyclerView() {
    return mRecyclerView;
  }

  public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    mRecyclerView.setLayoutManager(layoutManager);
  }

  public void setAdapter(RecyclerView.Adapter<?> adapter) {
    mRecyclerView.setAdapter(adapter);
  }

  /** The rows take the D-pad focus, not the list. */
  public void prepare() {
    mRecyclerView.setFocusable(false);
    mRecyclerView.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
  }

  /** Rebinding a row doesn't animate it, so the focused row stays in view. */
  public void finishSetup() {
    mRecyclerView.setItemAnimator(null);
  }
}
