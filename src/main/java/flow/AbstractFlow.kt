package flow

import flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

/**
 * Base flow that wraps the given collector in a [SafeCollector] and hands it to [collectSafely].
 */
public abstract class AbstractFlow<T> : Flow<T> {

    public abstract suspend fun collectSafely(collector: FlowCollector<T>)

    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector<T>(collector, coroutineContext)
        try {
            // The finally block runs even when collectSafely throws or is cancelled, so the
            // wrapper's intercepted continuation is released on every exit.
            collectSafely(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
