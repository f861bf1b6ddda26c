package stream

import streamsupport.SourceScope

/** Receives the values of a source, one at a time. */
interface Collector {
    suspend fun emit(value: Any?)
}

/** A stream of values, handed to each collector that collects it. */
interface Source {
    suspend fun collect(collector: Collector)
}

/** A source shared by its collectors; its collection does not end on its own. */
interface SharedSource<T> : Source

/** A source that produces its values inside the scope of one collection. */
interface ScopedSource<T> {
    suspend fun collect(scope: SourceScope, collector: Collector)
}
