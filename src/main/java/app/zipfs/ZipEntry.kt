/*
 * Describes one zip entry by path, offset and sizes, and keeps a mutable list of child entries.
 */
package app.zipfs

import java.util.ArrayList

import okio.Path

internal class ZipEntry(
  val path: Path,
  val isDirectory: Boolean,
  comment: String,
  crc: Long,
  val hostSize: Long,
  hostCompressionMethod: Int,
  val extraBytes: Long?,
  val offset: Long,
) {
  val children = ArrayList<ZipEntry>()

  /**
   * Synthetic directory entry in which -1 marks crc, size, method and offset as unknown.
   */
  constructor(path: Path) : this(
    path = path,
    isDirectory = true,
    comment = "",
    crc = -1L,
    hostSize = -1L,
    hostCompressionMethod = -1,
    extraBytes = null,
    offset = -1L
  )
}
