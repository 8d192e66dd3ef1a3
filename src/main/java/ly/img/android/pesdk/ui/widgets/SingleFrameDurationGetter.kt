/*
 * Gives one frame's length in nanoseconds from the loaded source's frame rate, using 60 fps when
 * no source or format info exists.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.backend.decoder.VideoSource

internal class SingleFrameDurationGetter(private val slider: TrimSlider) : () -> Long {
    override fun invoke(): Long {
        val frameRate = slider.loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
        return VideoSource.framesDurationInNano(1, frameRate)
    }
}
