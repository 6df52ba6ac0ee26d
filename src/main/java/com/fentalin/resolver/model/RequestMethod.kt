/*
 * Enumerates the kinds of request a DescriptorSteps entry can specify.
 */
package com.fentalin.resolver.model

import androidx.annotation.Keep

@Keep
enum class RequestMethod {
    GET,
    WEBVIEW,
    POST,
    POST_API,
    RESULT,
    HEAD
}
