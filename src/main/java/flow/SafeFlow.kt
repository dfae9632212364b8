package flow

/**
 * Flow that runs [block] with the collector as receiver each time it is collected.
 */
internal class SafeFlow<T>(private val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {
    override suspend fun collectSafely(collector: FlowCollector<T>) {
        // The block runs again on every collection, receiving the SafeCollector wrapper.
        collector.block()
    }
}
