// Stand-in for the editor host: the base of a tool panel, which the editor inflates, attaches and animates.
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.content.Context
import android.view.View
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractToolPanel(protected val stateHandler: StateHandler) {
    abstract fun getLayoutResource(): Int

    abstract fun getHistorySettings(): Array<out Class<out Settings<*>>>?

    abstract fun feature(): Feature

    open fun onAttached(context: Context, panelView: View) {}

    abstract fun onDetached()

    abstract fun createShowAnimator(panelView: View): Animator

    abstract fun createExitAnimator(panelView: View): Animator
}
