/*
 * Kinds of package change: added, removed, updated, or UNKNOWN.
 */
package app.core;

public enum PackageChangeType {
    ADDED,
    REMOVED,
    UPDATED,
    UNKNOWN
}
