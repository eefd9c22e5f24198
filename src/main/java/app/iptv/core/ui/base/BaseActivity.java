/*
 * Base of the app's activities: it keeps a layout inflater once created and, on each resume,
 * records itself in AppLog.current, which toasts and messages use.
 */
package app.iptv.core.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppLog;

public class BaseActivity extends AppCompatActivity {
  public LayoutInflater inflater;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inflater = getLayoutInflater();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppLog.current = this;
  }
}
