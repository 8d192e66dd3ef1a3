/*
 * Reads the playhead time from videoState, converts it with the selected video's
 * getInternalPresentationTimeInNano when one exists, and raises it to at least the trim start.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.kotlin_extension.butMin

internal class CurrentTimeInNanosecondsGetter(private val slider: TrimSlider) : () -> Long {

    override fun invoke(): Long {
        val currentTimeInNano = slider.selectedVideo?.getInternalPresentationTimeInNano(
            slider.videoState.previewPlayTimeInNano
        ) ?: slider.videoState.previewPlayTimeInNano

        return currentTimeInNano.butMin(slider.startTimeInNanoseconds)
    }
}
