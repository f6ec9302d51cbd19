/*
 * Defines an IOException whose message joins a source file, optional target and reason, or wraps
 * an index overflow.
 */
package app.io

import java.io.File
import java.io.IOException

open class FileOperationException : IOException {
    /**
     * Source a, no target, reason x gives "a: x".
     */
    constructor(source: File, target: File?, reason: String?) : super(buildString {
        append(source.toString())
        if (target != null) {
            append(" -> ")
            append(target)
        }
        if (reason != null) {
            append(": ")
            append(reason)
        }
    })

    constructor(cause: IndexOutOfBoundsException) : super(
        "CodedOutputStream was writing to a flat byte array and ran out of space.", cause
    )
}
