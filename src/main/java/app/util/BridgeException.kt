/*
 * Open unchecked exception, built empty or with a message and cause.
 */
package app.util

open class BridgeException : RuntimeException {
    constructor() : super()

    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
