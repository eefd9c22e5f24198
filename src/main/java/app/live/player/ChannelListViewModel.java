/*
 * Fetches category and channel lists for the live player and publishes them through two LiveData
 * fields. Both loaders build the same JSON body of account settings and device details. Then they
 * either parse the cached text for the key on a background thread, or send the body to the server.
 * The server path writes the reply text to the cache under the given key, where a later call can
 * read it. loadCategories and loadChannels are parallel copies that differ only in the parse type
 * and the target LiveData.
 */
package app.live.player;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.MutableLiveData;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import app.api.ApiCallback;
import app.api.RequestConfig;
import app.api.service.ApiService;
import app.core.AppLog;
import app.core.AppLog.AppSettings;
import app.live.base.BaseViewModel;
import app.network.JsonParser;
import app.network.ServiceFactory;
import app.util.AppUtils;

import ps.intro.fireiptv.model.TCategoryChannels;
import ps.intro.fireiptv.model.TChannel;

/**
 * Loads categories and channels either from cache or from the server. Every outcome posts a list,
 * an empty one when the call or the parse fails.
 */
public class ChannelListViewModel<T> extends BaseViewModel<T> {
  
  /**
   * The getters return these same objects, so observing the field or the getter is equivalent.
   */
  public MutableLiveData<List<TCategoryChannels>> categories = new MutableLiveData<>();
  public MutableLiveData<List<TChannel>> channels = new MutableLiveData<>();
  
  /**
   * cacheKey names both the entry read and the entry written. mode goes into the body as "mode".
   * isCacheValid goes with the key to AppUtils.isCacheValid, which chooses between cache and
   * server.
   */
  public void loadCategories(String cacheKey, String mode, boolean isCacheValid) {

    RequestConfig config = new RequestConfig();

    JSONObject postData = new JSONObject();
    try {
      // If a put throws, the trace is printed and the body keeps only the fields added before it.
      postData.put("mode", mode);

      postData.put("token", AppSettings.tokenSetting().get());
      postData.put("code", AppSettings.activationCodeSetting().get());
      postData.put("user", AppSettings.usernameSetting().get());
      postData.put("pass", AppSettings.accountPasswordSetting().get());
      postData.put("remember_me", "true");
      // The serial is sent through AppUtils.encodeSerial, not as stored in AppLog.
      postData.put("sn", AppUtils.encodeSerial(AppLog.serial));
      postData.put("model",Build.MODEL);
      postData.put("group", config.getGroup());
      postData.put("mac", AppUtils.getMacAddress());
      postData.put("app_ver",AppLog.appVersion);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (AppUtils.isCacheValid(cacheKey, isCacheValid)) {
      // Parsing runs on AsyncTask's shared executor, keeping file reading and JSON parsing off the
      // main thread.
      Runnable runnable = new Runnable() {
        public void run() {
          try {
            List<TCategoryChannels> result = JsonParser.parseList(AppUtils.readCache(cacheKey), TCategoryChannels.class);
            // A parsed list is posted from a main-thread handler. The failure branch below calls
            // postValue straight from the worker thread, which LiveData allows.
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                getCategories().postValue(result);
              }
            });
          } catch (IOException e) {
            e.printStackTrace();
            getCategories().postValue(new ArrayList<>());
          }
        }
      };
      AsyncTask.execute(runnable);

    } else {


      MultipartBody.Builder builder = new MultipartBody.Builder();
      builder.setType(MultipartBody.FORM);
      // The JSON text goes through AppUtils.transform with the config key and is sent as the
      // single form field "json".
      builder.addFormDataPart("json", AppUtils.transform( postData.toString(), config.key() ));
      MultipartBody requestBody = builder.build();
      ServiceFactory.getInstance().create(ApiService.class)
              .request(config.baseUrl(), requestBody)
              .enqueue(new ApiCallback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                  // The base callback runs first, then observers get an empty list so they are not
                  // left waiting.
                  super.onFailure(call, t);
                  getCategories().postValue(new ArrayList<>());
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                  super.onResponse(call, response);
                  if (response.body() == null)
                    getCategories().postValue(new ArrayList<>());
                  else {
                    // The reply is passed back through transform with the same key and trimmed, so
                    // a whitespace-only result counts as empty.
                    String result = AppUtils.transform(response.body(), config.key());
                    result = result.trim();
                    if (TextUtils.isEmpty(result))
                      getCategories().postValue(new ArrayList<>());
                    else {
                      // Only a reply that parses is cached, so a failed call keeps the previous
                      // cache. A reply that doesn't parse posts an empty list.
                      try {
                        getCategories().postValue(JsonParser.parseList(result, TCategoryChannels.class));
                        AppUtils.writeCache(cacheKey, result);
                      } catch (IOException e) {
                        e.printStackTrace();
                        getCategories().postValue(new ArrayList<>());
                      }
                    }
                  }
                }

              });
    }
  }

  /**
   * Same flow as loadCategories, parsing TChannel and posting to channels; a change to the request
   * body or cache handling needs making in both.
   */
  public void loadChannels(String cacheKey, String mode, boolean isCacheValid) {

    RequestConfig config = new RequestConfig();

    JSONObject postData = new JSONObject();
    try {
      postData.put("mode", mode);

      postData.put("token", AppSettings.tokenSetting().get());
      postData.put("code", AppSettings.activationCodeSetting().get());
      postData.put("user", AppSettings.usernameSetting().get());
      postData.put("pass", AppSettings.accountPasswordSetting().get());
      postData.put("remember_me", "true");
      postData.put("sn", AppUtils.encodeSerial(AppLog.serial));
      postData.put("model",Build.MODEL);
      postData.put("group", config.getGroup());
      postData.put("mac", AppUtils.getMacAddress());
      postData.put("app_ver",AppLog.appVersion);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // With a valid cache no request is made and the server is not contacted.
    if (AppUtils.isCacheValid(cacheKey, isCacheValid)) {
      Runnable runnable = new Runnable() {
        public void run() {
          try {
            List<TChannel> result = JsonParser.parseList(AppUtils.readCache(cacheKey), TChannel.class);
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
                getChannels().postValue(result);
              }
            });
          } catch (IOException e) {
            e.printStackTrace();
            getChannels().postValue(new ArrayList<>());
          }
        }
      };
      // Runs on the shared AsyncTask executor; the result reaches observers through the
      // main-thread handler.
      AsyncTask.execute(runnable);

    } else {


      MultipartBody.Builder builder = new MultipartBody.Builder();
      builder.setType(MultipartBody.FORM);
      builder.addFormDataPart("json", AppUtils.transform( postData.toString(), config.key() ));
      MultipartBody requestBody = builder.build();
      // enqueue is asynchronous, so this method returns before any value is posted.
      ServiceFactory.getInstance().create(ApiService.class)
              .request(config.baseUrl(), requestBody)
              .enqueue(new ApiCallback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                  super.onFailure(call, t);
                  getChannels().postValue(new ArrayList<>());
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                  super.onResponse(call, response);
                  if (response.body() == null)
                    getChannels().postValue(new ArrayList<>());
                  else {
                    // The reply is undone with the same config key used on the request before it
                    // is parsed.
                    String result = AppUtils.transform(response.body(), config.key());
                    result = result.trim();
                    if (TextUtils.isEmpty(result))
                      getChannels().postValue(new ArrayList<>());
                    else {
                      try {
                        // The list is posted before the cache write, and an unparsable reply
                        // throws before the write, leaving the old cache untouched.
                        getChannels().postValue(JsonParser.parseList(result, TChannel.class));
                        AppUtils.writeCache(cacheKey, result);
                      } catch (IOException e) {
                        e.printStackTrace();
                        getChannels().postValue(new ArrayList<>());
                      }
                    }
                  }
                }

              });
    }
  }
  
  /**
   * The same instance as the public field; callers observe it rather than replace it.
   */
  public MutableLiveData<List<TCategoryChannels>> getCategories() {
    return this.categories;
  }

  public MutableLiveData<List<TChannel>> getChannels() {
    return this.channels;
  }
}
