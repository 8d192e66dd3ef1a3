/*
 * Writes a new trim end to the selected video, or to trimSettings when no video is selected,
 * keeping a minimum gap after the start.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.clamp

internal class EndTimeInNanosecondsSetter(private val slider: TrimSlider) : (Long) -> Unit {
    override fun invoke(value: Long) {
        // Keeps the end at least 0.5 s after this video's start, capped at the total duration, and
        // at most its own duration; start 2 s, value 2.3 s gives 2.5 s.
        slider.selectedVideo?.let { v ->
            v.trimEndInNano = clamp(
                value,
                (v.trimStartInNano + 500000000L).butMax(slider.videoDurationInNanoseconds),
                v.durationInNano
            )
        } ?: run {
            // Keeps the end at least 1 s after the slider start, capped at the total duration, and
            // at most that duration.
            slider.trimSettings.endTimeInNanoseconds = clamp(
                value,
                (slider.startTimeInNanoseconds + 1000000000L).butMax(slider.videoDurationInNanoseconds),
                slider.videoDurationInNanoseconds
            )
        }
    }
}
