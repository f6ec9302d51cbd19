package app.zipfs

import java.io.File
import java.io.IOException
import java.net.URLClassLoader
import java.nio.file.Files
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import kotlin.jvm.internal.Ref
import okio.Buffer
import okio.Path.Companion.toPath
import org.junit.Assert.*
import org.junit.Test

class ZipFsTest {
  @Test
  fun classLoaderFileSystemAnswersMetadataUnderItsRoots() {
    val dir = Files.createTempDirectory("root").toFile()
    File(dir, "a").mkdir()
    File(dir, "a/b.txt").writeText("b")
    File(dir, "both.txt").writeText("dir")
    // The jar sits beside the directory, not inside it.
    val jar = File(dir.path + ".jar")
    JarOutputStream(jar.outputStream(), Manifest()).use { out ->
      for ((name, text) in listOf("c.txt" to "jar c", "both.txt" to "jar copy", "X.class" to "x")) {
        out.putNextEntry(java.util.zip.ZipEntry(name))
        out.write(text.toByteArray())
      }
    }
    // The parent loader is null, so only these two roots are seen. The jar is listed first, yet
    // the directory still comes first.
    val fs = ClassLoaderFileSystem(URLClassLoader(arrayOf(jar.toURI().toURL(), dir.toURI().toURL()), null))
    // Relative paths and ".." resolve from the root. The .class entry and the missing file give
    // null.
    fun size(path: String) = fs.metadataOrNull(path.toPath())?.size
    // Directory roots come before jars, so the directory's both.txt shadows the jar's.
    assertEquals(listOf(1L, 5L, 3L, null, null), listOf("/a/b.txt", "a/../c.txt", "/both.txt", "/X.class", "/none").map(::size))
    // "a" has no entry of its own, yet it reads as a directory.
    assertTrue(fs.metadataOrNull("a".toPath())!!.isDirectory)
  }

  @Test
  fun zip64ExtraReadsMarkedSizesAndRejectsShortOrRepeatedFields() {
    val seen = Ref.BooleanRef()
    // 0xffffffff marks a size whose real value is held in the zip64 extra field.
    val sizes = listOf(7L, 0xffffffffL, 0xffffffffL).map { Ref.LongRef().apply { element = it } }
    val parser = Zip64ExtraParser(seen, 16L, sizes[0], Buffer().writeLongLe(100L).writeLongLe(200L), sizes[1], sizes[2])
    // Another header id is skipped and does not mark the field as seen.
    parser(0x0009, 0L)
    assertFalse(seen.element)
    // Only the marked values are replaced: 7 is kept, and the two marked ones read 100 and 200.
    parser(0x0001, 16L)
    assertEquals(listOf(7L, 100L, 200L), sizes.map { it.element })
    // The field holds the uncompressed size first; an unmarked offset keeps its value.
    val both = listOf(0xffffffffL, 0xffffffffL, 50L).map { Ref.LongRef().apply { element = it } }
    Zip64ExtraParser(Ref.BooleanRef(), 16L, both[0], Buffer().writeLongLe(300L).writeLongLe(400L), both[1], both[2])(0x0001, 16L)
    assertEquals(listOf(400L, 300L, 50L), both.map { it.element })
    // The same parser meeting a second zip64 field fails.
    assertEquals("bad zip: zip64 extra repeated", assertThrows(IOException::class.java) { parser(0x0001, 16L) }.message)
    val fresh = Zip64ExtraParser(Ref.BooleanRef(), 16L, sizes[0], Buffer(), sizes[1], sizes[2])
    // 8 bytes are fewer than the two marked sizes need.
    assertEquals("bad zip: zip64 extra too short", assertThrows(IOException::class.java) { fresh(0x0001, 8L) }.message)
  }

  @Test
  fun extendedTimestampReadsFlaggedTimesAndRejectsShortFields() {
    val times = List(3) { Ref.ObjectRef<Long?>() }
    fun parser(source: Buffer) = ExtendedTimestampParser(source, times[0], times[1], times[2])
    // Flags 0x05 mark modification and creation times, with no access time. Seconds are read as
    // milliseconds: 1 gives 1000.
    val read = parser(Buffer().writeByte(0x05).writeIntLe(1).writeIntLe(3))
    // Another header id is ignored.
    read(0x0001, 9L)
    read(0x5455, 9L)
    assertEquals(listOf(1000L, null, 3000L), times.map { it.element })
    // An empty field fails, and so does 0x07, which promises three times in 9 bytes.
    for ((source, size) in listOf(Buffer() to 0L, Buffer().writeByte(0x07) to 9L)) {
      val e = assertThrows(IOException::class.java) { parser(source)(0x5455, size) }
      assertEquals("bad zip: extended timestamp extra too short", e.message)
    }
  }
}
