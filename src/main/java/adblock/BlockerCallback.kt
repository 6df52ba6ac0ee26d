package adblock

import e.a.n

interface BlockerCallback {

    fun loadPage(url: String)

    fun loadPageWithHeaders(
        pageUrl: String,
        headers: Map<String, String>,
        cookies: Map<String, String>
    )

    /**
     * Either getter may return null instead of a stream.
     */
    fun isEnabled(): n<Boolean>?

    fun getHost(): n<String>?

    fun clear()

}
