package app.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.LruCache

import app.core.IconStyle

import java.io.ByteArrayOutputStream

/**
 * PNG icons for one IconStyle: width is the icon edge in pixels, height the density the
 * drawable is loaded at. Icons are kept per Resources object and icon id, so an updated package,
 * which has new Resources, is drawn again.
 */
class IconCache(val context: Context, val style: IconStyle) {
    /**
     * At most 128 icons. The Resources in each key stay reachable until that entry is evicted.
     */
    private val icons = LruCache<Pair<Resources, Int>, ByteArray>(128)

    /**
     * A missing icon, or an id of 0, gives the system's default activity icon.
     */
    fun iconFor(res: Resources, iconRes: Int): ByteArray {
        icons.get(res to iconRes)?.let { return it }
        val drawable = try {
            // Loaded at style.height as density, for example 640 for DEFAULT.
            res.getDrawableForDensity(iconRes, style.height, null)
        } catch (e: Resources.NotFoundException) {
            null
        } ?: context.packageManager.defaultActivityIcon
        // Square: style.width is both sides, so 180 by 180 for DEFAULT.
        val bitmap = Bitmap.createBitmap(style.width, style.width, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, style.width, style.width)
        drawable.draw(Canvas(bitmap))
        return encode(bitmap).also { icons.put(res to iconRes, it) }
    }

    fun encode(bitmap: Bitmap): ByteArray {
        // A bitmap already at the target square is compressed as it is.
        val scaled = if (bitmap.width == style.width && bitmap.height == style.width) bitmap
        else Bitmap.createScaledBitmap(bitmap, style.width, style.width, true)
        // PNG is lossless, so the quality of 100 has no effect.
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
            .toByteArray()
    }
}
