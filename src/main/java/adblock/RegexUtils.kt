/*
 * Returns capture group 1 of the first match, or "" if nothing matches.
 */
@file:JvmName("RegexUtils")

package adblock

import java.util.regex.Pattern

fun firstGroup(regEx: String, datos: String): String {
    val matcher = Pattern.compile(regEx).matcher(datos)
    return if (matcher.find()) matcher.group(1)!! else ""
}
