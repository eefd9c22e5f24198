package ps.intro.fireiptv.model;

/** A stored mark on a channel or category; iType 1 favourite channel, 7 locked category, 8 locked channel. */
public class TFavorite {
  private final int iItemId;
  private final String sTitle;
  private final String sImage;
  private final String sUrl;
  private final int iType;

  public TFavorite(int iItemId, String sTitle, String sImage, String sUrl, int iType) {
    this.iItemId = iItemId;
    this.sTitle = sTitle;
    this.sImage = sImage;
    this.sUrl = sUrl;
    this.iType = iType;
  }

  public int getiItemId() {
    return iItemId;
  }

  public String getsTitle() {
    return sTitle;
  }

  public String getsImage() {
    return sImage;
  }

  public String getsUrl() {
    return sUrl;
  }

  public int getiType() {
    return iType;
  }
}
