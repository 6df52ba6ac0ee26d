/*
 * Declares the Retrofit HTTP calls the app makes. Fixed absolute URLs fetch remote JSON
 * configuration, a token and a server list. Paths starting with a slash, such as /login and /,
 * resolve against the Retrofit base URL. Methods taking an @Url HttpUrl call whatever address the
 * caller builds. Most page calls add the X-Requested-With: XMLHttpRequest header, which marks them
 * as AJAX requests. Each method returns a Call that does nothing until the caller executes or
 * enqueues it, and the caller must read and close a raw ResponseBody.
 */
package com.obtarex.masdedetv.provider;

import com.obtarex.masdedetv.model.TokenPubli;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET("https://config.example/raw/updateTV.json")
    Call<ResponseBody> getUpdateConfig();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getPage(@Url HttpUrl path);

    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST()
    Call<ResponseBody> postLanguage(@Url HttpUrl path, @FieldMap Map<String, String> filters);

    @GET("https://api.example/v1/token")
    Call<TokenPubli> getToken(@Query("user") String user, @Query("app") String app);

    /**
     * The leading slash replaces any path the base URL carries and keeps only its scheme and host,
     * so the query popup=1 stays part of the request.
     */
    @GET("/login?popup=1")
    Call<ResponseBody> getLoginPopup(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("/login")
    Call<ResponseBody> postLogin(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> credentials);

    @GET("https://config.example/raw/filter.json")
    Call<ResponseBody> getDcmaIds();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getSeriesPage(@Url HttpUrl path);

    /**
     * No body is sent here; the map goes out as extra request headers.
     */
    @POST
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> postMarkEpisode(@Url HttpUrl path, @HeaderMap Map<String, String> filters);

    @GET("/login")
    Call<ResponseBody> getLoginPage();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getPageAjax(@Url HttpUrl path);

    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST
    Call<ResponseBody> postSettings(@Url HttpUrl url, @FieldMap Map<String, String> form);

    /**
     * The JSON array is decoded into String[] by the converter registered on the Retrofit
     * instance, as is TokenPubli in getToken.
     */
    @GET("https://api.example/v1/servers")
    Call<String[]> getHostFilters();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getAporte(@Url HttpUrl path);

    @POST
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> postMarkFicha(@Url HttpUrl path, @HeaderMap Map<String, String> filters);

    @GET("/series/mypending/0?popup=1")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getPendingSeries();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getLinksPage(@Url HttpUrl path);

    @GET("https://config.example/raw/adProviderTV.json")
    Call<ResponseBody> getAdProvider();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getRedirect(@Url HttpUrl path);

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getEpisodes(@Url HttpUrl path);

    @GET("/")
    Call<ResponseBody> getIndex();

    @GET
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ResponseBody> getVideos(@Url HttpUrl path);
}
