/*
 * Stand-in for LibVLC's Media (see LibVLC.java): the address and options of one stream.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
  public final Uri uri;
  public final List<String> options = new ArrayList<>();

  public interface EventListener {
  }

  public Media(LibVLC libVlc, Uri uri) {
    this.uri = uri;
  }

  public void addOption(String option) {
    options.add(option);
  }

  public void setHWDecoderEnabled(boolean enabled, boolean force) {
  }

  public void setEventListener(EventListener listener) {
  }

  public void release() {
  }
}
