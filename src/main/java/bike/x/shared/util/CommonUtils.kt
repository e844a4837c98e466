/*
 * Exposes these top-level helpers to Java as class CommonUtils; pairOf just builds a Pair.
 */
@file:JvmName("CommonUtils")

package bike.x.shared.util

fun <First, Second> pairOf(first: First, second: Second): Pair<First, Second> {
    return first to second
}
