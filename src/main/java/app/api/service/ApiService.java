package app.api.service;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
  /** Posts the form to url; the reply comes back as text. */
  @POST
  Call<String> request(@Url String url, @Body RequestBody body);
}
