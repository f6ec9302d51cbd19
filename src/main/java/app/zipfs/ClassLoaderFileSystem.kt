package app.zipfs

import java.io.IOException

import n2.f_2
import n2.l_2

import app.zipfs.b_2

import x0.i_2

/**
 * Looks a path up under every classpath root in turn, with "/" as the root of the combined view.
 */
class ClassLoaderFileSystem(loader: ClassLoader) : f_2() {

  // Each pair holds a file system and the base path inside it for one classpath root.
  @Suppress("UNCHECKED_CAST")
  private val roots =
      lazy(androidx.window.layout.g_2(loader, 4) as () -> List<Pair<f_2, l_2>>)

  @Throws(IOException::class)
  override fun b(path: l_2): n2.e? {
    // Paths that fail this check are reported as absent rather than raising an error.
    if (!g1.e.b(path)) {
      return null
    }
    // Resolve against the root, then express the result relative to the root again.
    val root = ROOT
    val absolutePath = b_2.b(root, path, true)
    val absoluteRootLength = b_2.a(absolutePath)
    val absoluteBytes = absolutePath.a
    val absoluteRoot =
        if (absoluteRootLength == -1) null else l_2(absoluteBytes.l(0, absoluteRootLength))
    val baseRootLength = b_2.a(root)
    val baseBytes = root.a
    if (absoluteRoot != (if (baseRootLength == -1) null else l_2(baseBytes.l(0, baseRootLength)))) {
      throw IllegalArgumentException(
          "Paths of different roots cannot be relative to each other: $absolutePath and $root")
    }
    val absoluteSegments = absolutePath.a()
    val baseSegments = root.a()
    val commonSize = Math.min(absoluteSegments.size, baseSegments.size)
    var index = 0
    while (index < commonSize && absoluteSegments[index] == baseSegments[index]) {
      index++
    }
    val relativePath: l_2
    // Every segment is shared and the byte lengths match, so the path names the root itself and
    // becomes ".".
    if (index == commonSize && absoluteBytes.b() == baseBytes.b()) {
      relativePath = i_2.c(".", false)
    } else {
      if (baseSegments.subList(index, baseSegments.size).indexOf(b_2.e_2) != -1) {
        throw IllegalArgumentException(
            "Impossible relative path to resolve: $absolutePath and $root")
      }
      val buffer = n2.a_2()
      val slash = b_2.c(root) ?: b_2.c(absolutePath) ?: b_2.f(l_2.b)
      // Adds one step-up segment for each base segment not shared, then the remaining segments of
      // the path.
      for (step in index until baseSegments.size) {
        buffer.m(b_2.e_2)
        buffer.m(slash)
      }
      while (index < absoluteSegments.size) {
        buffer.m(absoluteSegments[index])
        buffer.m(slash)
        index++
      }
      relativePath = b_2.d(buffer, false)
    }
    val relativeString = relativePath.a.n()
    // The first root whose file system returns metadata wins, so root order decides which copy
    // shadows the others. The result is null when no root has the path.
    for ((fileSystem, base) in roots.value) {
      return fileSystem.b(base.d(relativeString)) ?: continue
    }
    return null
  }

  companion object {
    val ROOT: l_2 = i_2.c("/", false)
  }
}
