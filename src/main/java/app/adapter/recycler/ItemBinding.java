package app.adapter.recycler;

import app.live.base.ItemListener;

/** A row view that ChannelListAdapter binds to its item. */
public interface ItemBinding<T> {
  void bind(T item, int position);

  void setAdapter(ChannelListAdapter adapter);

  void setListener(ItemListener listener);
}
