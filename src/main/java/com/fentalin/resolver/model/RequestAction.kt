/*
 * Lists the two kinds of action a response step can name.
 */
package com.fentalin.resolver.model

import androidx.annotation.Keep

@Keep
enum class RequestAction {
    REGEX,
    JS
}
