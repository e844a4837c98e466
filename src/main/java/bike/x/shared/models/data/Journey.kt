package bike.x.shared.models.data

/**
 * PENDING and WAITING_FOR_USER both map to Pending. With no else branch, a new LockState fails
 * compilation here.
 */
internal fun Lock.LockState.toJourneyStatus() = when(this){
    Lock.LockState.UNLOCKED -> Journey.JourneyStatus.Riding
    Lock.LockState.LOCKED -> Journey.JourneyStatus.Paused
    Lock.LockState.PENDING -> Journey.JourneyStatus.Pending
    Lock.LockState.WAITING_FOR_USER -> Journey.JourneyStatus.Pending
}
