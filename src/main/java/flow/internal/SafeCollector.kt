package flow.internal

import flow.FlowCollector
import kotlin.coroutines.Continuation

/**
 * [FlowCollector.emit] as a plain function of (collector, value, continuation).
 */
@Suppress("UNCHECKED_CAST")
internal val emitFunction =
    FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
