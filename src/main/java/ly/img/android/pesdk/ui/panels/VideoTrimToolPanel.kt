/*
 * Shows play/pause control, current playback time and trimmed clip length for a video, reading
 * shared VideoState and TrimSettings from the StateHandler. onAttached looks up the views and
 * wires the toggle to start or stop playback. After that, the event-annotated methods refresh the
 * toggle and the two text views when the matching state events fire. The view fields stay null
 * until onAttached runs, so every update goes through safe calls and does nothing before then. The
 * panel fades and slides vertically on show and exit.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import kotlin.math.floor

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    override fun getHistorySettings(): Array<out Class<out Settings<*>>>? = arrayOf(TrimSettings::class.java)
    override fun getLayoutResource() = LAYOUT

    final override fun feature() = Feature.TRIM

    private val videoState: VideoState = stateHandler[VideoState::class.java]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

    private var playPauseToggle: ToggleButton? = null
    private var durationTextView: TextView? = null
    private var currentTimeTextView: TextView? = null

    private var trimSlider: TrimSlider? = null

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        durationTextView = panelView.findViewById(R.id.duration)
        currentTimeTextView = panelView.findViewById(R.id.currentTime)
        trimSlider = panelView.findViewById(R.id.trimSlider)
        playPauseToggle = panelView.findViewById(R.id.playPauseToggle)

        playPauseToggle?.setOnClickListener {
            if (videoState.isPlaying) {
                videoState.stopVideo()
            } else {
                videoState.startVideo()
            }
        }
    }

    @OnEvent(
        "VideoState.VIDEO_START",
        "VideoState.VIDEO_STOP")
    @MainThread
    open fun updatePlayState() {
        // The toggle is the inverse of isPlaying, so it is checked while the video is stopped.
        playPauseToggle?.isChecked = !videoState.isPlaying
    }

    @OnEvent(
        "VideoState.PRESENTATION_TIME",
        "TrimSettings.START_TIME",
        "TrimSettings.END_TIME")
    @MainThread
    open fun updateTimeViews() {
        val currentTime: Long = videoState.resultFramePresentationTimeInNano.butMin(0L)
        // A negative end time means no end trim, so the full video duration is used instead.
        val trimEndTime: Long = if (trimSettings.endTimeInNanoseconds < 0) videoState.durationInNano else trimSettings.endTimeInNanoseconds
        // Example: start 2e9 ns, end -1 and duration 10e9 ns give trimEndTime 10e9 and
        // completeTime 8e9 ns, which shows as 0 minutes 8 seconds.
        val completeTime: Long = (trimEndTime - trimSettings.startTimeInNanoseconds).butMin(0L)

        currentTimeTextView?.apply {
            // Nanoseconds are cut to whole seconds, then split. Example: 125.7e9 ns gives 125 s,
            // minutes floor(125 / 60f) = 2 and seconds 125 - 120 = 5.
            val totalSeconds: Long = (currentTime / 1e9).toLong()
            val minutes = floor(totalSeconds / 60f).toLong()
            val seconds = totalSeconds - minutes * 60f

            text = resources.getString(R.string.vesdk_trim_current_time, minutes, seconds.toLong())
        }
        durationTextView?.apply {
            val totalSeconds: Long = (completeTime / 1e9).toLong()
            val minutes = floor(totalSeconds / 60f).toLong()
            val seconds = totalSeconds - minutes * 60f

            text = resources.getString(R.string.vesdk_trim_duration, minutes, seconds.toLong())
        }
    }

    @Suppress("unused")
    @MainThread
    @OnEvent(value = ["LoadState.SOURCE_INFO"], doInitCall = false)
    open fun onSourceInfoAvailable() {
        // When source info for the loaded video becomes available, the slider's time view is
        // reset.
        trimSlider?.resetTimeView()
    }

    /**
     * Does nothing on detach, so the view references set in onAttached are kept.
     */
    override fun onDetached() {}

    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            // Fades in while sliding up from one panel height below its resting position.
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))

            addListener(SetHardwareAnimatedViews(panelView))
            // The show animation is instant when trim is the only tool in the menu, and takes 300
            // ms otherwise.
            duration = if (stateHandler[UiStateMenu::class].singleToolId == TOOL_ID) 0L else 300L
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            // Mirrors the show animation: fades out while sliding down by the panel's height.
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
            addListener(SetHardwareAnimatedViews(panelView))
            duration = 300L
        }
    }

    companion object {
        const val TOOL_ID: String = "imgly_tool_trim"
        private val LAYOUT: Int = R.layout.imgly_panel_tool_video_trim
    }
}
