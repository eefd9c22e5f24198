package app.live.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ps.intro.fireiptv.model.TCategoryChannels;
import ps.intro.fireiptv.model.TChannel;

/**
 * The start command (see README), not a test: the player in live mode under Robolectric, against the
 * panel stand-in, with the account a login leaves. Prints what the screen shows and writes a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayerStart extends PlayerTestBase {

  @Test
  public void start() throws Exception {
    System.out.println("Panel stand-in at " + server.url());
    LivePlayerActivity activity = startLive();
    // Both conditions are needed: a selected channel alone does not mean the player has asked the
    // server for its stream yet.
    waitFor(() -> activity.selectedChannel != null && server.log.stream().anyMatch(line -> line.startsWith("GET ")));
    System.out.println("Categories: " + names(activity.categoryAdapter.getData(), TCategoryChannels::getCategoryName));
    System.out.println("Channels of " + activity.selectedCategory.getCategoryName() + ": "
        + names(activity.channelAdapter.getData(), TChannel::getStreamDisplayName));
    System.out.println("Playing: " + activity.selectedChannel.getStreamDisplayName());
    // The second field of a log line is the path, such as "/live/52.wav". Dropping its slash
    // avoids a double slash after url(), which already ends in one.
    for (String line : server.log)
      if (line.startsWith("GET "))
        System.out.println("Player asked for: " + server.url() + line.split(" ")[1].substring(1));

    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    // Called only to wait until the opened panel has laid out a row, so that the picture shows the
    // list.
    row(activity.channelList, 0);
    View screen = activity.getWindow().getDecorView();
    // Sized from the decor view, so the picture covers the whole window at the configured screen
    // size.
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream("target/live-player.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: target/live-player.png");
  }
}
