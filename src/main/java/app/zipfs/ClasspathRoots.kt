package app.zipfs

import java.io.File
import java.net.URI

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import okio.Path.Companion.toPath
import okio.openZip

/**
 * The class loader's classpath roots: each directory on the system file system and each jar opened
 * as a zip file system.
 */
class ClasspathRoots(private val loader: ClassLoader) : () -> List<Pair<FileSystem, Path>> {
  override fun invoke(): List<Pair<FileSystem, Path>> {
    // Only file URLs are kept here, each a directory root on the system file system. Jars are
    // found below through their manifests.
    val directories = loader.getResources("").toList()
        .filter { it.protocol == "file" }
        .map { FileSystem.SYSTEM to File(it.toURI()).toOkioPath() }
    val jars = loader.getResources("META-INF/MANIFEST.MF").toList().mapNotNull {
      val url = it.toString()
      // A jar resource URL has the form "jar:file:...!/META-INF/MANIFEST.MF". The text between
      // "jar:" and the last "!" is the jar's file URI.
      val suffixStart = url.lastIndexOf("!")
      if (!url.startsWith("jar:file:") || suffixStart == -1) return@mapNotNull null
      val jar = File(URI.create(url.substring("jar:".length, suffixStart))).toOkioPath()
      // Each jar gets its own zip file system, rooted at "/".
      FileSystem.SYSTEM.openZip(jar) to "/".toPath()
    }
    // Directories come first, then jars, each group in the loader's order.
    return directories + jars
  }
}
