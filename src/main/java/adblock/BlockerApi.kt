/*
 * Declares Retrofit calls that each take a full URL through @Url plus per-call headers, so no path
 * is added to the base URL. The two @Body methods return Flowable, which needs an RxJava call
 * adapter and a body converter on the Retrofit instance. The form and query methods return a raw
 * Call<ResponseBody>, which the caller executes and must close.
 */
package adblock

import com.fentalin.resolver.model.DescriptorSteps
import com.fentalin.resolver.model.streamingServers.APIRequest
import com.fentalin.resolver.model.streamingServers.APIResponse
import io.reactivex.Flowable
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.HeaderMap
import retrofit2.http.OPTIONS
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface BlockerApi {
    /**
     * Serializes request as the body and decodes the reply as one APIResponse.
     */
    @POST
    fun sendRequest(
        @Url url: HttpUrl,
        @Body request: APIRequest,
        @HeaderMap headers: Map<String, String>
    ): Flowable<APIResponse>

    @DELETE
    @FormUrlEncoded
    fun deleteForm(
        @Url url: HttpUrl,
        @FieldMap fields: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

    /**
     * Same request as sendRequest, but the reply is decoded as a list of steps.
     */
    @POST
    fun sendRequestForSteps(
        @Url url: HttpUrl,
        @Body request: APIRequest,
        @HeaderMap headers: Map<String, String>
    ): Flowable<List<DescriptorSteps>>

    @FormUrlEncoded
    @PUT
    fun putForm(
        @Url url: HttpUrl,
        @FieldMap fields: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @OPTIONS
    fun optionsForm(
        @Url url: HttpUrl,
        @FieldMap fields: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

    /**
     * Sends fields URL-encoded as a form body, and the response is returned undecoded.
     */
    @FormUrlEncoded
    @POST
    fun sendRawRequest(
        @Url url: HttpUrl,
        @FieldMap fields: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

    /**
     * Each params entry is appended to the URL as an encoded query parameter.
     */
    @GET
    fun fetchWithHeaders(
        @Url url: HttpUrl,
        @QueryMap params: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @HEAD
    fun headForm(
        @Url url: HttpUrl,
        @FieldMap fields: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @PATCH
    fun patchItem(
        @Url url: HttpUrl,
        @FieldMap fields: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>

}
