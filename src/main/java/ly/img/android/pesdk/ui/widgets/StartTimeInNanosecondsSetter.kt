/*
 * Writes a new trim start, never below 0 and kept a minimum gap before the end.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.clamp

internal class StartTimeInNanosecondsSetter(private val slider: TrimSlider) : (Long) -> Unit {
    override fun invoke(value: Long) {
        // clamp for the moment value
        slider.selectedVideo?.let { v ->
            v.trimStartInNano = clamp(
                value,
                0,
                (v.trimEndInNano - 500000000L).butMin(0)
            )
        } ?: run {
            // Without a selected video the gap is 1 s; end 1.5 s and value 2 s give 0.5 s.
            slider.trimSettings.startTimeInNanoseconds = clamp(
                value,
                0,
                (slider.endTimeInNanoseconds - 1000000000L).butMin(0)
            )
        }
    }
}
