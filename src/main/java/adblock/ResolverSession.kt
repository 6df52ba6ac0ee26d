package adblock

import android.content.Context
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class ResolverSession(private val context: Context, private val latestVersion: String) {
    private var descriptor: ServerResolver? = null

    init {
        LinkedHashMap<String, String>()
    }

    /**
     * Builds a new ServerResolver on every call. The error path disposes it and nulls descriptor.
     */
    fun resolve(host: String, link: String, secret: String): Single<Any> {
        descriptor = ServerResolver(context, secret, latestVersion)
        return descriptor!!.loadConfig(host, link, secret)
            .flatMap(descriptor!!::execute)
            .subscribeOn(Schedulers.io())
            .doFinally(this::dispose)
            .doOnError { this.dispose() }
    }

    /**
     * Calling this again is a no-op once descriptor is null.
     */
    fun dispose() {
        descriptor?.dispose()
        descriptor = null
    }

}
