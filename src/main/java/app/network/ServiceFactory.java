package app.network;

import app.api.RequestConfig;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceFactory {
  /** A Retrofit for the panel's current address, whose replies are plain text. */
  public static Retrofit getInstance() {
    return new Retrofit.Builder()
            .baseUrl(new RequestConfig().baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build();
  }
}
