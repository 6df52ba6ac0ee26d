/*
 * Describes one request: its URL, method, extra headers and parameters, the list of
 * response-processing steps and an optional resolved result.
 */
package com.fentalin.resolver.model

import androidx.annotation.Keep

@Keep
data class DescriptorSteps(
    var url: String,
    val method: RequestMethod,
    val step: Int = 0,
    val additionalHeader: MutableMap<String, String> = mutableMapOf(),
    var params: MutableMap<String, String> = mutableMapOf(),
    val responseData: MutableList<ResponseStep> = mutableListOf<ResponseStep>(),
    val result: ResolvedResult? = null
) {
    override fun toString(): String {
        // Leaves result out of the printed form and puts responseData on its own lines.
        return "\nDescriptorSteps(url='${url}', method='${method}', step=${step}, additionalHeader=${additionalHeader}, params=${params}, responseData=\n${responseData}\n)"
    }
}
