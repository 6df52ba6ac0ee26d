package adblock

import io.reactivex.Observable

interface BlockerCallback {

    fun loadPage(url: String)

    fun loadPageWithHeaders(
        pageUrl: String,
        headers: MutableMap<String, String>?,
        data: MutableMap<String, String>?
    )

    /**
     * Either getter may return null instead of a stream.
     */
    fun isEnabled(): Observable<Boolean>?

    fun getHost(): Observable<String>?

    fun clear()

}
