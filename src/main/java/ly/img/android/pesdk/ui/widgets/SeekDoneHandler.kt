/*
 * Accepts a TrimSlider.DraggedThump and ignores it, so invoking it has no effect.
 */
package ly.img.android.pesdk.ui.widgets

internal object SeekDoneHandler : (TrimSlider.DraggedThump) -> Unit {
    override fun invoke(it: TrimSlider.DraggedThump) {
        // do nothing
    }
}
