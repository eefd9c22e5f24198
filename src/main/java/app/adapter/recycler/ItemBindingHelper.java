package app.adapter.recycler;

import android.view.View;

import app.live.base.ItemListener;
import ps.intro.fireiptv.R;

/** Keeps a row's adapter and listener with the row's view. */
public class ItemBindingHelper {
  public static void setAdapter(View row, ChannelListAdapter adapter) {
    row.setTag(R.id.item_adapter, adapter);
  }

  public static void setListener(View row, ItemListener listener) {
    row.setTag(R.id.item_listener, listener);
  }
}
