/*
 * Interface for a host that runs scripts, loads pages with headers and data, and streams load and
 * script results.
 */
package adblock

import io.reactivex.Observable

interface BlockerCallback {

    fun runScript(script: String)

    fun loadPageWithHeaders(
        pageUrl: String,
        headers: MutableMap<String, String>?,
        data: MutableMap<String, String>?
    )

    fun pageLoads(): Observable<Boolean>?

    fun scriptResults(): Observable<String>?

    fun clear()

}
