/*
 * The receiving side of a Flow: each value arrives through the suspending emit.
 */
package flow

public interface FlowCollector<in T> {

    public suspend fun emit(value: T)
}
