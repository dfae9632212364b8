/*
 * An enum with one constant, so exactly one marker instance exists.
 */
package app.util

/**
 * [SafeLazy] の状態。値がまだ無いことを示す番兵。
 */
internal enum class LazyState {
    UNINITIALIZED
}
