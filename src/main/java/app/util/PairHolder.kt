/*
 * Serializable value pair whose toString gives (first, second), for example (1, a).
 */
package app.util

import java.io.Serializable

/** 2つの値を保持する不変コンテナ。 */
data class PairHolder<A, B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"

}
