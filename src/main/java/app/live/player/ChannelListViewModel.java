package app.live.player;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import d.q.r;
import m.z;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.RequestConfig;
import app.api.service.ApiService;
import app.core.AppLog;
import app.live.base.BaseViewModel;
import app.network.JsonParser;
import app.network.ServiceFactory;
import app.util.AppUtils;

import ps.intro.fireiptv.model.TCategoryChannels;
import ps.intro.fireiptv.model.TChannel;

/**
 * Loads categories and channels either from cache or from the server. Every server outcome posts a
 * list, but a failed cache read posts nothing.
 */
public class ChannelListViewModel<T> extends BaseViewModel<T> {
  
  public r<List<TCategoryChannels>> categories = new r<>();
  public r<List<TChannel>> channels = new r<>();
  
  public void loadCategories(String cacheKey, String mode, boolean isCacheValid) {

    RequestConfig config = new RequestConfig();

    JSONObject postData = new JSONObject();
    // A JSONException is only logged, and the request still goes out with whichever fields were
    // put before it.
    try {
      postData.put("mode", mode);

      postData.put("token", AppLog.settings.token().value());
      postData.put("code", AppLog.settings.activationCode().value());
      postData.put("user", AppLog.settings.username().value());
      postData.put("pass", AppLog.settings.password().value());
      postData.put("remember_me", "true");
      postData.put("sn", AppUtils.encodeSerial(AppLog.serial));
      postData.put("model",Build.MODEL);
      postData.put("group", config.getGroup());
      postData.put("mac", AppUtils.getMacAddress());
      postData.put("app_ver",AppLog.appVersion);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The cached text is read and parsed off the main thread. Only the finished list is posted, on
    // the main looper.
    if (AppUtils.isCacheValid(cacheKey, isCacheValid)) {
      Runnable runnable = new Runnable() {
        public void run() {
          try {
            List<TCategoryChannels> result = JsonParser.parseList(AppUtils.readCache(cacheKey), TCategoryChannels.class);
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                getCategories().n(result);
              }
            });
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      };
      AsyncTask.execute(runnable);

    } else {


      z.a builder = new z.a();
      builder.e(z.h);
      // The whole request JSON is passed through transform with config.key() and sent under the
      // single name "json".
      builder.a("json", AppUtils.transform( postData.toString(), config.key() ));
      z requestBody = builder.d();
      ServiceFactory.getInstance().create(ApiService.class)
              .request(config.baseUrl(), requestBody)
              .J(new ApiCallback<String>() {

                @Override
                public void a(q.d_2<String> call, Throwable t) {
                  super.a(call, t);
                  // Failure, a null body and a blank reply each post an empty list, so observers
                  // always receive a value.
                  getCategories().n(new ArrayList<>());
                }

                @Override
                public void b(q.d_2<String> call, q.t<String> response) {
                  super.b(call, response);
                  if (response.a() == null)
                    getCategories().n(new ArrayList<>());
                  else {
                    // The reply goes through transform with the same key and is trimmed before the
                    // emptiness check.
                    String result = AppUtils.transform(response.a().toString(), config.key());
                    result = result.trim();
                    if (TextUtils.isEmpty(result))
                      getCategories().n(new ArrayList<>());
                    else {
                      // Only a non-blank reply is cached, so a failed call keeps the previous
                      // cache. The cache is written before parsing, so if parsing throws, the text
                      // stays cached and nothing is posted.
                      AppUtils.writeCache(cacheKey, result);
                      try {
                        getCategories().n(JsonParser.parseList(result, TCategoryChannels.class));
                      } catch (IOException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

              });
    }
  }

  /**
   * Same flow as loadCategories, except that it parses TChannel and posts to channels.
   */
  public void loadChannels(String cacheKey, String mode, boolean isCacheValid) {

    RequestConfig config = new RequestConfig();

    JSONObject postData = new JSONObject();
    try {
      postData.put("mode", mode);

      postData.put("token", AppLog.settings.token().value());
      postData.put("code", AppLog.settings.activationCode().value());
      postData.put("user", AppLog.settings.username().value());
      postData.put("pass", AppLog.settings.password().value());
      postData.put("remember_me", "true");
      postData.put("sn", AppUtils.encodeSerial(AppLog.serial));
      postData.put("model",Build.MODEL);
      postData.put("group", config.getGroup());
      postData.put("mac", AppUtils.getMacAddress());
      postData.put("app_ver",AppLog.appVersion);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (AppUtils.isCacheValid(cacheKey, isCacheValid)) {
      Runnable runnable = new Runnable() {
        public void run() {
          try {
            List<TChannel> result = JsonParser.parseList(AppUtils.readCache(cacheKey), TChannel.class);
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                getChannels().n(result);
              }
            });
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      };
      AsyncTask.execute(runnable);

    } else {


      z.a builder = new z.a();
      builder.e(z.h);
      builder.a("json", AppUtils.transform( postData.toString(), config.key() ));
      z requestBody = builder.d();
      ServiceFactory.getInstance().create(ApiService.class)
              .request(config.baseUrl(), requestBody)
              .J(new ApiCallback<String>() {

                @Override
                public void a(q.d_2<String> call, Throwable t) {
                  super.a(call, t);
                  getChannels().n(new ArrayList<>());
                }

                @Override
                public void b(q.d_2<String> call, q.t<String> response) {
                  super.b(call, response);
                  if (response.a() == null)
                    getChannels().n(new ArrayList<>());
                  else {
                    String result = AppUtils.transform(response.a().toString(), config.key());
                    result = result.trim();
                    if (TextUtils.isEmpty(result))
                      getChannels().n(new ArrayList<>());
                    else {
                      AppUtils.writeCache(cacheKey, result);
                      try {
                        getChannels().n(JsonParser.parseList(result, TChannel.class));
                      } catch (IOException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }

              });
    }
  }
  
  public r<List<TCategoryChannels>> getCategories() {
    return this.categories;
  }

  public r<List<TChannel>> getChannels() {
    return this.channels;
  }
}
