package coordinator

import android.content.Context
import android.graphics.*
import android.os.*
import android.util.*
import android.view.*
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.launcher.BinaryMessenger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import resources.ResourceIds

@RunWith(RobolectricTestRunner::class)
class CoordinatorTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  /**
   * A behavior named in layout attributes is built through this (Context, AttributeSet)
   * constructor.
   */
  class Recorder(context: Context?, attrs: AttributeSet?) : CoordinatorBehavior() {
    var attachedTo: LayoutParams? = null
    override fun onAttachedToLayoutParams(params: LayoutParams) { attachedTo = params }
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int) = false
  }

  private fun params(behavior: String): LayoutParams {
    val attrs = Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.layout_width, "10px").addAttribute(android.R.attr.layout_height, "20px")
    // The values follow ResourceIds.layoutParamIds in order: gravity, anchor, anchor gravity,
    // behavior, dodge mode, inset edge and keyline.
    for ((i, value) in listOf("bottom", "@android:id/text1", "5", behavior, "48", "80", "2").withIndex()) {
      attrs.addAttribute(ResourceIds.layoutParamIds[i], value)
    }
    return LayoutParams(context, attrs.build())
  }

  @Test
  fun layoutParamsReadTheAttributesAndInflateTheBehavior() {
    val params = params(Recorder::class.java.name)
    assertEquals(listOf(10, 20, Gravity.BOTTOM, android.R.id.text1, 5, 48, 80, 2),
        with(params) { listOf(width, height, gravity, anchorId, anchorGravity, dodgeMode, insetEdgeMode, keyline) })
    // Inflating the behavior attaches it to the params that named it.
    assertSame(params, (params.behavior as Recorder).attachedTo)
  }

  @Test
  fun behaviorNamesResolveDotRelativeToTheAppAndBareToTheWidgetPackage() {
    // A leading dot resolves against the app package, and a bare name against the widget package.
    for ((name, resolved) in listOf(".Missing" to "com.example.car_launcher.Missing",
        "Missing" to "androidx.coordinatorlayout.widget.Missing")) {
      assertEquals("Could not inflate Behavior subclass $resolved",
          assertThrows(RuntimeException::class.java) { params(name) }.message)
    }
  }

  @Test
  fun savedStateWritesAndReadsItsSparseArrayThroughAParcel() {
    val state = SavedState(AbsSavedState.EMPTY_STATE)
    state.items = SparseArray<Parcelable>().apply { put(7, Bundle()); put(3, Rect(1, 2, 3, 4)) }
    val parcel = Parcel.obtain()
    state.writeToParcel(parcel, 0)
    // An empty state follows in the same parcel, to check that no items read back as an empty
    // array.
    SavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    val read = SavedState.CREATOR.createFromParcel(parcel)
    // Keys come back sorted, not in insertion order.
    assertEquals(listOf(3, 7), listOf(read.items.keyAt(0), read.items.keyAt(1)))
    assertEquals(listOf(Rect(1, 2, 3, 4), true), listOf(read.items.get(3), read.items.get(7) is Bundle))
    assertEquals("no items read back as none", 0, SavedState.CREATOR.createFromParcel(parcel).items.size())
  }

  @Test
  fun behaviorDefaultsClaimNothingButConsumeNestedScrolls() {
    val behavior = Recorder(null, null)
    val child = View(context)
    assertFalse(behavior.hasDependents(child) || behavior.isTouchBlocked(child) || behavior.layoutDependsOn(child, child))
    assertSame(View.BaseSavedState.EMPTY_STATE, behavior.onSaveInstanceState(child))
    val consumed = intArrayOf(1, 1)
    // The default adds the unconsumed amounts into consumed: 1 + 5 = 6 and 1 + (-3) = -2.
    behavior.onNestedScroll(CoordinatorLayout(context), child, 0, 5, -3, consumed)
    assertArrayEquals(intArrayOf(6, -2), consumed)
  }

  @Test
  fun insetsDispatchStoresNewInsetsAndDrawsTheStatusBarOnlyWithATopInset() {
    val layout = CoordinatorLayout(context)
    val seen = mutableListOf<WindowInsets>()
    val consumer = object : CoordinatorBehavior() {
      override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int) = false
      override fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsets) =
          insets.consumeSystemWindowInsets().also { seen.add(insets) }
    }
    layout.addView(View(context).apply { fitsSystemWindows = true }, LayoutParams().apply { behavior = consumer })
    layout.addView(View(context).apply { fitsSystemWindows = true }, LayoutParams().apply { behavior = consumer })
    val messenger = BinaryMessenger(layout)
    fun top(inset: Int) = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, inset, 0, 0)).build()
    layout.layout(0, 0, 100, 100)
    val insets = top(24)
    // The first child's behavior gets the insets and consumes them, so the second one is not asked.
    assertTrue(messenger.onApplyWindowInsets(layout, insets).isConsumed)
    assertEquals(listOf(insets), seen)
    // The layout keeps the very insets object it was given.
    assertSame(insets, layout.mLastInsets)
    // A top inset turns on the status bar background, so the layout draws and requests a new
    // layout.
    assertTrue(layout.mDrawStatusBarBackground && !layout.willNotDraw() && layout.isLayoutRequested)
    // Laid out again to clear the layout request before the equal insets are sent.
    layout.layout(0, 0, 100, 100)
    messenger.onApplyWindowInsets(layout, top(24))
    assertFalse("equal insets change nothing", layout.isLayoutRequested)
    messenger.onApplyWindowInsets(layout, top(0))
    // A zero top inset turns the background off, and the layout skips drawing again.
    assertTrue(!layout.mDrawStatusBarBackground && layout.willNotDraw() && layout.isLayoutRequested)
  }
}
