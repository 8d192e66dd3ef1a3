/*
 * Clamps a requested time between the trim start and end and returns it, while seeking the player
 * to the matching global time.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.utils.clamp

internal class CurrentTimeInNanosecondsSetter(private val slider: TrimSlider) : (Long) -> Long {
    override fun invoke(time: Long): Long {
        val clampedTime = clamp(
            time,
            slider.startTimeInNanoseconds,
            slider.endTimeInNanoseconds
        )
        val seekThumpTimeInNanoseconds = slider.selectedVideo?.getGlobalPresentationTimeInNano(
            time
        ) ?: time

        // Adds one frame minus 1 ns, so with 16,666,666 ns frames a time of 0 seeks to 16,666,665.
        slider.videoState.seekTimeInNano =
            seekThumpTimeInNanoseconds + slider.singleFrameDuration - 1
        return clampedTime
    }
}
