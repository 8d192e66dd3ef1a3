/*
 * Returns the selected video's trim end, or the trimSettings end when none is selected; a negative
 * end becomes the full video duration.
 */
package ly.img.android.pesdk.ui.widgets

internal class EndTimeInNanosecondsGetter(private val slider: TrimSlider) : () -> Long {

    override fun invoke(): Long {
        val trimEnd = slider.selectedVideo?.trimEndInNano ?: slider.trimSettings.endTimeInNanoseconds

        return if (trimEnd < 0) {
            slider.videoDurationInNanoseconds
        } else {
            trimEnd
        }
    }
}
