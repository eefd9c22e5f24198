package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's context, its settings, the activity in front, messages and the log.
 */
public class AppLog {

  public static Context context;
  public static String serial = Build.SERIAL;
  public static String appVersion = "";
  /** The activity in front; BaseActivity records it. */
  public static Activity current;

  public static Activity currentActivity() {
    return current;
  }

  public static void showMessage(String text) {
    Toast.makeText(current != null ? current : context, text, Toast.LENGTH_LONG).show();
  }

  public static void log(String text) {
    Log.i("AppLog", text);
  }

  /** One value in the app's settings store, with the value it has until it is set. */
  public static class Setting<T> {
    final String key;
    final T defaultValue;

    Setting(String key, T defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T get() {
      Object value = store().getAll().get(key);
      return value == null ? defaultValue : (T) value;
    }

    public void set(T value) {
      SharedPreferences.Editor editor = store().edit();
      if (value instanceof Boolean)
        editor.putBoolean(key, (Boolean) value);
      else if (value instanceof Integer)
        editor.putInt(key, (Integer) value);
      else
        editor.putString(key, (String) value);
      editor.apply();
    }

    static SharedPreferences store() {
      return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
  }

  public static class AppSettings {
    /** On: LibVLC plays; off: ExoPlayer. */
    public static Setting<Boolean> vlcModeSetting() {
      return new Setting<>("vlc_mode", false);
    }

    public static Setting<Boolean> showBufferingSetting() {
      return new Setting<>("show_buffering", true);
    }

    /** -1 while none is selected. */
    public static Setting<Integer> selectedCategorySetting() {
      return new Setting<>("selected_category", -1);
    }

    /** -1 while none is selected. */
    public static Setting<Integer> selectedChannelSetting() {
      return new Setting<>("selected_channel", -1);
    }

    public static Setting<String> streamUrlSetting() {
      return new Setting<>("stream_url", "");
    }

    /** The lock password of locked categories and channels. */
    public static Setting<String> passwordSetting() {
      return new Setting<>("lock_password", "");
    }

    /** The panel's address, which RequestConfig.baseUrl() gives. */
    public static Setting<String> serverUrlSetting() {
      return new Setting<>("server_url", "");
    }

    public static Setting<String> tokenSetting() {
      return new Setting<>("token", "");
    }

    public static Setting<String> activationCodeSetting() {
      return new Setting<>("activation_code", "");
    }

    public static Setting<String> usernameSetting() {
      return new Setting<>("username", "");
    }

    public static Setting<String> accountPasswordSetting() {
      return new Setting<>("account_password", "");
    }
  }
}
