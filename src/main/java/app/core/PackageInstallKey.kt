/*
 * Pairs a package name with an optional label, and data class equality compares both.
 */
package app.core

data class PackageInstallKey(
  val packageName: String,
  val label: CharSequence?,
)
