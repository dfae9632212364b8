/*
 * A context element that carries a Throwable, looked up in a coroutine context under its companion
 * key.
 */
package flow.internal

import kotlin.coroutines.CoroutineContext

internal class ExceptionContext(@JvmField val cause: Throwable) : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = KEY
    companion object KEY : CoroutineContext.Key<ExceptionContext>
}
