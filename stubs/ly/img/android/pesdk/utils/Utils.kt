// Stand-in for the editor host: small utilities of the trim tool.
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.TreeMap

fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value

object ThreadUtils {
    abstract class MainThreadRunnable : Runnable

    /** Runs at once on the main thread, else posts to it. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }
}

/** Lets the views draw through hardware layers while the animation runs. */
class SetHardwareAnimatedViews(private vararg val views: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) = views.forEach { it.setLayerType(View.LAYER_TYPE_HARDWARE, null) }

    override fun onAnimationEnd(animation: Animator) = views.forEach { it.setLayerType(View.LAYER_TYPE_NONE, null) }
}

/** A tree map that forgets its oldest entries once it holds more than its capacity. */
class ForgettableTreeMap<K, V>(private val capacity: Int) : TreeMap<K, V>() {
    private val order = ArrayDeque<K>()

    override fun put(key: K, value: V): V? {
        order.remove(key)
        order.addLast(key)
        val old = super.put(key, value)
        while (size > capacity) remove(order.removeFirst())
        return old
    }
}
