package ps.intro.fireiptv.model;

/** What the login leaves stored; its user agent goes with every stream request. */
public class LoginModel {
  private String userAgent;

  public String getUserAgent() {
    return userAgent;
  }
}
