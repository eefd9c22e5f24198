package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.api.RequestConfig;
import app.core.AppLog;
import app.iptv.core.ui.player.dialogs.TrackChooserDialog;
import app.network.JsonParser;

public class AppUtils {

  static SharedPreferences store(String name) {
    return AppLog.context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /** Playback positions in ms by key, kept across starts. */
  public static HashMap<String, Long> loadPositions() {
    HashMap<String, Long> positions = new HashMap<>();
    for (Map.Entry<String, ?> entry : store("positions").getAll().entrySet())
      positions.put(entry.getKey(), (Long) entry.getValue());
    return positions;
  }

  public static void savePositions(HashMap<String, Long> positions) {
    SharedPreferences.Editor editor = store("positions").edit();
    for (Map.Entry<String, Long> entry : positions.entrySet())
      editor.putLong(entry.getKey(), entry.getValue());
    editor.apply();
  }

  /** The stored model of that class (JSON under the class name), else a new one. */
  public static <T> T obtainModel(Class<T> type) {
    String json = store("models").getString(type.getName(), null);
    try {
      return json != null ? JsonParser.mapper.readValue(json, type) : type.getDeclaredConstructor().newInstance();
    } catch (IOException | ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A link relative to the panel resolves against its address; an absolute one stays as it is. */
  public static String resolveUrl(String link) {
    return URI.create(new RequestConfig().baseUrl()).resolve(link).toString();
  }

  /**
   * The labels come as (negative, positive), the listeners as (positive, negative). The positive
   * listener decides whether the dialog closes.
   */
  public static void showCustomDialog(Context context, String title, String message, String negativeLabel,
                                      String positiveLabel, View view, DialogInterface.OnClickListener positive,
                                      DialogInterface.OnClickListener negative) {
    AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(view)
            .setNegativeButton(negativeLabel, negative).setPositiveButton(positiveLabel, null).show();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(v -> positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
  }

  public static void showChoiceDialog(Context context, String title, String message, String negativeLabel,
                                      String positiveLabel, DialogInterface.OnClickListener positive,
                                      DialogInterface.OnClickListener negative) {
    showCustomDialog(context, title, message, negativeLabel, positiveLabel, null, positive, negative);
  }

  /** Shows the chooser in a dialog, whole-screen or not, that Back closes or not. */
  public static void showDialog(Activity activity, TrackChooserDialog chooser, boolean fullScreen, boolean cancelable) {
    Dialog dialog = new Dialog(activity);
    dialog.setContentView(chooser);
    dialog.setCancelable(cancelable);
    dialog.show();
    if (fullScreen)
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    chooser.dialog = dialog;
  }

  public static String encodeSerial(String serial) {
    return Base64.encodeToString(String.valueOf(serial).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }

  /** The first hardware address of the device's network interfaces, "" where there is none. */
  public static String getMacAddress() {
    try {
      for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] address = network.getHardwareAddress();
        if (address == null || address.length == 0)
          continue;
        StringBuilder text = new StringBuilder();
        for (byte part : address)
          text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", part));
        return text.toString();
      }
    } catch (SocketException e) {
      AppLog.log(e.toString());
    }
    return "";
  }

  /** Valid only when the caller says so and the key is cached. */
  public static boolean isCacheValid(String key, boolean valid) {
    return valid && store("cache").contains(key);
  }

  public static String readCache(String key) {
    return store("cache").getString(key, "");
  }

  public static void writeCache(String key, String text) {
    store("cache").edit().putString(key, text).apply();
  }

  /**
   * The panel protocol's encoding: each printable ASCII character c becomes k - c (mod 95) in the
   * printable range, k being the key's character at that place. Done twice it gives the text back,
   * so the same call encodes a request and decodes a reply. Other characters pass as they are.
   */
  public static String transform(String text, String key) {
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      out.append(c < 32 || c > 126 ? c : (char) (32 + Math.floorMod(key.charAt(i % key.length()) - c, 95)));
    }
    return out.toString();
  }
}
