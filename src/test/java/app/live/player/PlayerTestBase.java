package app.live.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppLog.AppSettings;
import panel.PanelServer;
import ps.intro.fireiptv.customViews.recyclerview.NRecyclerView;
import ps.intro.fireiptv.model.LoginModel;

/** The panel stand-in, its account stored as a login leaves it, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
  PanelServer server;
  static final List<ActivityController<LivePlayerActivity>> started = new ArrayList<>();

  @Before
  public void startPanel() throws IOException {
    server = new PanelServer();
    AppSettings.serverUrlSetting().set(server.url());
    AppSettings.usernameSetting().set("demo");
    AppSettings.accountPasswordSetting().set("demo-pass");
    AppSettings.passwordSetting().set("1234");
    RuntimeEnvironment.getApplication().getSharedPreferences("models", Context.MODE_PRIVATE).edit()
        .putString(LoginModel.class.getName(), "{\"userAgent\":\"PlayerTest\"}").commit();
  }

  /** Each screen goes, so that no player of one test plays on into the next. */
  @After
  public void stopPanel() {
    for (ActivityController<LivePlayerActivity> screen : started)
      if (!screen.get().isDestroyed())
        screen.pause().stop().destroy();
    started.clear();
    server.stop();
  }

  /**
   * Lets the main looper and its clock run, a millisecond a step, until the condition holds: ten
   * seconds at most. Small steps let a state of the player that lasts a few of its ticks be seen.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
      Thread.sleep(5);
    }
    assertTrue(condition.getAsBoolean());
  }

  static LivePlayerActivity start(Intent extras) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtras(extras);
    ActivityController<LivePlayerActivity> screen = Robolectric.buildActivity(LivePlayerActivity.class, intent);
    started.add(screen);
    return screen.setup().get();
  }

  /** Live mode, with its lists loaded. */
  static LivePlayerActivity startLive() throws InterruptedException {
    LivePlayerActivity activity = start(new Intent().putExtra("isLive", true));
    waitFor(() -> activity.categoryAdapter.getData().size() == 3 && activity.channelAdapter.getData().size() > 0);
    return activity;
  }

  static void press(Activity activity, int keyCode) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  /** The row shown at that position, once the list is laid out. */
  @SuppressWarnings("unchecked")
  static <T extends View> T row(NRecyclerView list, int position) throws InterruptedException {
    waitFor(() -> list.getmRecyclerView().findViewHolderForAdapterPosition(position) != null);
    return (T) list.getmRecyclerView().findViewHolderForAdapterPosition(position).itemView;
  }

  static <T> List<String> names(List<T> items, Function<T, String> name) {
    List<String> result = new ArrayList<>();
    for (T item : items)
      result.add(name.apply(item));
    return result;
  }

  boolean requested(String path) {
    return server.log.contains("GET /" + path + " PlayerTest");
  }
}
