/*
 * The suspend block of a scoped source (mode 5): run inside the collection's scope, it has the
 * source produce its values for the collector.
 */
package androidx.work

import kotlin.coroutines.Continuation

import stream.Collector
import stream.ScopedSource
import streamsupport.SourceScope

class f_2(
    @JvmField val a: ScopedSource<*>,
    @JvmField val b: Collector,
    // Not read by the block; its caller passes null.
    @JvmField val c: Continuation<Unit>?,
    @JvmField val d: Int
) : suspend (SourceScope) -> Unit {
    override suspend fun invoke(scope: SourceScope) {
        a.collect(scope, b)
    }
}
