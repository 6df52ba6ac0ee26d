package adblock

import android.content.Context
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class ResolverSession(private val context: Context, private val latestVersion: String) {
    private var resolver: ServerResolver? = null

    /**
     * Builds a new ServerResolver on every call. The error path disposes it and nulls resolver.
     */
    fun resolve(host: String, link: String, secret: String): Single<Any> {
        resolver = ServerResolver(context, secret, latestVersion)
        return resolver!!.loadConfig(host, link, secret)
            .flatMap(resolver!!::execute)
            .subscribeOn(Schedulers.io())
            .doFinally(this::dispose)
            .doOnError { this.dispose() }
    }

    /**
     * Calling this again is a no-op once resolver is null.
     */
    fun dispose() {
        resolver?.dispose()
        resolver = null
    }

}
