/*
 * Map key pairing a component with a user. The hash is computed once from both immutable fields,
 * and equality compares those same fields, so equal keys hash alike.
 */
package app.core

import android.content.ComponentName
import android.os.UserHandle

class ComponentKey(
    val componentName: ComponentName,
    val user: UserHandle,
) {
    val hash = arrayOf(componentName, user).contentHashCode()

    override fun equals(other: Any?): Boolean {
        return (other is ComponentKey) &&
                componentName == other.componentName && user == other.user
    }

    override fun hashCode(): Int {
        return hash
    }

    override fun toString(): String {
        return "ComponentKey(componentName=$componentName, user=$user)"
    }
}
