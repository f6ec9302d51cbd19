/*
 * Install states, from in progress through installed or failed, plus UNKNOWN.
 */
package app.core;

public enum InstallStatus {
    INSTALLING,
    INSTALLED,
    FAILED,
    UNKNOWN
}
