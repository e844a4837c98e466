package bike.x.shared.models.lock

// The chain lock state is encoded in the upper four bits of the status byte.
operator fun AxaLockChainLockState.Companion.invoke(
    data: ByteArray?,
): AxaLockChainLockState =

    when (data?.getIntOrNull(AxaLockChainLockState.BYTE_INDEX)?.and(0xf0)) {
        // Lower four bits are masked off, so 0x85 gives 0x80, Locked; null data gives Unknown.
        0x00 -> AxaLockChainLockState.NotInserted
        0x80 -> AxaLockChainLockState.Inserted.Locked
        0x10 -> AxaLockChainLockState.Inserted.Unlocked
        0xf0 -> AxaLockChainLockState.Error
        else -> AxaLockChainLockState.Unknown
    }
