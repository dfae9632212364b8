/*
 * Inline wrapper over an untyped holder in which a Failure marks an error; exceptionOrNull returns
 * its exception, or null for any other value.
 */
package app.util

import java.io.Serializable

/**失敗（Throwable）を保持する Result。*/
@JvmInline
value class TryResult<out T>(private val holder: Any?) : Serializable {

    companion object {
        /** 失敗を保持していればその例外、それ以外は null を返す。*/
        fun exceptionOrNull(result: Any?): Throwable? =
            (result as? Failure)?.exception
    }

    class Failure(@JvmField val exception: Throwable) : Serializable {
        /**
         * Two failures are equal only when their exceptions are equal.
         */
        override fun equals(other: Any?): Boolean =
            other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()

        override fun toString(): String = "Failure($exception)"
    }
}
