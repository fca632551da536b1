/*
 * Android helpers: system-service accessors, activity launch shortcuts, screen-size measurement,
 * main-thread dispatch, Rx streams for dialog dismiss and cancel events, and immutable
 * PendingIntent creation. The only shared state is one main-looper Handler used by
 * runOnMainThread.
 */
package co.cytero.extenstions

import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.WindowInsets
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import java.util.Locale

/**
 * Uses a safe cast, so it yields null instead of throwing when the service is absent. The
 * accessors below use a hard cast and throw in that case.
 */
val Context.captioningManager: CaptioningManager?
    get() = getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager

val Context.connectionManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

val Context.uiModeManager: UiModeManager
    get() = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

val Context.accessibilityManager: AccessibilityManager
    get() = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

/**
 * Takes the first entry of the default locale list and falls back to the JVM default locale when
 * that entry is null.
 */
fun getDefaultLocal(): Locale {
    return LocaleListCompat.getDefault()?.get(0) ?: Locale.getDefault()
}

/**
 * The reified T builds an explicit Intent for that activity class. The optional configure block
 * runs on it before launch, for example to add extras or flags.
 */
inline fun <reified T: Activity> Context.start(noinline configure: (Intent.() -> Unit)? = null) {
    val intent = Intent(this, T::class.java)
    configure?.invoke(intent)
    this.startActivity(intent)
}

inline fun <reified T: Activity> Activity.startForResult(requestCode: Int, noinline configure: (Intent.() -> Unit)? = null) {
    val intent = Intent(this, T::class.java)
    configure?.invoke(intent)
    this.startActivityForResult(intent, requestCode, null)
}

/**
 * Launching through the fragment delivers the result to the fragment's onActivityResult rather
 * than to the host activity's.
 */
inline fun <reified T: Activity> Fragment.startForResult(requestCode: Int, noinline configure: (Intent.() -> Unit)? = null) {
    val intent = Intent(this.context, T::class.java)
    configure?.invoke(intent)
    this.startActivityForResult(intent, requestCode, null)
}

/**
 * Returns the window size in pixels. On API 30 and later it subtracts navigation-bar and
 * display-cutout insets from the current window bounds. For example, bounds of 1080x2400 with a
 * 130 px bottom bar give 1080x2270.
 */
fun Context.getScreenSize(): Size {
    val windowManager = windowManager
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowInsets = windowManager.currentWindowMetrics.windowInsets
        // Screen size without navigation bars and display cutout
        val insets = windowInsets.getInsets(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())

        val insetsWidth = insets.left + insets.right
        val insetsHeight = insets.top + insets.bottom
        val b = windowManager.currentWindowMetrics.bounds
        Size(b.width() - insetsWidth, b.height() - insetsHeight)
    } else {
        val size = Point()
        val display = windowManager.defaultDisplay

        // With no default display the Point stays at 0,0, so the result is a 0x0 size.
        display?.getSize(size)

        Size(size.x, size.y)
    }
}

/**
 * Bound to the main looper when the file is first loaded, and shared by all runOnMainThread calls.
 */
private val handler = Handler(Looper.getMainLooper())

/**
 * Runs the lambda inline when already on the main thread. Otherwise it queues the lambda on the
 * main looper, so the lambda runs later and asynchronously to the caller.
 */
fun runOnMainThread(lambda: () -> Unit) {
    if (Thread.currentThread() == Looper.getMainLooper().thread) {
        lambda()
    } else {
        handler.post { lambda() }
    }
}

/**
 * Emits Unit on each dismiss and never completes. Subscribing replaces any dismiss listener
 * already on the dialog, and disposing clears it.
 */
fun Dialog.dismissed(): Observable<Unit> {
    return Observable.create<Unit> { emitter ->
        setOnDismissListener {
            emitter.onNext(Unit)
        }

        emitter.setCancellable {
            setOnDismissListener(null)
        }
    }
}

enum class Component {
    ACTIVITY
}

/**
 * FLAG_IMMUTABLE is always OR-ed in, so callers pass only extra flags such as FLAG_UPDATE_CURRENT.
 */
fun immutablePendingIntent(component: Component, context: Context, requestCode: Int, intent: Intent, flags: Int = 0): PendingIntent {
    return when (component) {
        Component.ACTIVITY -> PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or flags)
    }
}

/**
 * Follows the same pattern as dismissed, but for cancel events. A dialog holds one cancel
 * listener, so a second subscription displaces the first.
 */
fun Dialog.canceled(): Observable<Unit> {
    return Observable.create<Unit> { emitter ->
        setOnCancelListener {
            emitter.onNext(Unit)
        }

        emitter.setCancellable {
            setOnCancelListener(null)
        }
    }
}
