package stream

/** Hands every value on to the downstream collector, in order. */
class ForwardingCollector(
    private val downstream: Collector,
    @JvmField val mode: Int
) : Collector {
    override suspend fun emit(value: Any?) {
        downstream.emit(value)
    }
}
