/*
 * Stand-in for LibVLC's engine (org.videolan:libvlc-all), whose native Android code can't load on
 * this JVM. It holds the options and user agent it is given; it decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
  public final List<String> options;
  public String userAgent;

  public LibVLC(Context context, ArrayList<String> options) {
    this.options = new ArrayList<>(options);
  }

  public void setUserAgent(String name, String http) {
    userAgent = http;
  }

  public void release() {
  }
}
