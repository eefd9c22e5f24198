/*
 * Binds list items by passing each one, with this adapter and its layout position, to the row
 * view, which implements ItemBinding.
 */
package app.adapter.recycler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** A list over a row layout whose root is an ItemBinding. */
public class ChannelListAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

  public ChannelListAdapter(int layoutResId) {
    super(layoutResId);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void convert(BaseViewHolder holder, T item) {
    // A row layout whose root view is not an ItemBinding fails here with a ClassCastException.
    ItemBinding<T> row = (ItemBinding<T>) holder.itemView;
    row.setAdapter(this);
    row.bind(item, holder.getLayoutPosition());
  }
}
