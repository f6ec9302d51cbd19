/*
 * Handles the Zip64 extra field. Each of uncompressed size, compressed size and local offset that
 * still holds the marker is read as a 64-bit value, in that order, and the shared refs are updated
 * in place.
 */
package app.zipfs

import java.io.IOException

import kotlin.jvm.internal.Ref

import okio.BufferedSource

internal class Zip64ExtraParser(
  val zip64Seen: Ref.BooleanRef,
  val headerSize: Long,
  val compressedSize: Ref.LongRef,
  val source: BufferedSource,
  val uncompressedSize: Ref.LongRef,
  val localOffset: Ref.LongRef,
) : Function2<Int, Long, Unit> {
  override fun invoke(id: Int, size: Long) {
    if (id != 0x0001) return

    // zip64Seen is shared across calls, so a second Zip64 field for the same entry fails.
    if (zip64Seen.element) throw IOException("bad zip: zip64 extra repeated")
    zip64Seen.element = true

    // headerSize comes from the caller, and a field shorter than it is rejected before anything is
    // read.
    if (size < headerSize) throw IOException("bad zip: zip64 extra too short")

    // 0xffffffff marks a value that is stored in this extra field instead.
    uncompressedSize.element = if (uncompressedSize.element == 0xffffffffL) {
      source.readLongLe()
    } else {
      uncompressedSize.element
    }
    compressedSize.element = if (compressedSize.element == 0xffffffffL) {
      source.readLongLe()
    } else {
      compressedSize.element
    }
    localOffset.element = if (localOffset.element == 0xffffffffL) {
      source.readLongLe()
    } else {
      localOffset.element
    }
  }
}
