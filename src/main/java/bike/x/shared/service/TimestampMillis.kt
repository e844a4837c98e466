package bike.x.shared.service

import bike.x.shared.models.TimeConstants
import com.google.firebase.Timestamp

/**
 * Converts a Firestore [Timestamp] to milliseconds as a Double; any other value maps to null.
 */
object TimestampMillis : (Any?) -> Double? {
    override fun invoke(value: Any?): Double? = (value as? Timestamp)?.let {
        // For example, 2 seconds and 500,000,000 nanoseconds give 2500.0.
        it.seconds * TimeConstants.SECOND.milliseconds + it.nanoseconds / 1_000_000.0
    }
}
