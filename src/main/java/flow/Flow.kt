/*
 * A stream of values that is handed to a collector when collection is suspended.
 */
package flow

public interface Flow<out T> {

    public suspend fun collect(collector: FlowCollector<T>)
}
