package ps.intro.fireiptv.model;

import java.io.Serializable;

/** One episode of a series; episode mode gets the list in its Intent. */
public class EpisodesItem implements Serializable {
  private String episodeName;
  private String streamUrl;

  public String getEpisodeName() {
    return episodeName;
  }

  public String getStreamUrl() {
    return streamUrl;
  }
}
