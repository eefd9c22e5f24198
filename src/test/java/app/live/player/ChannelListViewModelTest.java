/*
 * Tests the category loading of ChannelListViewModel against PlayerTestBase's server, through the
 * LiveData the model posts to.
 */
package app.live.player;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import org.junit.Test;

import app.core.AppLog.AppSettings;
import app.util.AppUtils;
import ps.intro.fireiptv.model.TCategoryChannels;

/** The lists as a public call: the server's reply, the cache, a failed call and a blank reply. */
public class ChannelListViewModelTest extends PlayerTestBase {
  final ChannelListViewModel<Object> viewModel = new ChannelListViewModel<>();

  List<TCategoryChannels> load(String cacheKey, boolean isCacheValid) throws InterruptedException {
    MutableLiveData<List<TCategoryChannels>> categories = viewModel.getCategories();
    // Clearing the value first lets the wait below tell this load's result from the previous one.
    categories.setValue(null);
    viewModel.loadCategories(cacheKey, "packages", isCacheValid);
    waitFor(() -> categories.getValue() != null);
    return categories.getValue();
  }

  @Test
  public void replyIsCachedAndAValidCacheAnswersWithoutARequest() throws Exception {
    assertEquals(4, load("LIVE_CATEGORY", true).size());
    assertEquals(1, server.log.size());
    // With the server stopped, a valid cache still answers with the four cached categories, while
    // a load that doesn't trust the cache fails and posts an empty list.
    server.stop();
    assertEquals(4, load("LIVE_CATEGORY", true).size());
    assertEquals(0, load("LIVE_CATEGORY", false).size());
  }

  @Test
  public void blankReplyPostsAnEmptyListAndCachesNothing() throws Exception {
    // A wrong account password gives a blank reply, which posts an empty list, makes one request
    // and leaves the key uncached.
    AppSettings.accountPasswordSetting().set("wrong");
    assertEquals(0, load("LIVE_CATEGORY", false).size());
    assertEquals(1, server.log.size());
    assertEquals(false, AppUtils.isCacheValid("LIVE_CATEGORY", true));
  }
}
