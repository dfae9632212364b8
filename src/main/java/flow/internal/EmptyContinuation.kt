package flow.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Continuation that ignores any result and runs in [EmptyCoroutineContext].
 */
internal object EmptyContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    /**
     * Results, including failures, are dropped, and nothing is resumed or rethrown.
     */
    override fun resumeWith(result: Result<Any?>) {}
}
