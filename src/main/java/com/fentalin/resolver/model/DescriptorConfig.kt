/*
 * Holds an ordered list of request steps with an integer index, starting at zero.
 */
package com.fentalin.resolver.model

import androidx.annotation.Keep

@Keep
data class DescriptorConfig(
    var steps : MutableList<DescriptorSteps> = mutableListOf(),
    var indexStep : Int = 0
)
