/*
 * Decides whether a URL is blocked, using a host map shared by all callers of the companion
 * object. createObservable overwrites a private file from a remote endpoint, and loadHosts reads
 * that file into the map. Until loadHosts has filled the map, isBlocked returns false for every
 * URL.
 */
package adblock

import android.content.Context
import android.text.TextUtils
import io.reactivex.Completable
import okhttp3.HttpUrl
import com.obtarex.masdedetv.provider.net.LocalHosts
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio

class AdBlocker {

    companion object Loader {
        // host -> optional filter pattern for URLs on that host
        private val hosts = mutableMapOf<String, String?>()

        fun loadHosts(context: Context) {
            // The map is filled only while it is empty, so a file downloaded later is not read
            // while entries exist; openFileInput throws if the file has not been written yet.
            if (hosts.isEmpty()) {
                val inputStream = context.openFileInput("adblocker.txt")
                val source = Okio.buffer(Okio.source(inputStream))
                var line: String? = null
                while (source.readUtf8Line().also { line = it } != null) {
                    line?.let {
                        // A line "host;pattern" stores the pattern, and a line without ";" stores
                        // null, which blocks the whole host; fields past the second are ignored,
                        // and a repeated host keeps the value from its last line.
                        val split = it.split(";")
                        hosts[split[0]] = split.getOrNull(1)
                    }
                }
                source.close()
                inputStream.close()
            }
        }

        fun isBlocked(url: String): Boolean {
            var host = ""
            // An unparsable URL leaves host empty, which has no dot, so the result is false.
            val httpUrl = HttpUrl.parse(url)
            if (httpUrl != null) {
                host = httpUrl.host() ?: ""
            }
            return isHostBlocked(host, url)
        }

        /**
         * Tries the host, then each shorter suffix: if "a.ads.example.com" is not blocked, it
         * checks "ads.example.com", then "example.com", then stops at "com", which has no dot and
         * is never looked up.
         */
        private fun isHostBlocked(host: String, url: String): Boolean {
            if (TextUtils.isEmpty(url)) {
                return false
            }
            val dotIndex = host.indexOf(".")
            if (dotIndex < 0) {
                return false
            }
            var blocked = hosts.containsKey(host)
            if (blocked) {
                val filter = hosts[host]
                if (filter != null) {
                    try {
                        // The pattern is tried as a case-insensitive regex anywhere in the URL,
                        // then as literal text; if neither matches, the parent domain is checked
                        // next.
                        blocked = Regex(filter, setOf(RegexOption.IGNORE_CASE)).containsMatchIn(url) ||
                            url.contains(filter)
                    } catch (e: Exception) {
                        // an unusable filter leaves the host blocked
                    }
                }
            }
            if (!blocked) {
                // retry with the parent domain
                val startIndex = dotIndex + 1
                // This is reached when the first dot is the last character, as in "example.".
                if (startIndex >= host.length) {
                    return false
                }
                return isHostBlocked(host.substring(startIndex), url)
            }
            return blocked
        }

        fun createObservable(context: Context): Completable {
            // The download runs on the subscribing thread, and any error ends in completion; the
            // in-memory map is not reloaded.
            return Completable.create {
                downloadToFile(context, "adblocker.txt")
                it.onComplete()
            }.onErrorComplete()
        }

        private fun downloadToFile(context: Context, fileName: String) {
            try {
                val client = LocalHosts.apply(OkHttpClient.Builder()).build()
                val request = Request.Builder()
                    .url("https://api.example/blocker")
                    .build()
                val response = client.newCall(request).execute()
                // Any other value of response.code() leaves the previous file untouched.
                if (response.code() == 200) {
                    // Read whole before the file is opened, so a download that breaks off leaves the old file.
                    val bytes = response.body()?.use { it.byteStream().readBytes() }
                    // MODE_PRIVATE replaces the old file. A missing body writes an empty file, which
                    // leaves the map empty.
                    context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fileOutputStream ->
                        fileOutputStream.write(
                            bytes ?: "".toByteArray(Charsets.UTF_8)
                        )
                    }
                }
                response.close()
            } catch (e: Exception) {
                // download failures are ignored
            }
        }
    }
}
