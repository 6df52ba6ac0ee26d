package adblock

import android.content.Context
import com.fentalin.resolver.model.DescriptorConfig
import com.fentalin.resolver.model.DescriptorSteps
import com.fentalin.resolver.model.RequestAction
import com.fentalin.resolver.model.RequestLocation
import com.fentalin.resolver.model.RequestMethod
import com.fentalin.resolver.model.ResolvedResult
import com.fentalin.resolver.model.ResponseStep
import com.fentalin.resolver.model.streamingServers.APIRequest
import com.google.gson.Gson
import com.obtarex.masdedetv.FentaLin
import com.obtarex.masdedetv.provider.net.LocalHosts
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Resolves a hoster link: asks the resolver API (base FentaLin.token, the remote config SERVER_API)
 * for the steps of the link, then runs them in order on the calling thread. One instance serves one
 * link; ResolverSession makes a new one for every resolve.
 */
class ServerResolver(private val context: Context, private val secret: String, private val latestVersion: String) {

    companion object {
        // longest wait for the WebView to report a load or a script result
        private const val WAIT_SECONDS = 60L
    }

    /**
     * What a step left for its ResponseSteps to read. A POST_API step that got a result carries it.
     */
    private class Page(val url: String, val headers: Headers?, val content: String, val result: ResolvedResult? = null)

    private val gson = Gson()
    private val base: HttpUrl by lazy { HttpUrl.get(FentaLin.token) }
    private val api: BlockerApi by lazy {
        Retrofit.Builder()
            .baseUrl(base)
            .client(LocalHosts.apply(OkHttpClient.Builder()).build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(BlockerApi::class.java)
    }

    private var host = ""
    private var resultUrl: String? = null
    private var resultHeaders: HashMap<String, String>? = null
    private var browser: WebviewBrowser? = null
    @Volatile
    private var disposed = false

    fun loadConfig(host: String, link: String, secret: String): Single<DescriptorConfig> {
        return Single.defer {
            this.host = host
            val request = APIRequest().also {
                it.url = link
                it.step = "0"
                it.secret = secret
            }
            api.sendRequestForSteps(apiUrl("steps/$host"), request, versionHeader()).singleOrError()
        }.map { DescriptorConfig(it.toMutableList(), 0) }
    }

    /**
     * Emits the ResolvedResult, or fails when the steps end without one.
     */
    fun execute(config: DescriptorConfig): Single<Any> {
        return Single.fromCallable<Any> {
            run(config) ?: throw NoSuchElementException("no result")
        }
    }

    @Synchronized
    fun dispose() {
        disposed = true
        browser?.clear()
        browser = null
    }

    private fun run(config: DescriptorConfig): ResolvedResult? {
        var page = Page("", null, "")
        while (config.indexStep < config.steps.size) {
            check(!disposed) { "disposed" }
            val step = config.steps[config.indexStep]
            page = when (step.method) {
                RequestMethod.GET, RequestMethod.HEAD, RequestMethod.POST ->
                    call(step.method.name, step.url, step.params, step.additionalHeader)
                RequestMethod.POST_API -> postApi(step, page)
                RequestMethod.WEBVIEW -> open(step)
                RequestMethod.RESULT ->
                    return resultUrl?.takeIf { it.isNotEmpty() }?.let { ResolvedResult(it, emptyList(), resultHeaders ?: step.result?.headers) } ?: step.result
            }
            page.result?.let { return it }
            val next = config.steps.getOrNull(config.indexStep + 1)
            step.responseData.forEach { move(it, page, next) }
            config.indexStep++
        }
        return resultUrl?.takeIf { it.isNotEmpty() }?.let { ResolvedResult(it, emptyList(), resultHeaders) }
    }

    /**
     * GET and HEAD go as fetchWithHeaders (params as query; a HEAD keeps no body), POST as
     * sendRawRequest (params as form fields). Redirects are followed, so URL is the final address.
     */
    private fun call(method: String, url: String, params: Map<String, String>, headers: Map<String, String>): Page {
        val target = HttpUrl.get(url)
        val response = if (method == RequestMethod.POST.name) {
            api.sendRawRequest(target, params, headers).execute()
        } else {
            api.fetchWithHeaders(target, params, headers).execute()
        }
        if (!response.isSuccessful) {
            throw IOException("${response.code()} ${response.message()} $url")
        }
        val content = response.body()?.use { if (method == RequestMethod.HEAD.name) "" else it.string() } ?: ""
        return Page(response.raw().request().url().toString(), response.headers(), content)
    }

    /**
     * Sends the previous step's content to the API. A result ends the run; descriptors name the next
     * HTTP call, whose answer goes back to the API while newApiCall is set.
     */
    private fun postApi(step: DescriptorSteps, previous: Page): Page {
        var data = previous.content
        while (true) {
            check(!disposed) { "disposed" }
            val request = APIRequest().also {
                it.url = step.url
                it.step = step.step.toString()
                it.data = data
                it.headers = gson.toJson(step.additionalHeader)
                it.secret = secret
            }
            val reply = api.sendRequest(apiUrl("step/$host"), request, versionHeader()).blockingFirst()
            reply.result?.url?.let {
                return Page(step.url, null, "", ResolvedResult(it, emptyList(), reply.result.aditionalHeaders))
            }
            val descriptors = reply.descriptors ?: throw IOException("no result and no descriptors")
            val page = call(descriptors.httpMethod ?: RequestMethod.GET.name, descriptors.httpURL,
                descriptors.httpParams ?: emptyMap(), descriptors.httpAditionalHeaders ?: emptyMap())
            if (!descriptors.isNewApiCall) {
                return page
            }
            val responseData = descriptors.responseData
            data = responseData?.contentWithRegex?.let { firstGroup(it, page.content) }
                ?: if (responseData?.isContent == true) page.content else ""
        }
    }

    /**
     * Loads the step in the WebView (params, when there are any, are posted as a form) and waits for
     * the page to report LOAD.
     */
    private fun open(step: DescriptorSteps): Page {
        val browser = browser()
        browser.loadPageWithHeaders(step.url, step.additionalHeader, step.params.takeIf { it.isNotEmpty() })
        val loaded = browser.pageLoads()
            ?.timeout(WAIT_SECONDS, TimeUnit.SECONDS, Observable.just(false))
            ?.blockingFirst(false) ?: false
        if (!loaded) {
            throw IOException("page not loaded: ${step.url}")
        }
        return Page(step.url, null, "")
    }

    /**
     * Runs a script in the page the WebView holds; the page answers with a ResolvedResult, or ""
     * after a timeout or a cancelled captcha.
     */
    private fun evaluate(script: String): ResolvedResult? {
        val browser = browser()
        val reply = (browser.scriptResults() ?: return null).first("").toFuture()
        browser.runScript(script)
        return gson.fromJson(reply.get(WAIT_SECONDS, TimeUnit.SECONDS), ResolvedResult::class.java)
    }

    /**
     * Reads the input the ResponseStep names, extracts with its action, formats with its result and
     * stores it in the next step or in the result.
     */
    private fun move(responseStep: ResponseStep, page: Page, next: DescriptorSteps?) {
        val input = when (responseStep.location) {
            RequestLocation.HEADER -> page.headers?.get(responseStep.locationKey)
            RequestLocation.CONTENT -> page.content
            RequestLocation.URL -> page.url
            RequestLocation.RESULT -> resultUrl
        } ?: ""
        val value = when (responseStep.action) {
            RequestAction.REGEX -> firstGroup(responseStep.eval, input)
            RequestAction.JS -> evaluate(responseStep.eval)?.also { resultHeaders = it.headers }?.url ?: ""
        }
        val output = String.format(responseStep.result, value)
        val key = responseStep.resultKey ?: ""
        when (responseStep.resultLocation) {
            RequestLocation.HEADER -> next?.additionalHeader?.put(key, output)
            RequestLocation.CONTENT -> next?.params?.put(key, output)
            RequestLocation.URL -> next?.url = output
            RequestLocation.RESULT -> resultUrl = output
        }
    }

    @Synchronized
    private fun browser(): WebviewBrowser {
        check(!disposed) { "disposed" }
        return browser ?: WebviewBrowser(context).also { browser = it }
    }

    private fun apiUrl(path: String): HttpUrl {
        return base.resolve(path) ?: throw IOException("bad resolver URL: $path")
    }

    private fun versionHeader(): Map<String, String> {
        return mapOf("X-Latest-Version" to latestVersion)
    }
}
