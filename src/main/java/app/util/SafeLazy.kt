/*
 * Computes a value once on first read by double-checked locking on the instance itself, caches it
 * in a volatile field and then drops the initializer.
 */
package app.util

import java.io.Serializable

/**
 * スレッドセーフな遅延初期化。`kotlin.Lazy` を実装する。
 */
@Suppress("UnsafeLazy", "ConstructorParameterNaming")
internal class SafeLazy<out T>(initializer : () -> T) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? =LazyState.UNINITIALIZED
    private val lock: Any = this

    override val value: T
        get() = _value.let { state ->
            if (state !== LazyState.UNINITIALIZED) { @Suppress("UNCHECKED_CAST") state as T }
            else synchronized(lock) {
                // Re-read under the lock, since another thread may have stored a value after the
                // unlocked check.
                val v =_value
                if (v !== LazyState.UNINITIALIZED) { @Suppress("UNCHECKED_CAST") v as T }
                else {
                    val result = initializer!!.invoke()
                    _value = result
                    // Cleared only after the store, so if the initializer throws, the state stays
                    // uninitialized and the next read retries.
                    initializer =null
                    result
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== LazyState.UNINITIALIZED

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
