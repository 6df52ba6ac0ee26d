package adblock

import com.fentalin.resolver.model.DescriptorSteps
import com.fentalin.resolver.model.streamingServers.APIRequest
import com.fentalin.resolver.model.streamingServers.APIResponse
import g.d0
import g.t
import retrofit2.x.l
import retrofit2.x.m
import retrofit2.x.n
import retrofit2.x.o
import retrofit2.x.w

/**
 * Every method takes its target as the url argument plus a headers map built by the caller.
 */
interface BlockerApi {
    @n
    fun sendRequest(
        @w url: t,
        @retrofit2.x.a_2 request: APIRequest,
        @retrofit2.x.j headers: Map<String, String>
    ): e.a.h_2<APIResponse>

    @retrofit2.x.b_2
    @retrofit2.x.e_2
    fun fetchPage(
        @w url: t,
        @retrofit2.x.d_2 fields: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

    /**
     * Same parameters as sendRequest; only the response body type differs, decoded as a list of
     * DescriptorSteps.
     */
    @n
    fun sendRequestForSteps(
        @w url: t,
        @retrofit2.x.a_2 request: APIRequest,
        @retrofit2.x.j headers: Map<String, String>
    ): e.a.h_2<List<DescriptorSteps>>

    @retrofit2.x.e_2
    @o
    fun postForm(
        @w url: t,
        @retrofit2.x.d_2 fields: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

    @retrofit2.x.e_2
    @l
    fun putData(
        @w url: t,
        @retrofit2.x.d_2 fields: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

    /**
     * Carries the same request annotation as sendRequest but sends a fields map instead of an
     * APIRequest object.
     */
    @retrofit2.x.e_2
    @n
    fun sendRawRequest(
        @w url: t,
        @retrofit2.x.d_2 fields: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

    @retrofit2.x.f_2
    fun fetchWithHeaders(
        @w url: t,
        @retrofit2.x.t params: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

    @retrofit2.x.e_2
    @retrofit2.x.g_2
    fun deleteItem(
        @w url: t,
        @retrofit2.x.d_2 fields: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

    @retrofit2.x.e_2
    @m
    fun patchItem(
        @w url: t,
        @retrofit2.x.d_2 fields: Map<String, String>,
        @retrofit2.x.j headers: Map<String, String>
    ): retrofit2.b_2<d0>

}
