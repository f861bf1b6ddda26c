package streamsupport

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

import stream.Collector

/**
 * Hands values on only while its collection runs and only from the collection's own context, so a
 * block cannot emit after the collection ended or from elsewhere.
 */
class CheckedCollector(
    private val downstream: Collector,
    private val collectContext: CoroutineContext
) : Collector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Emission after the collection ended" }
        check(coroutineContext == collectContext) { "Emission from another context than the collection's" }
        downstream.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
