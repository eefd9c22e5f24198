package app.live.base;

/** What a list row reports to; the rows keep it with ItemBindingHelper. */
public interface ItemListener {
}
