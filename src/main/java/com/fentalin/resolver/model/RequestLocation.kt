/*
 * Names where a response step reads its input or stores its result.
 */
package com.fentalin.resolver.model

import androidx.annotation.Keep

@Keep
enum class RequestLocation {
    HEADER,
    CONTENT,
    URL,

    RESULT
}
