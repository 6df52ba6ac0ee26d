/*
 * Holds a resolved URL with its tracks and optional headers, which Gson maps from the JSON keys
 * file, tracks and headers.
 */
package com.fentalin.resolver.model

import com.google.gson.annotations.SerializedName

class ResolvedResult(
    @SerializedName("file")
    val url: String,
    @SerializedName("tracks")
    private val tracks: List<Any>,
    @SerializedName("headers")
    var headers: HashMap<String, String>?
) {


    /**
     * Compares all three fields by value, and two null headers count as equal.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is ResolvedResult && url == other.url && tracks == other.tracks && headers == other.headers)

    /**
     * Folds the fields with factor 31, counting null headers as zero.
     */
    override fun hashCode(): Int = (url.hashCode() * 31 + tracks.hashCode()) * 31 + (headers?.hashCode() ?: 0)

    override fun toString(): String {
        return "DescriptorResult(url=${url}, tracks=${tracks}, headers=${headers})"
    }
}
