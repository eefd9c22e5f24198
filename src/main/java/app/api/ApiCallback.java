package app.api;

import app.core.AppLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Logs what happened to a call; callers override both and call these first. */
public class ApiCallback<T> implements Callback<T> {

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    AppLog.log(call.request().url() + " failed: " + t);
  }

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    AppLog.log(call.request().url() + " answered " + response.code());
  }
}
