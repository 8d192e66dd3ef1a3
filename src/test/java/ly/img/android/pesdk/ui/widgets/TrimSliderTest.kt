/*
 * Checks TrimSlider's drawing and its four drags against TrimSettings, VideoState and a selected
 * clip, on a 125 s, 30 fps video from EditorHost. Native graphics mode gives real pixels, so drawn
 * colours can be read back at the x that xOf gives for a time. Drags go through real touch events,
 * so their results carry the pixel rounding that assertNear allows for.
 */
package ly.img.android.pesdk.ui.widgets

import android.graphics.Color
import java.util.concurrent.TimeUnit.NANOSECONDS
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings.VideoPart
import ly.img.android.pesdk.ui.panels.EditorHost
import ly.img.android.pesdk.ui.panels.sec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrimSliderTest {
    private val host = EditorHost(VideoSource(sec(125), 30.0))
    private val slider = host.slider
    private val trim = host.trimSettings
    private val composition = host.stateHandler[VideoCompositionSettings::class]

    /** A drag lands on a pixel, not on a time. */
    private fun assertNear(expected: Long, actual: Long) = assertTrue("$actual", Math.abs(expected - actual) < sec(0.5))

    @Test
    fun drawsStripRangeHandlesPlayheadAndClips() {
        trim.setStartAndDuration(sec(25), sec(75), NANOSECONDS)
        // Cleared after the trim change, so only the seek below can set the flag.
        shadowOf(slider).clearWasInvalidated()
        host.videoState.seekTimeInNano = sec(50)
        assertTrue(shadowOf(slider).wasInvalidated())
        // The second clip starts at 75 s, where the first one ends; a border is drawn there.
        composition.addVideo(VideoPart(VideoSource(sec(75), 30.0)))
        composition.addVideo(VideoPart(VideoSource(sec(50), 30.0)))

        val bitmap = host.drawn(slider)
        fun colorAt(seconds: Int, dx: Int = 0) = bitmap.getPixel(host.xOf(sec(seconds)).toInt() + dx, slider.height / 2)
        val frames = slider.frameThumbnails[slider.loadState.videoSource]!!
        // Slot times are the map's keys, so the entry at or before 62 s is the frame drawn over 62
        // s.
        assertEquals(frames.floorEntry(sec(62)).value!!.getPixel(0, 0), colorAt(62))
        // 10 s lies before the 25 s start, so its pixel is dimmed.
        assertTrue(Color.blue(colorAt(10)) < Color.blue(colorAt(62)) / 2)
        // 8 px outside each end of the range lands on a handle.
        assertEquals(0xFFFFC107.toInt() to 0xFFFFC107.toInt(), colorAt(25, -8) to colorAt(100, 8))
        // 50 s is the seek time, where the playhead is drawn.
        assertEquals(Color.WHITE to Color.CYAN, colorAt(50) to colorAt(75))
        assertTrue(slider.thumbnailRequests.isEmpty())
    }

    @Test
    fun startHandleTrimsStartUpToOneSecondBeforeEnd() {
        // 8 px left of time 0 is the start handle's middle.
        host.drag(host.xOf(0) - 8, host.xOf(sec(20)))
        assertNear(sec(20), trim.startTimeInNanoseconds)
        host.drag(host.xOf(sec(20)) - 8, host.xOf(sec(125)))
        // Past the end, the start stops one second before the video's 125 s, and the end stays
        // untrimmed at -1.
        assertEquals(sec(124) to -1L, trim.startTimeInNanoseconds to trim.endTimeInNanoseconds)
    }

    @Test
    fun endHandleTrimsEndFromOneSecondAfterStart() {
        trim.startTimeInNanoseconds = sec(10)
        host.drag(host.xOf(sec(125)) + 8, host.xOf(sec(100.5)))
        assertNear(sec(100.5), trim.endTimeInNanoseconds)
        host.drag(host.xOf(sec(100.5)) + 8, host.xOf(0))
        // Dragged to 0, the end stops one second after the 10 s start.
        assertEquals(sec(11), trim.endTimeInNanoseconds)
    }

    @Test
    fun rangeDragKeepsTrimLengthWithinVideo() {
        trim.setStartAndDuration(sec(10), sec(10), NANOSECONDS)
        // A down at 15 s inside the 10 s to 20 s range moves the whole range; the 30 s offset puts
        // the start at 40 s.
        host.drag(host.xOf(sec(15)), host.xOf(sec(45)))
        assertNear(sec(40), trim.startTimeInNanoseconds)
        assertEquals(sec(10), trim.endTimeInNanoseconds - trim.startTimeInNanoseconds)
        // Another 80 s would start the range at 120 s, but the start is clamped to 125 − 10 = 115
        // s.
        host.drag(host.xOf(sec(45)), host.xOf(sec(125)))
        assertEquals(sec(115) to sec(125), trim.startTimeInNanoseconds to trim.endTimeInNanoseconds)
    }

    @Test
    fun playheadDragSeeksToLastNanosecondOfFrame() {
        host.videoState.seekTimeInNano = sec(50)
        // Half the strip is exactly 62.5 s; a frame at 30 fps lasts 33 333 333 ns.
        host.drag(host.xOf(sec(50)), host.xOf(sec(62.5)))
        assertEquals(62_533_333_332L, host.videoState.seekTimeInNano)

        // Without a source, the frame length falls back to a fixed value instead of failing.
        host.stateHandler[LoadState::class].videoSource = null
        assertEquals(16_666_666L, slider.singleFrameDuration)
    }

    @Test
    fun selectedClipTrimsAndSeeksOnItsOwnTimes() {
        // The first clip spans 0 to 5 s in the composition, so the selected one starts at 5 s.
        composition.addVideo(VideoPart(VideoSource(sec(5), 30.0)))
        val clip = VideoPart(VideoSource(sec(10), 30.0))
        composition.addVideo(clip)
        clip.trimStartInNano = sec(2)
        clip.trimEndInNano = sec(8)
        slider.selectedVideo = clip

        // The clip's trim start stops half a second before its 8 s trim end.
        slider.startTimeInNanoseconds = sec(9.9)
        assertEquals(sec(7.5), clip.trimStartInNano)
        // An end at 0 stops half a second after the 7.5 s start, at 8 s, and the global trim stays
        // unchanged.
        slider.endTimeInNanoseconds = 0
        assertEquals(sec(8), clip.trimEndInNano)
        assertEquals(0L to -1L, trim.startTimeInNanoseconds to trim.endTimeInNanoseconds)
        clip.trimStartInNano = sec(2)

        // Global 6 s is 3 s into the clip; 4 s into the clip is global 7 s.
        host.videoState.seekTimeInNano = sec(6)
        // xOf now spans the selected clip's 10 s, so these positions are clip times.
        host.drag(host.xOf(sec(3)), host.xOf(sec(4)))
        assertNear(sec(7), host.videoState.seekTimeInNano)
    }
}
