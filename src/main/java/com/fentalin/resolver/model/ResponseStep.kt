/*
 * Configures one step that processes a response. It sets the action, the location and key to read
 * from, the expression to evaluate, and the result template with where to store its output.
 */
package com.fentalin.resolver.model

import androidx.annotation.Keep

@Keep
data class ResponseStep(
    val action: RequestAction = RequestAction.JS,
    val location: RequestLocation = RequestLocation.CONTENT,
    val locationKey: String = "",
    val eval: String = "",

    var result: String = "%s",
    var resultLocation: RequestLocation = RequestLocation.CONTENT,
    val resultKey: String? = null
) {
    override fun toString(): String {
        // Prints action last, which differs from the order in the constructor.
        return "\nResponseStep(location=${location}, locationKey='${locationKey}', eval='${eval}', result='${result}', resultLocation=${resultLocation}, resultKey=${resultKey}, action=${action})"
    }
}
