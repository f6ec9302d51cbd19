package app.zipfs

import java.io.IOException

import okio.FileMetadata
import okio.FileSystem
import okio.ForwardingFileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.asResourceFileSystem

/**
 * Looks a path up under every classpath root in turn, with "/" as the root of the combined view.
 */
class ClassLoaderFileSystem(loader: ClassLoader) : ForwardingFileSystem(loader.asResourceFileSystem()) {

  // Each pair holds a file system and the base path inside it for one classpath root.
  private val roots =
      lazy(ClasspathRoots(loader))

  @Throws(IOException::class)
  override fun metadataOrNull(path: Path): FileMetadata? {
    // Paths that fail this check are reported as absent rather than raising an error.
    if (path.name.endsWith(".class", ignoreCase = true)) {
      return null
    }
    // Resolve against the root, then express the result relative to the root again.
    val root = ROOT
    val absolutePath = root.resolve(path, true)
    val relativePath = absolutePath.relativeTo(root)
    val relativeString = relativePath.toString()
    // The first root whose file system returns metadata wins, so root order decides which copy
    // shadows the others. The result is null when no root has the path.
    for ((fileSystem, base) in roots.value) {
      return fileSystem.metadataOrNull(base / relativeString) ?: continue
    }
    return null
  }

  companion object {
    val ROOT: Path = "/".toPath(false)
  }
}
