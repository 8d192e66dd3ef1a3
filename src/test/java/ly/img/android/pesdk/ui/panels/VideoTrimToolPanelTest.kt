/*
 * Checks the trim panel through EditorHost on a 125 s, 30 fps video: its registration, history and
 * feature, the play toggle, the time labels, its animators and the reset of slider frames when a
 * new source is loaded. JUnit builds a new instance for each test, so each test starts with fresh
 * state and a freshly opened panel; only UiState's registries are shared.
 */
package ly.img.android.pesdk.ui.panels

import android.os.Looper
import android.view.View
import android.widget.ToggleButton
import java.time.Duration
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.video_trim.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTrimToolPanelTest {
    private val host = EditorHost(VideoSource(sec(125), 30.0))
    private val toggle: ToggleButton = host.view.findViewById(R.id.playPauseToggle)

    @Test
    fun registersPanelAndTitleUnderToolId() {
        assertEquals(VideoTrimToolPanel::class.java, UiState.panels.getValue("imgly_tool_trim").panelClass)
        assertEquals("Trim", host.activity.getString(UiState.titles.getValue("imgly_tool_trim").titleRes))
    }

    @Test
    fun declaresTrimHistoryAndFeature() {
        assertArrayEquals(arrayOf(TrimSettings::class.java), host.panel.getHistorySettings())
        assertEquals(Feature.TRIM, host.panel.feature())
    }

    @Test
    fun toggleStartsAndStopsVideoAndIsCheckedWhileStopped() {
        toggle.performClick()
        // The toggle is checked while the video is stopped, so the click that starts playback
        // unchecks it.
        assertEquals(true to false, host.videoState.isPlaying to toggle.isChecked)
        toggle.performClick()
        assertEquals(false to true, host.videoState.isPlaying to toggle.isChecked)

        // A panel registered after the video started shows it playing at once.
        host.videoState.startVideo()
        assertEquals(false, host.openPanel().findViewById<ToggleButton>(R.id.playPauseToggle).isChecked)
    }

    @Test
    fun timeLabelsShowClampedCurrentTimeAndTrimmedDuration() {
        // 125.7 s is past the 125 s video and shows as 2:05; the duration is 125 s minus the 5 s
        // start.
        host.videoState.seekTimeInNano = sec(125.7)
        host.trimSettings.startTimeInNanoseconds = sec(5)
        assertEquals("2:05" to "2:00", host.text(R.id.currentTime) to host.text(R.id.duration))

        // A negative seek shows 0:00, and an end before the start gives no negative duration.
        host.videoState.seekTimeInNano = -1
        host.trimSettings.endTimeInNanoseconds = sec(3)
        assertEquals("0:00" to "0:00", host.text(R.id.currentTime) to host.text(R.id.duration))

        // 66 s minus the 5 s start is 61 s.
        host.trimSettings.endTimeInNanoseconds = sec(66)
        assertEquals("1:01", host.text(R.id.duration))
    }

    @Test
    fun showAndExitAnimateWithHardwareLayers() {
        assertEquals(300L, host.panel.createExitAnimator(host.view).duration)
        val show = host.panel.createShowAnimator(host.view)
        assertEquals(300L, show.duration)
        show.start()
        // The hardware layer is on while the animation runs and off once it ends.
        assertEquals(View.LAYER_TYPE_HARDWARE, host.view.layerType)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.LAYER_TYPE_NONE, host.view.layerType)

        // Opened as the only tool, the panel shows without animation.
        host.stateHandler[UiStateMenu::class].singleToolId = VideoTrimToolPanel.TOOL_ID
        assertEquals(0L, host.panel.createShowAnimator(host.view).duration)
    }

    @Test
    fun loadedSourceResetsSliderFrames() {
        // Drawing asks for thumbnails and waits for them, so the map holds frames before the
        // source changes.
        host.drawn(host.slider)
        assertTrue(host.slider.frameThumbnails.isNotEmpty())
        // Setting the source dispatches its event, after which the slider's frames are expected to
        // be gone.
        host.stateHandler[LoadState::class].videoSource = VideoSource(sec(10), 25.0)
        assertTrue(host.slider.frameThumbnails.isEmpty())
    }
}
