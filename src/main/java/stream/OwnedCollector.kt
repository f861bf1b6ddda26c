package stream

import kotlin.jvm.internal.u_2

import streamsupport.AbortException

/**
 * Mode 1 takes the first value: it keeps it in [ref], hands it on, then aborts with [owner] so
 * that the collection of a source that never ends on its own stops there.
 */
class OwnedCollector(
    private val ref: u_2,
    private val downstream: Collector,
    private val owner: Any,
    @JvmField val mode: Int
) : Collector {
    override suspend fun emit(value: Any?) {
        ref.a = value
        downstream.emit(value)
        throw AbortException(owner)
    }
}
