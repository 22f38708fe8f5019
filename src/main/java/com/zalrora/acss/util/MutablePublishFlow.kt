package com.zalrora.acss.util

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

// Shared flow without replay; keeps one buffered value and drops the oldest when full
fun <T> MutablePublishFlow(): MutableSharedFlow<T> {
    // Emit never suspends and tryEmit always succeeds; a value emitted while no collector is
    // subscribed is lost.
    return MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
