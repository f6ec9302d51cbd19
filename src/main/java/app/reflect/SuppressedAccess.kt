/*
 * Looks up Throwable's public addSuppressed(Throwable) method once by reflection, leaving the
 * field null when no method matches.
 */
package app.reflect

import java.lang.reflect.Method

object SuppressedAccess {
    @JvmField
    val addSuppressedMethod: Method? = run {
        val methods = Throwable::class.java.methods
        var addMethod: Method? = null
        for (m in methods) {
            // Checking both the name and the single Throwable parameter selects the exact
            // overload.
            if (m.name == "addSuppressed" && m.parameterTypes.size == 1 && m.parameterTypes[0] == Throwable::class.java) {
                addMethod = m
                break
            }
        }
        // Also scans for getSuppressed; the result is not kept
        for (m in methods) {
            if (m.name == "getSuppressed") break
        }
        addMethod
    }
}
