/*
 * Turns one class into several unrelated roles, chosen by the constructor and recorded in mode.
 * Mode 0 keeps a set, two strings and ClientOptions.DEFAULT. Mode 1 keeps integer id groups that
 * resolveColorStateList searches. Modes 2 to 4 watch connectivity through a MainActivity: start
 * registers the four listener objects the constructor built, hands the caller one reading from
 * getSignalInfo right away, and stop unregisters them. Mode 5 keeps a set of
 * LocationPermissionHandler objects for handlePermissionResult. The companion holds stateless
 * drawable and colour helpers.
 */
package app.signal

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.util.Log

import androidx.lifecycle.Lifecycle

import com.example.car_launcher.MainActivity

import android.graphics.PorterDuffColorFilter
import widget.DrawableResources
import widget.ThemeColors

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference

import java.util.Collections

import binding.HostBinding
import androidx.core.content.ContextCompat
import enums.EnumOrdinals
import errors.MissingPermissionException
import androidx.core.graphics.ColorUtils
import compat.ConnectivityMonitor
import options.ClientOptions
import permission.LocationPermissionHandler

class ServiceHost : ConnectivityMonitor, HostBinding {

    /**
     * The Any? fields below mean different things in each mode: in mode 0 rssiReceiver and
     * wifiStateReceiver hold the name and detail strings, and in mode 1 they hold id arrays. Every
     * cast in the methods therefore depends on which constructor built the instance.
     */
    @JvmField val mode: Int
    @JvmField val host: Any?            // Set, IntArray, MainActivity or Activity, depending on mode
    @JvmField var callback: Any? = null // signal callback while monitoring (modes 2-4)
    @JvmField val rssiReceiver: Any?     // receiver for RSSI changes (modes 2-4)
    @JvmField val wifiStateReceiver: Any?// receiver for Wi-Fi state changes (modes 2-4)
    @JvmField val networkCallback: Any?  // default network callback (modes 2-4)
    @JvmField var phoneStateListener: Any? = null // phone state listener (modes 2-4)

    /**
     * Mode 0. A null imageInfo becomes an empty set, so host is never null in this mode.
     */
    constructor(imageInfo: Set<Any?>?, name: String?, detail: String?) {
        mode = 0
        val defaults = ClientOptions.DEFAULT
        // unmodifiableSet is a read-only view rather than a copy, so later changes the caller
        // makes to imageInfo still show through host.
        host = if (imageInfo == null) Collections.emptySet<Any?>() else Collections.unmodifiableSet(imageInfo)
        val initialMap: Map<Any?, Any?> = Collections.emptyMap()
        rssiReceiver = name
        wifiStateReceiver = detail
        networkCallback = defaults
        // This HashSet is a snapshot of the set at construction time; it becomes callback, so
        // callback does not follow later changes to the caller's set the way host does.
        val hash = HashSet<Any?>(host as Collection<Any?>)

        // Extra entries are not supported
        val iterator = initialMap.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!
            throw ClassCastException()
        }
        callback = Collections.unmodifiableSet(hash)
    }

    // Drawable id groups used for tinting
    constructor() {
        // Of these arrays, resolveColorStateList reads only callback, networkCallback and
        // phoneStateListener, each through contains.
        mode = 1
        host = intArrayOf(2131165266, 2131165264, 2131165190)
        callback = intArrayOf(2131165214, 2131165249, 2131165221, 2131165216, 2131165217, 2131165220, 2131165219)
        rssiReceiver = intArrayOf(2131165263, 2131165265, 2131165207, 2131165259, 2131165260, 2131165261, 2131165262)
        wifiStateReceiver = intArrayOf(2131165239, 2131165205, 2131165238)
        networkCallback = intArrayOf(2131165257, 2131165267)
        phoneStateListener = intArrayOf(2131165193, 2131165199, 2131165194, 2131165200)
    }

    // Signal monitor; the mode (3, 4 or any other) selects the listener set
    constructor(context: MainActivity?, type: Int) {
        // Pass only 2, 3 or 4. start and stop choose listener classes by 2, 3 or anything
        // else. Any other value builds the listener set from the else branch but would be cast to
        // the mode-4 classes.
        mode = type
        // The context may be null, and then every later host as MainActivity cast in getContext,
        // start, stop and getSignalInfo fails.
        host = context
        when (type) {
            3 -> {
                rssiReceiver= app.garvemex.CallbackReceiver(this)
                wifiStateReceiver= app.garvemex.SecondaryCallbackReceiver(this)
                networkCallback= app.garvemex.NetworkWatcher(this)
                phoneStateListener= app.garvemex.PhoneDisplayInfoListener(this)
                app.garvemex.TelephonyCallbackStub()
            }
            4 -> {
                rssiReceiver= app.garvemex.control.EventReceiver(this)
                wifiStateReceiver= app.garvemex.control.EventReceiverAlt(this)
                networkCallback= app.garvemex.control.NetworkChangeCallback(this)
                phoneStateListener= app.garvemex.control.DisplayInfoListener(this)
                app.garvemex.TelephonyCallbackStub()
            }
            else -> {
                rssiReceiver= app.device.ReceiverPrimary(this)
                wifiStateReceiver= app.device.ReceiverSecondary(this)
                networkCallback= app.device.NetworkChangeCallback(this)
                phoneStateListener= app.device.DisplayInfoListener(this)
            }
        }
    }

    // Activity binding with listener sets
    constructor(context: Activity, lifecycle: Lifecycle) {
        // Mode 5 starts every set empty. handlePermissionResult later iterates callback and
        // expects each element to be a LocationPermissionHandler.
        mode = 5
        callback= HashSet<Any?>()
        rssiReceiver= HashSet<Any?>()
        wifiStateReceiver= HashSet<Any?>()
        networkCallback= HashSet<Any?>()
        HashSet<Any?>()
        phoneStateListener= HashSet<Any?>()
        this.host = context
        HiddenLifecycleReference(lifecycle)
    }

    /**
     * Works only when host is a non-null MainActivity, which means modes 2 to 4. In mode 0 or 1,
     * or in mode 5 with a plain Activity, the cast throws ClassCastException.
     */
    fun getContext(): Context {
        return host as MainActivity
    }

    /**
     * Call only after start with the same mode. unregisterReceiver and
     * unregisterNetworkCallback throw IllegalArgumentException for objects that were never
     * registered.
     */
    override fun stop() {
        // The branches must match start exactly. Mode 2 casts to the app.device classes, mode 3 to
        // the app.garvemex classes, and every other mode to the app.garvemex.control classes.
        when (mode) {
            2 -> {
                // Calling listen with an event mask of 0 drops every subscription for this
                // listener. The receivers and the network callback are then removed in the same
                // order start added them.
                val activity = host as MainActivity
                (activity.getSystemService("phone") as TelephonyManager)
                    .listen(phoneStateListener as app.device.DisplayInfoListener, 0)
                activity.unregisterReceiver(wifiStateReceiver as app.device.ReceiverSecondary)
                activity.unregisterReceiver(rssiReceiver as app.device.ReceiverPrimary)
                (activity.getSystemService("connectivity") as ConnectivityManager)
                    .unregisterNetworkCallback(networkCallback as app.device.NetworkChangeCallback)
                // Dropping the handler means a later start must supply a new one; nothing here
                // keeps the old one.
                callback = null
            }
            3 -> {
                val activity = host as MainActivity
                (activity.getSystemService("phone") as TelephonyManager)
                    .listen(phoneStateListener as app.garvemex.PhoneDisplayInfoListener, 0)
                activity.unregisterReceiver(wifiStateReceiver as app.garvemex.SecondaryCallbackReceiver)
                activity.unregisterReceiver(rssiReceiver as app.garvemex.CallbackReceiver)
                (activity.getSystemService("connectivity") as ConnectivityManager)
                    .unregisterNetworkCallback(networkCallback as app.garvemex.NetworkWatcher)
                callback = null
            }
            else -> {
                val activity = host as MainActivity
                (activity.getSystemService("phone") as TelephonyManager)
                    .listen(phoneStateListener as app.garvemex.control.DisplayInfoListener, 0)
                activity.unregisterReceiver(wifiStateReceiver as app.garvemex.control.EventReceiverAlt)
                activity.unregisterReceiver(rssiReceiver as app.garvemex.control.EventReceiver)
                (activity.getSystemService("connectivity") as ConnectivityManager)
                    .unregisterNetworkCallback(networkCallback as app.garvemex.control.NetworkChangeCallback)
                callback = null
            }
        }
    }

    /**
     * Stores the handler, subscribes the phone listener, registers both Wi-Fi receivers and the
     * default-network callback, then immediately delivers one getSignalInfo map. Each start must
     * be paired with a stop on the same mode before it is called again.
     */
    override fun start(handler: (Context, HashMap<String, Int>) -> Unit) {
        when (mode) {
            2 -> {
                // Set before registering so the initial onDisplayInfoChanged call below has a handler
                // to reach.
                callback = handler
                val activity = host as MainActivity
                (activity.getSystemService("phone") as TelephonyManager)
                    .listen(phoneStateListener as app.device.DisplayInfoListener, 1048576)
                activity.registerReceiver(
                    wifiStateReceiver as app.device.ReceiverSecondary,
                    IntentFilter("android.net.wifi.WIFI_STATE_CHANGED")
                )
                activity.registerReceiver(
                    rssiReceiver as app.device.ReceiverPrimary,
                    IntentFilter("android.net.wifi.RSSI_CHANGED")
                )
                (activity.getSystemService("connectivity") as ConnectivityManager)
                    .registerDefaultNetworkCallback(networkCallback as app.device.NetworkChangeCallback)
                // Fire initial callback
                val cb = callback as ((Context, HashMap<String, Int>) -> Unit)?
                cb?.invoke(activity, getSignalInfo())
            }
            3 -> {
                callback = handler
                val activity = host as MainActivity
                (activity.getSystemService("phone") as TelephonyManager)
                    .listen(phoneStateListener as app.garvemex.PhoneDisplayInfoListener, 1048576)
                activity.registerReceiver(
                    wifiStateReceiver as app.garvemex.SecondaryCallbackReceiver,
                    IntentFilter("android.net.wifi.WIFI_STATE_CHANGED")
                )
                activity.registerReceiver(
                    rssiReceiver as app.garvemex.CallbackReceiver,
                    IntentFilter("android.net.wifi.RSSI_CHANGED")
                )
                (activity.getSystemService("connectivity") as ConnectivityManager)
                    .registerDefaultNetworkCallback(networkCallback as app.garvemex.NetworkWatcher)
                // This gives the caller a current reading at once instead of waiting for the first
                // broadcast or network event. It matches the mode-2 branch.
                val cb = callback as ((Context, HashMap<String, Int>) -> Unit)?
                cb?.invoke(activity, getSignalInfo())
            }
            else -> {
                // This branch covers mode 4 and any other value, including 0, 1 and 5. For those
                // modes the field casts below fail.
                callback = handler
                val activity = host as MainActivity
                (activity.getSystemService("phone") as TelephonyManager)
                    .listen(phoneStateListener as app.garvemex.control.DisplayInfoListener, 1048576)
                activity.registerReceiver(
                    wifiStateReceiver as app.garvemex.control.EventReceiverAlt,
                    IntentFilter("android.net.wifi.WIFI_STATE_CHANGED")
                )
                activity.registerReceiver(
                    rssiReceiver as app.garvemex.control.EventReceiver,
                    IntentFilter("android.net.wifi.RSSI_CHANGED")
                )
                (activity.getSystemService("connectivity") as ConnectivityManager)
                    .registerDefaultNetworkCallback(networkCallback as app.garvemex.control.NetworkChangeCallback)
                val cb = callback as ((Context, HashMap<String, Int>) -> Unit)?
                cb?.invoke(activity, getSignalInfo())
            }
        }
    }

    /**
     * Builds a three-key map from the active network. Type 2 is cellular, 1 is Wi-Fi and 0 is
     * anything else. Level and subtype are then read from TelephonyManager or WifiManager to suit
     * the type. For example, cellular with a signal level of 3 and a data network type of 13 gives
     * {type=2, level=3, subtype=3}.
     */
    override fun getSignalInfo(): HashMap<String, Int> {
        val context = host as MainActivity
        val connManager = context.getSystemService("connectivity") as ConnectivityManager
        // With no active network, caps is null, so type, level and subtype all come out 0.
        val active = connManager.activeNetwork
        val caps = active?.let(connManager::getNetworkCapabilities)
        // Cellular takes precedence over Wi-Fi
        val type = when {
            caps == null -> 0
            // Checked before Wi-Fi, so a network that reports both transports is reported as type
            // 2.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)  -> 1
            else -> 0
        }
        val level = when (type) {
            2 -> {
                val tm  = context.getSystemService("phone") as TelephonyManager
                // signalStrength can be null, which gives level 0; otherwise SignalStrength.level
                // lies in 0..4.
                val sig = tm.signalStrength
                sig?.level ?: 0
            }
            1 -> {
                val wm = context.getSystemService("wifi") as WifiManager
                // Asking for 4 levels gives a result in 0..3, so Wi-Fi levels top out one below
                // the cellular maximum.
                @Suppress("DEPRECATION") WifiManager.calculateSignalLevel(wm.connectionInfo.rssi, 4)
            }
            else -> 0
        }
        val subtype = when (type) {
            2 -> {
                val tm = context.getSystemService("phone") as TelephonyManager
                // dataNetworkType needs READ_PHONE_STATE. Without that grant the subtype falls
                // back to 0 instead of making the call.
                if (ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.READ_PHONE_STATE"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    0
                } else when (tm.dataNetworkType) {
                    1,2,4,7,11,16 -> 1
                    13,18,19      -> 3
                    3,5,6,8,9,10,12,14,15,17 -> 2
                    20            -> 4
                    else          -> 0
                }
            }
            1 -> {
                val wm   = context.getSystemService("wifi") as WifiManager
                // Frequency is in MHz. For example, 2437 falls in the first range and gives 5,
                // 5180 gives 6, and anything outside both ranges, such as 5955, gives 0.
                val band = wm.connectionInfo.frequency
                when {
                    band in 2401..2499 -> 5
                    band in 4901..5899 -> 6
                    else               -> 0
                }
            }
            else -> 0
        }
        // The key names type, level and subtype are what the handler passed to start receives.
        val map = HashMap<String, Int>()
        map["type"]    = type
        map["level"]   = level
        map["subtype"] = subtype
        return map
    }

    companion object {

        @JvmStatic
        fun contains(ids: IntArray, id: Int): Boolean {
            for (drawableId in ids) {
                if (drawableId == id) return true
            }
            return false
        }

        @JvmStatic
        fun createProgressDrawable(
            provider: DrawableResources,
            context: Context,
            sizeResId: Int
        ): LayerDrawable {
            // Every layer is a square of dim pixels on each side, taken from the dimension
            // resource.
            val dim = context.resources.getDimensionPixelSize(sizeResId)

            val progressDrawable = provider.getDrawable(context, 2131165253)
            val bgDrawable = provider.getDrawable(context, 2131165254)

            val baseLayer: BitmapDrawable
            val tiledLayer: BitmapDrawable
            // The drawable is reused directly only when it is already a bitmap of exactly dim by
            // dim; anything else is rasterized below.
            if (progressDrawable is BitmapDrawable &&
                        progressDrawable.intrinsicWidth == dim &&
                        progressDrawable.intrinsicHeight == dim
            ) {
                baseLayer = progressDrawable
                // A second BitmapDrawable over the same bitmap lets the repeat tile mode set
                // further down affect only the tiled layer, not baseLayer.
                tiledLayer = BitmapDrawable(progressDrawable.bitmap)
            } else {
                // This rasterizes the drawable into a new ARGB_8888 bitmap. Both layers wrap that
                // one bitmap through separate BitmapDrawable objects.
                val bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                progressDrawable.setBounds(0, 0, dim, dim)
                progressDrawable.draw(canvas)
                baseLayer = BitmapDrawable(bmp)
                tiledLayer = BitmapDrawable(bmp)
            }
            // Repeats the square image horizontally whenever the progress layer is drawn wider
            // than dim.
            tiledLayer.tileModeX = Shader.TileMode.REPEAT

            // Same reuse-or-rasterize rule as for the progress drawable, but this one needs only a
            // single layer.
            val bgBitmapDrawable = if (bgDrawable is BitmapDrawable &&
                        bgDrawable.intrinsicWidth == dim &&
                        bgDrawable.intrinsicHeight == dim
            ) {
                bgDrawable
            } else {
                val bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                bgDrawable.setBounds(0, 0, dim, dim)
                bgDrawable.draw(canvas)
                BitmapDrawable(bmp)
            }

            // Layer indices 0, 1 and 2 get the background, secondaryProgress and progress ids in
            // that order, so the first drawable fetched ends up as the background.
            val layered = LayerDrawable(arrayOf(baseLayer, bgBitmapDrawable, tiledLayer))
            layered.setId(0, android.R.id.background)
            layered.setId(1, android.R.id.secondaryProgress)
            layered.setId(2, android.R.id.progress)
            return layered
        }

        @JvmStatic
        fun createColorStateList(context: Context, defaultColor: Int): ColorStateList {
            val colors = IntArray(4)
            val overlayColor = ThemeColors.themeColor(context, 2130903249)
            colors[0] = ThemeColors.disabledThemeColor(context, 2130903246)
            // ColorStateList uses the first spec that matches, so a disabled and pressed view
            // shows the disabled colour. The empty state comes last and catches everything else.
            val states = arrayOf(
                ThemeColors.DISABLED_STATE,
                ThemeColors.PRESSED_STATE,
                ThemeColors.FOCUSED_STATE,
                ThemeColors.EMPTY_STATE
            )
            // With defaultColor 0, which is fully transparent, compositing returns the overlay
            // colour unchanged. Pressed and focused then show the pure overlay while the default
            // stays transparent.
            colors[1] = ColorUtils.compositeColors(overlayColor, defaultColor)
            colors[2] = ColorUtils.compositeColors(overlayColor, defaultColor)
            colors[3] = defaultColor
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun tintDrawable(drawable: Drawable, color: Int, defaultTintMode: PorterDuff.Mode?) {
            // mutate keeps the filter from spreading to other drawables that share the same
            // constant state. A null mode falls back to SRC_IN.
            drawable.mutate().setColorFilter(
                PorterDuffColorFilter(
                    color,
                    defaultTintMode ?: PorterDuff.Mode.SRC_IN
                )
            )
        }
    }

    /**
     * Checks ids in a fixed order and returns the first match, or null when nothing matches. The
     * array lookups cast mode-1 fields, so an id that gets that far on an instance from another
     * constructor throws ClassCastException.
     */
    fun resolveColorStateList(context: Context, resId: Int): ColorStateList? {
        if (resId == 2131165210) {
            return ContextCompat.getColorStateList(context, 2131034133)
        }
        if (resId == 2131165256) {
            return ContextCompat.getColorStateList(context, 2131034136)
        }
        if (resId == 2131165255) {
            // Disabled comes first so it wins over checked; empty catches every remaining state.
            val states = arrayOf(ThemeColors.DISABLED_STATE, ThemeColors.CHECKED_STATE, ThemeColors.EMPTY_STATE)
            val colors = IntArray(3)
            val defaultColorStateList = ThemeColors.themeColorStateList(context, 2130903281)
            // If the theme has no stateful list for this attribute, the disabled and default
            // colours come from theme attributes. Otherwise they are read from the list itself.
            if (defaultColorStateList == null || !defaultColorStateList.isStateful()) {
                colors[0] = ThemeColors.disabledThemeColor(context, 2130903281)
                colors[1] = ThemeColors.themeColor(context, 2130903248)
                colors[2] = ThemeColors.themeColor(context, 2130903281)
            } else {
                colors[0] = defaultColorStateList.getColorForState(ThemeColors.DISABLED_STATE, 0)
                colors[1] = ThemeColors.themeColor(context, 2130903248)
                colors[2] = defaultColorStateList.defaultColor
            }
            return ColorStateList(states, colors)
        }
        if (resId == 2131165198) {
            return createColorStateList(
                context,
                ThemeColors.themeColor(context, 2130903246)
            )
        }
        if (resId == 2131165192) {
            return createColorStateList(context, 0)
        }
        if (resId == 2131165197) {
            return createColorStateList(
                context,
                ThemeColors.themeColor(context, 2130903244)
            )
        }
        if (resId == 2131165251 || resId == 2131165252) {
            return ContextCompat.getColorStateList(context, 2131034135)
        }
        // From here on the instance must be mode 1, because callback, networkCallback and
        // phoneStateListener are cast to IntArray.
        if (contains(callback as IntArray, resId)) {
            return ThemeColors.themeColorStateList(context, 2130903250)
        }
        if (contains(networkCallback as IntArray, resId)) {
            return ContextCompat.getColorStateList(context, 2131034132)
        }
        if (contains(phoneStateListener as IntArray, resId)) {
            return ContextCompat.getColorStateList(context, 2131034131)
        }
        if (resId == 2131165248) {
            return ContextCompat.getColorStateList(context, 2131034134)
        }
        return null
    }

    /**
     * Goes through every handler stored in callback and turns the grant results into a status for
     * each handler's reply. It returns true when at least one handler's required permissions
     * appeared in the permissions array.
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        var handled = false
        for (listener in callback as HashSet<*>) {
            val requestState = listener as LocationPermissionHandler
            // Any other request code leaves every handler alone, so the method returns false.
            if (requestCode == 109) {
                val activity = requestState.activity
                // Without an activity the handler gets error 1 and nothing is replied for it.
                if (activity == null) {
                    Log.e("Geolocator", "Trying to process permission result without an valid Activity instance")
                    requestState.errorCallback?.reportError(1)
                } else {
                    // If the required permissions cannot be determined, the handler gets error 4
                    // and the loop moves straight on to the next handler.
                    val requiredPermissions = try {
                        LocationPermissionHandler.getRequiredPermissions(activity)
                    } catch (e: MissingPermissionException) {
                        requestState.errorCallback?.reportError(4)
                        continue
                    }
                    // An empty result only logs a message, and this handler does not count as
                    // handled.
                    if (grantResults.isEmpty()) {
                        Log.i("Geolocator", "The grantResults array is empty. This can happen when the user cancels the permission request")
                    } else {
                        var containsPermission = false
                        var shouldShowRationale = false
                        var anyGranted = false
                        val iterator = requiredPermissions.iterator()
                        // Runs three checks per required permission. It notes whether the
                        // permission is in the request, whether any such entry was granted, and
                        // whether a rationale should be shown. The rationale check covers every
                        // required permission, even one absent from the request.
                        while (iterator.hasNext()) {
                            val permission = iterator.next()
                            val index = permissions.indexOf(permission)
                            if (index >= 0) {
                                containsPermission = true
                            }
                            if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                anyGranted = true
                            }
                            if (requestState.activity.shouldShowRequestPermissionRationale(permission)) {
                                shouldShowRationale = true
                            }
                        }
                        if (containsPermission) {
                            // For example, if a required permission sits at index 0 with
                            // PERMISSION_GRANTED and ACCESS_BACKGROUND_LOCATION is missing,
                            // bgIndex is -1 and the state is 3. If nothing was granted, the state
                            // is 1 when a rationale is due and 2 otherwise.
                            val permissionState = if (anyGranted) {
                                val bgIndex = permissions.indexOf("android.permission.ACCESS_BACKGROUND_LOCATION")
                                if (bgIndex < 0 || grantResults[bgIndex] != PackageManager.PERMISSION_GRANTED) 3 else 4
                            } else if (shouldShowRationale) 1 else 2
                            val resultCallback = requestState.resultCallback
                            if (resultCallback != null) {
                                // Ordinals 0 to 3 pass through unchanged as the reply status; any
                                // other ordinal throws IndexOutOfBoundsException.
                                val status = when (EnumOrdinals.ordinal(permissionState)) {
                                    0 -> 0
                                    1 -> 1
                                    2 -> 2
                                    3 -> 3
                                    else -> throw IndexOutOfBoundsException()
                                }
                                resultCallback.reply.success(status)
                            }
                            // This is set even when the handler has no resultCallback, so it
                            // counts as handled without a reply being sent.
                            handled = true
                        } else {
                            Log.w("Geolocator", "Location permissions not part of permissions send to onRequestPermissionsResult method.")
                        }
                    }
                }
            }
        }
        // Ends up true when any handler reached the point where its required permissions appeared
        // in the request; otherwise false.
        return handled
    }

}
