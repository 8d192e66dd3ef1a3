/*
 * Stores a finished thumbnail in the slider's per-source cache under the frame map write lock,
 * then removes its pending request id under the request lock, and finally asks for a redraw after
 * both locks are released.
 */
package ly.img.android.pesdk.ui.widgets

import kotlin.concurrent.withLock
import kotlin.concurrent.write
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator.FrameRequest
import ly.img.android.pesdk.utils.ForgettableTreeMap

internal class ThumbnailGeneratedHandler(private val slider: TrimSlider) : (FrameRequest) -> Unit {

    override fun invoke(it: FrameRequest) {
        slider.frameMapLock.write {

            // The payload must be the Int request id; any other type throws ClassCastException.
            val requestId = it.payload as Int
            // The first result for a source creates its ForgettableTreeMap(1000); frames are keyed
            // by timeInNanoseconds.
            slider.frameThumbnails.getOrPut(it.videoSource,
                { ForgettableTreeMap(1000) }).put(it.timeInNanoseconds, it.result)
            slider.thumbnailRequestsLock.withLock {
                slider.thumbnailRequests.remove(requestId)
            }
        }

        slider.postInvalidate()
    }
}
