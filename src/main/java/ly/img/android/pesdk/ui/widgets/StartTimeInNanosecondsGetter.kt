/*
 * Returns the selected video's trim start, falling back to trimSettings when no video is selected.
 */
package ly.img.android.pesdk.ui.widgets

internal class StartTimeInNanosecondsGetter(private val slider: TrimSlider) : () -> Long {

    override fun invoke(): Long {
        return slider.selectedVideo?.trimStartInNano
            ?: slider.trimSettings.startTimeInNanoseconds
    }
}
