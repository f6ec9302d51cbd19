/*
 * Handles the zip extended timestamp extra field. It reads the flags byte, then stores each
 * announced Unix-seconds time into the shared refs as milliseconds.
 */
package app.zipfs

import java.io.IOException

import kotlin.jvm.internal.Ref

import okio.BufferedSource

internal class ExtendedTimestampParser(
  val source: BufferedSource,
  val modifiedTime: Ref.ObjectRef<Long?>,
  val accessTime: Ref.ObjectRef<Long?>,
  val createTime: Ref.ObjectRef<Long?>,
) : Function2<Int, Long, Unit> {
  override fun invoke(id: Int, size: Long) {
    // Any other extra field id returns without reading from the source.
    if (id != 0x5455) return

    if (size < 1) {
      throw IOException("bad zip: extended timestamp extra too short")
    }

    source.require(1L)
    val flags = source.buffer.readByte().toInt()
    val hasModifiedTime = flags bitCheck 0x01
    val hasAccessTime = flags bitCheck 0x02
    val hasCreateTime = flags bitCheck 0x04

    // The block is the flags byte plus four bytes per set flag. Flags 0x05 need 1 + 4 + 4 = 9
    // bytes, so a size of 5 fails.
    var expectedBlockSize = 1L
    if (hasModifiedTime) expectedBlockSize += 4L
    if (hasAccessTime) expectedBlockSize += 4L
    if (hasCreateTime) expectedBlockSize += 4L

    if (size < expectedBlockSize) {
      throw IOException("bad zip: extended timestamp extra too short")
    }
    // Times are read in flag order and scaled from seconds to milliseconds.
    if (hasModifiedTime) modifiedTime.element = source.readIntLe() * 1000L
    if (hasAccessTime) accessTime.element = source.readIntLe() * 1000L
    if (hasCreateTime) createTime.element = source.readIntLe() * 1000L
  }

  infix fun Int.bitCheck(mask: Int) = (this and mask) == mask
}
