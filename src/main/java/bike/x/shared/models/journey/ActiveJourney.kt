package bike.x.shared.models.journey

import bike.x.shared.models.data.Journey
import com.google.firebase.Timestamp

/**
 * Represents an active Journey
 * @param journeyId the associated journey id
 * @param bikeId the associated bike id
 * @param creationTimestamp when the journey started
 */
data class ActiveJourney(
    val journeyId: String,
    val bikeId: String,
    val creationTimestamp: Timestamp?,
) {
    // Equality is decided by the hash of the journey and bike ids only
    override fun equals(other: Any?): Boolean = hashCode() == (other?.hashCode() ?: 0)

    /**
     * Only the journey and bike ids are hashed, so instances differing only in creation timestamp
     * share a hash and compare equal.
     */
    override fun hashCode(): Int = journeyId.hashCode() * 31 + bikeId.hashCode()

    companion object {
        operator fun invoke(journey: Journey) = ActiveJourney(journey.uid, journey.bikeReference.id, journey.creationTimestamp)
    }
}
