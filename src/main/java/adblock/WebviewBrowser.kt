/*
 * Drives a hidden WebView that loads a page, blocks requests the AdBlocker flags, and reports page
 * loads and script results to subscribers as RxJava streams. loadPageWithHeaders resets both
 * subjects and builds a fresh WebView on the main thread. Each finished page injects a script that
 * posts a LOAD message back through JsBridge, and replays any script queued by runScript. RESULT
 * messages are merged with the stored headers and cookies and emitted as JSON. One
 * CompositeDisposable holds a single 30-second timer at a time, so each new timer cancels the
 * previous one.
 */
package adblock

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.obtarex.masdedetv.R
import com.google.gson.Gson
import com.fentalin.resolver.model.ResolvedResult
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayInputStream
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class WebviewBrowser(private val context: Context) : BlockerCallback {

    /**
     * The host list is loaded at construction, before any request can reach AdBlocker.isBlocked.
     */
    init {
        AdBlocker.loadHosts(context)
    }

    companion object {
        val TAG = WebviewBrowser::class.java.simpleName
    }

    private var resultSubject: PublishSubject<String>? = null
    private var loadSubject: PublishSubject<Boolean>? = null
    private var webView: WebView? = null
    private var dialog: AlertDialog? = null
    private val composite = CompositeDisposable()
    private var pendingUrl: String? = null
    private var currentUri: Uri? = null
    private var headers: MutableMap<String, String>? = null

    /**
     * Before the first load the subject is null, so a subscriber gets a single false; hide() stops
     * callers from pushing values into the subject.
     */
    override fun pageLoads(): Observable<Boolean> {
        return loadSubject?.hide() ?: Observable.just(false)
    }

    override fun scriptResults(): Observable<String> {
        return resultSubject?.hide() ?: Observable.just("")
    }


    /**
     * Both subjects are replaced here, so subscribers to the previous ones receive nothing more;
     * PublishSubject does not replay, so callers should subscribe right after this call.
     */
    override fun loadPageWithHeaders(url: String, headers: MutableMap<String, String>?, data: MutableMap<String, String>?) {
        currentUri = Uri.parse(url)
        resultSubject = PublishSubject.create()
        loadSubject = PublishSubject.create()
        pendingUrl = null
        dismissDialog()

        runOnMainThread(Runnable {
            // Copied into a ConcurrentHashMap because request interception writes into it on
            // WebView worker threads while JsBridge reads it on its own thread.
            this.headers = headers?.let { ConcurrentHashMap(it) }

            setupWebView(context)

            this.headers?.let {
                if (it.containsKey("User-Agent")) {
                    webView?.settings?.userAgentString = it["User-Agent"]
                }
            }

            webView?.run {
                onResume()
                if (data != null) {
                    val keys = data.keys
                    // Keys and values are URL-encoded, e.g. {"a b": "1&2"} becomes "a+b=1%262";
                    // the stored headers are not sent with this POST.
                    val formBody = keys.joinToString(separator = "&") { k -> "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(data[k], "UTF-8")}" }
                    postUrl(url, formBody.toByteArray(Charsets.UTF_8))
                } else {
                    loadUrl(url, headers)
                }
            }
        })
        // The timer starts on the calling thread, possibly before the posted Runnable has run.
        scheduleLoadTimeout()
    }

    override fun runScript(script: String) {
        runOnMainThread(Runnable {
            // The script runs one second after injection; storing it in pendingUrl makes
            // onPageFinished replay it on every later page.
            val scriptUrl = "javascript:setTimeout(function(){ $script },1000)"

            pendingUrl = scriptUrl

            webView?.loadUrl(scriptUrl)

            // Replaces any load timeout; if no result arrives within 30 seconds, an empty string
            // is emitted.
            scheduleKillTimeout()
        })
    }

    /**
     * Timers are cancelled first so none fires after teardown; the subjects are left open.
     */
    override fun clear() {
        composite.clear()
        runOnMainThread(Runnable {

            webView?.run {
                onPause()
                clearCache(true)
                clearFormData()
                clearHistory()
                destroy()
            }
            webView = null
        })
    }

    private fun setupWebView(context: Context) {

        // The previous WebView is destroyed, so only one instance exists at a time.
        webView?.destroy()
        // If building with the given context throws Resources.NotFoundException, the application
        // context is used instead.
        webView = try {
            WebView(context)
        } catch (e: Resources.NotFoundException) {
            WebView(context.applicationContext)
        }

        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object : WebViewClient() {

            // Per-WebView cache, so AdBlocker is consulted once per URL; it must be concurrent
            // because interception runs off the main thread.
            private val decisions = ConcurrentHashMap<String, Boolean>()

            // An empty text/plain body is returned in place of a blocked resource.
            private fun emptyResponse(): WebResourceResponse {
                val encoding = "utf-8"
                val mime = "text/plain"
                val data = "".toByteArray()
                val dataInputStream = ByteArrayInputStream(data)
                return WebResourceResponse(mime, encoding, dataInputStream)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // Order matters: the LOAD script sets a load timeout, then scheduleKillTimeout
                // clears it, so after a finished page only the kill timer remains.
                injectLocationScript()

                pendingUrl?.let {
                    view.loadUrl(it)
                }

                scheduleKillTimeout()
                // Tracks the last finished URL so the same-host check below follows redirects.
                currentUri = Uri.parse(url)

            }

            // Every navigation is reissued with the stored headers; returning true stops the
            // WebView's own load of the same URL.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString(), headers)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url, headers)
                return true
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                val block = decisions.getOrPut(url) {
                    AdBlocker.isBlocked(url)
                }

                if (block) {
                    return emptyResponse()
                }

                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                try {
                    val url = request.url.toString()

                    val block = decisions.getOrPut(url) {
                        AdBlocker.isBlocked(url)
                    }

                    if (block) {
                        return emptyResponse()
                    }

                    // This local map shadows the stored headers field; a request with no headers
                    // takes the default path.
                    val headers = request.requestHeaders ?: return super.shouldInterceptRequest(view, request)

                    // Same-host requests share their headers with the stored ones, then get the stored ones added
                    if (request.url.host == currentUri?.host) {
                        // For example, a same-host request carrying Referer adds Referer to the
                        // stored map, so later RESULT messages include it.
                        request.requestHeaders.forEach { (key, value) ->
                            this@WebviewBrowser.headers?.let {
                                it[key] = value
                            }
                        }
                        this@WebviewBrowser.headers?.forEach { (key, value) ->
                            headers[key] = value
                        }
                    }
                    return super.shouldInterceptRequest(view, request)
                } catch (e: Exception) {
                    return super.shouldInterceptRequest(view, request)
                }
            }
        }

        webView?.webChromeClient = PosterChromeClient(context)
        // The name must match the global object the injected scripts call.
        webView?.addJavascriptInterface(JsBridge(), "WebViewResolver")
    }

    inner class JsBridge {

        @JavascriptInterface
        fun postMessage(data: String) {

            // Malformed JSON throws here; unknown type values are ignored.
            val json = JSONObject(data)
            when (json.get("type")) {
                "RESULT" -> {
                    val resolved = Gson().fromJson(json.getString("data"), ResolvedResult::class.java)

                    // When the result has headers, stored values overwrite equal keys, e.g. result
                    // Referer "a" and stored Referer "b" give "b".
                    if (resolved.headers.isNullOrEmpty()) {
                        resolved.headers = headers?.let { HashMap(it) }
                    } else {
                        headers?.let {
                            resolved.headers?.putAll(HashMap(it))
                        }
                    }

                    if (json.has("url")) {
                        val link = json.getString("url")
                        // The cookie comes from the shared CookieManager for the posted URL and
                        // may be null.
                        val cookie = CookieManager.getInstance().getCookie(link)
                        resolved.headers?.put("Cookie", cookie)
                    }

                    val resultJson = Gson().toJson(resolved)
                    resultSubject?.onNext(resultJson)
                }
                "LOAD" -> {
                    // a message without a data field fails here
                    json.get("data")
                    // The load timer is not cancelled here; the next onPageFinished replaces it.
                    loadSubject?.onNext(true)
                }
                "CONSOLE" -> {
                    json.get("data")
                }
                "SHOW_CAPTCHA" -> {
                    showCaptchaDialog()
                }
                "HIDE_CAPTCHA" -> {
                    dismissDialog()
                }
            }
        }
    }

    /**
     * WebView and dialog calls must run on the main thread, so off-thread callers are posted to
     * the main Looper.
     */
    private fun runOnMainThread(action: Runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            action.run()
        } else {
            Handler(Looper.getMainLooper()).post(action)
        }
    }


    private fun scheduleLoadTimeout() {
        composite.clear()
        composite.add(Single
                .timer(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { _ ->
                    Crashlytics.log("Event Load Send 30 seg")
                    // Emitted on an io thread, not on the main thread.
                    loadSubject?.onNext(false)
                    dismissDialog()
                })
    }

    private fun scheduleKillTimeout() {
        composite.clear()
        composite.add(Single
                .timer(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { _ ->
                    Crashlytics.log("Event kill Send 30 seg")
                    resultSubject?.onNext("")
                    dismissDialog()
                })
    }

    private fun injectLocationScript() {
        // Reports the page's current location.href back as a LOAD message.
        val script = "javascript:(function(){\nWebViewResolver.postMessage(JSON.stringify({ type: \"LOAD\", data: location.href }));\n})()"
        webView?.loadUrl(script)
        scheduleLoadTimeout()
    }

    private fun showCaptchaDialog() {

        runOnMainThread(Runnable {
            dismissDialog()

            // The WebView can have only one parent; dismissDialog above detaches it from any
            // earlier dialog before it is reused here.
            dialog = AlertDialog.Builder(context)
                    .setView(webView)
                    .setCancelable(false)
                    .setNegativeButton("Cancelar") { _, _ ->
                        resultSubject?.onNext("")
                        dismissDialog()
                    }.create()
            dialog?.show()
        })
    }

    private fun dismissDialog() {
        runOnMainThread(Runnable {
            dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
                // Detaching lets the same WebView be placed in a later dialog.
                detachWebView()
                dialog = null
            }
        })
    }

    private fun detachWebView() {
        webView?.parent?.let {
            (it as ViewGroup).removeView(webView)
        }
    }

    private class PosterChromeClient(val context: Context) : WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap? {
            // A default poster bitmap is decoded when the platform supplies none.
            return if (super.getDefaultVideoPoster() == null) {
                BitmapFactory.decodeResource(context.resources, R.drawable.airplay)
            } else {
                super.getDefaultVideoPoster()
            }
        }
    }
}
