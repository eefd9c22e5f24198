/*
 * Drives LivePlayerActivity in live mode against the PanelServer loaded by PlayerTestBase, using
 * only key presses, row clicks and long clicks, dialog buttons and the favourites button. Each
 * test checks the result in three places: the adapters' lists, the saved AppSettings values, and
 * the stream paths that requested() finds in the server log. Locks and favourites are rows of
 * favoriteDao keyed by type and item id. As the assertions pair them, type 1 goes with a channel's
 * favourite icon, type 8 with its lock icon and type 7 with a category's lock icon. The password
 * those locks ask for is the "1234" that PlayerTestBase stores.
 */
package app.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppLog.AppSettings;
import ps.intro.fireiptv.R;
import ps.intro.fireiptv.helper.database.DatabaseHelper;
import ps.intro.fireiptv.model.TCategoryChannels;
import ps.intro.fireiptv.model.TChannel;
import ps.intro.fireiptv.model.TFavorite;

/** Live mode: the lists from the panel, the channel panel and its rows. */
public class LivePlayerActivityTest extends PlayerTestBase {

  /**
   * Looked up again on every call, so after a button press it returns whichever dialog is newest,
   * such as a password dialog opened by that press.
   */
  static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Types the password into the open dialog and presses its positive button. */
  static void enterPassword(String password) {
    ((EditText) dialog().findViewById(R.id.etComments)).setText(password);
    // A wrong password leaves the same dialog showing, so a test can call this again to retry.
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /**
   * Once the lists are loaded, the centre key opens the channel panel, so its rows can then be
   * laid out and clicked.
   */
  static LivePlayerActivity startWithPanel() throws InterruptedException {
    LivePlayerActivity activity = startLive();
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    return activity;
  }

  /**
   * True for any favoriteDao row of that type and item id, so it also serves for the type 1
   * favourite rows.
   */
  static boolean locked(int type, int id) {
    return DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(type, id) != null;
  }

  @Test
  public void liveStartListsByViewOrderAndPlaysTheFirstChannel() throws Exception {
    LivePlayerActivity activity = startLive();
    assertEquals("[Sports, News, Movies]", names(activity.categoryAdapter.getData(), TCategoryChannels::getCategoryName).toString());
    assertEquals("[Sports One, Sports Two, Sports Three]", names(activity.channelAdapter.getData(), TChannel::getStreamDisplayName).toString());
    // Sports One, the first channel of the first category, has id 52, so its stream is the first
    // one asked for.
    waitFor(() -> requested("live/52.wav"));
    assertEquals(52, (int) AppSettings.selectedChannelSetting().get());

    // A streamUrl extra makes the player ask for that path instead of the first channel's.
    start(new Intent().putExtra("isLive", true).putExtra("streamUrl", "live/80.wav"));
    waitFor(() -> requested("live/80.wav"));

    // Channels that come before the categories are listed once the categories come.
    server.stop();
    LivePlayerActivity late = start(new Intent().putExtra("isLive", true));
    // Waits for any value, even one a failed fetch leaves, so the setValue calls below come after
    // it.
    waitFor(() -> late.viewModel.getCategories().getValue() != null && late.viewModel.getChannels().getValue() != null);
    // Channels are set before categories, so the channel list can only fill once the categories
    // arrive. The three rows are those of Sports.
    late.viewModel.getChannels().setValue(activity.viewModel.getChannels().getValue());
    late.viewModel.getCategories().setValue(activity.viewModel.getCategories().getValue());
    assertEquals(3, late.channelAdapter.getData().size());
  }

  @Test
  public void liveStartResumesTheSavedCategoryAndChannel() throws Exception {
    // Category 3 is News and channel 31 is News One, so the start should select the second
    // category rather than the first.
    AppSettings.selectedCategorySetting().set(3);
    AppSettings.selectedChannelSetting().set(31);
    AppSettings.streamUrlSetting().set("live/31.wav");
    LivePlayerActivity activity = startLive();
    assertEquals("News", activity.selectedCategory.getCategoryName());
    assertEquals(1, activity.categoryIndex);
    assertEquals("[News One, News Two]", names(activity.channelAdapter.getData(), TChannel::getStreamDisplayName).toString());
    assertEquals(31, activity.selectedChannel.getId());
    waitFor(() -> requested("live/31.wav"));
  }

  @Test
  public void okTogglesThePanelAndFetchesAgainBeforeTheLists() throws Exception {
    // The first fetch sends a wrong account password, and the panel answers it with a blank reply,
    // so the lists stay empty until the correct password is restored.
    AppSettings.accountPasswordSetting().set("wrong");
    LivePlayerActivity activity = start(new Intent().putExtra("isLive", true));
    waitFor(() -> activity.viewModel.getCategories().getValue() != null && activity.viewModel.getChannels().getValue() != null);
    AppSettings.accountPasswordSetting().set("demo-pass");
    // While the lists are empty, the centre key fetches again instead of opening the panel, which
    // is why the panel is still GONE afterwards.
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    waitFor(() -> activity.categoryAdapter.getData().size() == 3);
    assertEquals(View.GONE, activity.channelPanel.getVisibility());

    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(View.VISIBLE, activity.channelPanel.getVisibility());
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(View.GONE, activity.channelPanel.getVisibility());

    // With the panel open, the first back only closes the panel. The second one finishes the
    // activity.
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    press(activity, KeyEvent.KEYCODE_BACK);
    assertEquals(View.GONE, activity.channelPanel.getVisibility());
    assertFalse(activity.isFinishing());
    press(activity, KeyEvent.KEYCODE_BACK);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void categoryClickListsItsChannelsAndALockedOneAsksThePassword() throws Exception {
    LivePlayerActivity activity = startWithPanel();
    CategoryItemView news = row(activity.categoryList, 1);
    news.rootLayout.performClick();
    assertEquals("[News One, News Two]", names(activity.channelAdapter.getData(), TChannel::getStreamDisplayName).toString());

    // Going by locked(7, 5) below, the constructor takes the item id first and the type last, so
    // this locks category 8, Movies.
    DatabaseHelper.getInstance().favoriteDao().insert(new TFavorite(8, "Movies", null, "", 7));
    CategoryItemView movies = row(activity.categoryList, 2);
    movies.rootLayout.performClick();
    enterPassword("0000");
    // A wrong password shows this toast, keeps the dialog open and leaves News selected.
    assertEquals("الباسورد غير صحيح", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog().isShowing());
    assertEquals("News", activity.selectedCategory.getCategoryName());
    enterPassword("1234");
    assertFalse(dialog().isShowing());
    assertEquals("[Movies One]", names(activity.channelAdapter.getData(), TChannel::getStreamDisplayName).toString());
  }

  @Test
  public void channelClickPlaysAndRemembersIt() throws Exception {
    LivePlayerActivity activity = startWithPanel();
    ChannelItemView sportsTwo = row(activity.channelList, 1);
    // Row 1 is Sports Two, id 53. Its category, Sports, is id 5, which is the value saved below.
    sportsTwo.rootLayout.performClick();
    waitFor(() -> requested("live/53.wav"));
    assertEquals(5, (int) AppSettings.selectedCategorySetting().get());
    assertEquals(53, (int) AppSettings.selectedChannelSetting().get());
    assertEquals("live/53.wav", AppSettings.streamUrlSetting().get());
    assertEquals(View.VISIBLE, activity.channelPanel.getVisibility());

    ((ChannelItemView) row(activity.channelList, 1)).rootLayout.performClick();
    assertEquals(View.GONE, activity.channelPanel.getVisibility());

    // Locks Sports Three (id 51, row 2). The click below keeps 53 selected until the password is
    // given.
    DatabaseHelper.getInstance().favoriteDao().insert(new TFavorite(51, "Sports Three", null, "live/51.wav", 8));
    press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    ((ChannelItemView) row(activity.channelList, 2)).rootLayout.performClick();
    assertEquals(53, activity.selectedChannel.getId());
    enterPassword("1234");
    waitFor(() -> requested("live/51.wav"));
  }

  @Test
  public void upAndDownSwitchChannelsWithinTheCategoryAndStopAtItsEnds() throws Exception {
    // Sports is ordered 52, 53, 51. UP at 52 and DOWN at 51 leave the channel as it is, because
    // switching stops at the ends of the category rather than wrapping.
    LivePlayerActivity activity = startLive();
    waitFor(() -> activity.selectedChannel != null);
    press(activity, KeyEvent.KEYCODE_DPAD_UP);
    assertEquals(52, activity.selectedChannel.getId());
    press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
    press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(51, activity.selectedChannel.getId());
    press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(51, activity.selectedChannel.getId());
    press(activity, KeyEvent.KEYCODE_DPAD_UP);
    assertEquals(53, activity.selectedChannel.getId());
    waitFor(() -> requested("live/51.wav") && requested("live/53.wav"));
  }

  @Test
  public void channelLongPressTogglesFavouriteAndLock() throws Exception {
    LivePlayerActivity activity = startWithPanel();
    ChannelItemView channel = row(activity.channelList, 0);
    channel.rootLayout.performLongClick();
    // In the long-press dialog, the negative button toggles the favourite (type 1) and the
    // positive button toggles the lock (type 8).
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Runs the main looper's queued work so that the row's favourite icon has changed before it is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, channel.favoriteIcon.getVisibility());
    assertTrue(locked(1, 52));
    channel.rootLayout.performLongClick();
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, channel.favoriteIcon.getVisibility());
    assertFalse(locked(1, 52));

    channel.rootLayout.performLongClick();
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(View.VISIBLE, channel.lockIcon.getVisibility());
    assertTrue(locked(8, 52));
    // Locking needs no password, but unlocking asks for one. The wrong one leaves the type 8 row
    // in place.
    channel.rootLayout.performLongClick();
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    enterPassword("0000");
    assertTrue(locked(8, 52));
    enterPassword("1234");
    assertEquals(View.GONE, channel.lockIcon.getVisibility());
    assertFalse(locked(8, 52));
  }

  @Test
  public void categoryLongPressTogglesItsLock() throws Exception {
    LivePlayerActivity activity = startWithPanel();
    CategoryItemView category = row(activity.categoryList, 0);
    // A category long press locks at once, with no choice dialog. Only the unlock below asks for
    // the password.
    category.rootLayout.performLongClick();
    assertEquals(View.VISIBLE, category.lockIcon.getVisibility());
    assertTrue(locked(7, 5));
    category.rootLayout.performLongClick();
    enterPassword("1234");
    assertEquals(View.GONE, category.lockIcon.getVisibility());
    assertFalse(locked(7, 5));
  }

  @Test
  public void favouritesControlListsTheFavouriteChannels() throws Exception {
    LivePlayerActivity activity = startWithPanel();
    // Marks Movies One (id 80) as a favourite, outside the current Sports category. The favourites
    // list still shows it, and a click plays it.
    DatabaseHelper.getInstance().favoriteDao().insert(new TFavorite(80, "Movies One", null, "live/80.wav", 1));
    activity.findViewById(R.id.favoritesButton).performClick();
    assertEquals("[Movies One]", names(activity.channelAdapter.getData(), TChannel::getStreamDisplayName).toString());
    ((ChannelItemView) row(activity.channelList, 0)).rootLayout.performClick();
    waitFor(() -> requested("live/80.wav"));
  }
}
