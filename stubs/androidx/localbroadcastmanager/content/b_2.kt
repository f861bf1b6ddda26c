// Stand-in for the shrunk broadcast source: it hands each collector the values it was built with, in order.
package androidx.localbroadcastmanager.content

import stream.Collector

class b_2(vararg values: Any?) {
    private val values = values.toList()

    suspend fun collect(collector: Collector) {
        for (value in values) collector.emit(value)
    }
}
