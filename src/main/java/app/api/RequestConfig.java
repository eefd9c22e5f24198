package app.api;

import app.core.AppLog.AppSettings;

/** Where the panel is, and the key and group of its protocol. */
public class RequestConfig {

  public String baseUrl() {
    return AppSettings.serverUrlSetting().get();
  }

  public String key() {
    return "live-panel";
  }

  public String getGroup() {
    return "live";
  }
}
