/*
 * Callers branch on Success or Failure; because the class is sealed, a when over it needs no else
 * branch.
 */
package bike.x.shared.util

/**
 * Outcome of a Firestore action: its value, or the reason it failed.
 */
sealed class PerformActionState<out T> {
    data class Success<T>(val value: T) : PerformActionState<T>()
    data class Failure<T>(val message: String? = null, val exception: Throwable? = null) : PerformActionState<T>()
}
