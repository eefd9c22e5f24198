/*
 * Shows a long toast whose view is a padded white TextView on a background picked by type. The
 * single shared instance holds the type and message, so setType and setMessage come before show,
 * and both keep their values for the next show.
 */
package app.iptv.core.alerts;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppLog;

/** A toast on the current activity, coloured by its type: 1 success, 3 error, any other info. */
public class ToastHelper {
  private static final ToastHelper instance = new ToastHelper();
  private int type;
  private String message;

  public static ToastHelper getInstance() {
    return instance;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void show() {
    TextView text = new TextView(AppLog.currentActivity());
    text.setText(message);
    text.setTextColor(Color.WHITE);
    text.setPadding(32, 16, 32, 16);
    // Green for type 1, red for type 3, blue for anything else, including the unset 0.
    text.setBackgroundColor(type == 1 ? 0xFF2E7D32 : type == 3 ? 0xFFC62828 : 0xFF1565C0);
    Toast toast = new Toast(AppLog.currentActivity());
    toast.setView(text);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }
}
