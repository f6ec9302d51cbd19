package app.layout.constraints

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConstraintStateTest {
  private fun parts(s: ConstraintState) =
      listOf(s.positionConstraints, s.sizeConstraints, s.layoutConstraints, s.transformConstraints)

  // Gives every public field its own value, none of them the constructor's.
  private fun fill(parts: List<Any>) {
    // Starts at 100 so that no filled value equals a constructor value.
    var n = 100
    for (part in parts) for (f in part.javaClass.fields) {
      n++
      f.set(part, when (f.type) {
        Int::class.java -> n
        Float::class.java -> n + 0.5f
        // Booleans have only two values, so each one is flipped.
        Boolean::class.java -> !f.getBoolean(part)
        String::class.java -> "s$n"
        else -> intArrayOf(n, n + 1)
      })
    }
  }

  @Test
  fun cloneCopiesEveryValueWithItsOwnReferencedIds() {
    val state = ConstraintState()
    fill(parts(state))
    // version and tags sit outside the parts and are checked separately below.
    state.version = 4
    state.tags["k"] = "v"
    val copy = state.clone() as ConstraintState
    for ((a, b) in parts(state).zip(parts(copy))) for (f in a.javaClass.fields) {
      // deepEquals compares the int arrays by their contents.
      assertTrue(f.name, java.util.Objects.deepEquals(f.get(a), f.get(b)))
    }
    // The clone gets its own array, so changing one state's ids leaves the other's alone.
    assertNotSame(state.layoutConstraints.referencedIds, copy.layoutConstraints.referencedIds)
    assertEquals(4, copy.version)
    // Tags are not carried into the clone.
    assertTrue(copy.tags.isEmpty())
  }

  @Test
  fun applyToWritesTheLayoutValuesIntoTheParams() {
    val state = ConstraintState()
    val c = state.layoutConstraints
    fill(listOf(c))
    val params = ConstraintLayoutParams(1, 1)
    state.applyTo(params)
    // Each field of the params is matched by a public field of the same name on the layout
    // constraints.
    for (f in ConstraintLayoutParams::class.java.declaredFields) {
      assertEquals(f.name, c.javaClass.getField(f.name).get(c), f.get(params))
    }
    // The margins are checked too, with start and end landing in marginStart and marginEnd.
    assertEquals(with(c) { listOf(width, height, leftMargin, topMargin, rightMargin, bottomMargin, startMargin, endMargin) },
        with(params) { listOf(width, height, leftMargin, topMargin, rightMargin, bottomMargin, marginStart, marginEnd) })
    // A default state is applied over the filled values.
    ConstraintState().applyTo(params)
    assertEquals("a state without a tag keeps the params' tag", c.tag, params.tag)
  }
}
