/*
 * Moves the trim window as a whole, either directly on the slider or through trimSettings.
 */
package ly.img.android.pesdk.ui.widgets

import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.kotlin_extension.butMax

internal class StartAndDurationSetter(private val slider: TrimSlider) : (Long, Long) -> Unit {
    override fun invoke(start: Long, duration: Long) {
        // This branch applies with a selected video or a non-default setter; otherwise
        // trimSettings gets the slider's dragTrimDuration as the length.
        if (slider.selectedVideo != null || !slider.hasDefaultSetter) {
            // Pulls the start back so the window ends by the video's end; with 10 s total,
            // duration 4 s and start 8 s, start becomes 6 s.
            val newStart = start.butMax(slider.videoDurationInNanoseconds - duration)

            slider.startTimeInNanoseconds = newStart
            slider.endTimeInNanoseconds = newStart + duration
        } else {
            slider.trimSettings.setStartAndDuration(start, slider.dragTrimDuration, TimeUnit.NANOSECONDS)
        }
    }
}
