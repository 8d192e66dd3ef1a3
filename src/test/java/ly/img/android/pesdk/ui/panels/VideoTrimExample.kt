/*
 * Runs the trim tool in a Robolectric activity as the editor would, and drives it by touch on its
 * slider. EditorHost builds the state, registers the tool through its init class, sets a video
 * source and opens the panel. Its helpers then map times to slider pixels, send drags and render
 * the view. VideoTrimExample uses it to print the labels and trim after each step and to save a
 * PNG of the end state.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import java.io.File
import java.time.Duration
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.ui.widgets.TrimSlider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Seconds to nanoseconds through a double, e.g. sec(100.5) is 100 500 000 000; anything below a
 * nanosecond is cut off.
 */
fun sec(seconds: Number) = (seconds.toDouble() * 1e9).toLong()

/** Does the editor's part, for the example and the tests. */
class EditorHost(videoSource: VideoSource?) {
    // A set-up activity gives the panel a window to inflate and lay out in.
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val stateHandler = StateHandler(activity)
    val videoState = stateHandler[VideoState::class]
    val trimSettings = stateHandler[TrimSettings::class]
    lateinit var panel: AbstractToolPanel

    init {
        // Calls the tool's init by class name. As the tests check, this registers the panel and
        // title that openPanel and the tests look up in UiState.
        UiState.initTool("ly.img.internal.sdk_init.InitUiVideoTrim", stateHandler)
        // Kotlin runs this block before the view property below is initialised, so the panel opens
        // on a loaded source at time 0.
        stateHandler[LoadState::class].videoSource = videoSource
        videoState.seekTimeInNano = 0 // the player shows the first frame
    }

    // The first panel's view and slider. A later openPanel replaces the content view and panel,
    // but not these two.
    val view = openPanel()
    val slider: TrimSlider = view.findViewById(R.id.trimSlider)

    /** Builds the panel from its registered class, attaches its layout and registers it for events. */
    fun openPanel(): View {
        // Instantiated from the registered class through its StateHandler constructor, so a wrong
        // registration fails here.
        panel = UiState.panels.getValue(VideoTrimToolPanel.TOOL_ID).panelClass
            .getConstructor(StateHandler::class.java).newInstance(stateHandler)
        val view = activity.layoutInflater.inflate(panel.getLayoutResource(), null)
        activity.setContentView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        panel.onAttached(activity, view)
        stateHandler.registerSettingsEventListener(panel)
        // Running the main looper's pending work lays the panel out and gives the slider the size
        // that xOf and drawn need.
        shadowOf(Looper.getMainLooper()).idle() // lays the panel out
        return view
    }

    fun text(id: Int) = view.findViewById<TextView>(id).text

    /** The slider's x of a time: its strip lies between its two handles. */
    fun xOf(time: Long): Float {
        // Must match the slider's 16 dp handle width, or drags land off the handles.
        val handle = 16 * activity.resources.displayMetrics.density
        return handle + (slider.width - 2 * handle) * time / slider.videoDurationInNanoseconds
    }

    fun drag(fromX: Float, toX: Float) {
        // One down, one move and one up at the slider's vertical middle, so the whole drag moves
        // in a single step.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.height / 2f, 0))
        }
    }

    /** Draws the view, waits for the thumbnails that the slider asked for, and draws it again with them. */
    fun drawn(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Polls every 10 ms until the slider holds no pending request, so the second draw finds
        // the answered frames.
        while (slider.thumbnailRequestsLock.withLock { slider.thumbnailRequests.isNotEmpty() }) Thread.sleep(10)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}

/** Starts the tool as the editor does and uses it as a person would; not part of the test run. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoTrimExample {
    @Test
    fun run() {
        // A 125 s video at 30 fps; the steps below give their times in its seconds.
        val host = EditorHost(VideoSource(sec(125), 30.0))
        val title = host.activity.getString(UiState.titles.getValue(VideoTrimToolPanel.TOOL_ID).titleRes)
        host.panel.createShowAnimator(host.view).start()
        // 400 ms lets the 300 ms show animation end before the first step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        fun show(step: String) = println(
            "%-20s %s | current %s | duration %s | toggle %s | trim %.3f s to %.3f s | seek %.3f s".format(
                step, title, host.text(R.id.currentTime), host.text(R.id.duration), host.text(R.id.playPauseToggle),
                host.slider.startTimeInNanoseconds / 1e9, host.slider.endTimeInNanoseconds / 1e9, host.videoState.seekTimeInNano / 1e9
            )
        )
        show("loaded")
        host.view.findViewById<View>(R.id.playPauseToggle).performClick()
        show("toggle clicked")
        // xOf(0) is the start handle's right edge, which the down still counts as the handle.
        host.drag(host.xOf(0), host.xOf(sec(20)))
        show("start handle dragged")
        // +8 is the middle of the end handle, which lies right of the end's x.
        host.drag(host.xOf(sec(125)) + 8, host.xOf(sec(100.5)))
        show("end handle dragged")
        // 40 s is inside the range of about 20 s to 100.5 s, so the whole range moves by 10 s.
        host.drag(host.xOf(sec(40)), host.xOf(sec(50)))
        show("range dragged")
        host.drag(host.xOf(sec(30)) + 4, host.xOf(sec(60)))
        show("playhead dragged")
        File("target/video-trim-example.png").outputStream().use { host.drawn(host.view).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/video-trim-example.png")
    }
}
