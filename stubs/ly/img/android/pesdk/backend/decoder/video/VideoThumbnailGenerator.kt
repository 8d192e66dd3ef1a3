// Stand-in for the editor host's thumbnail decoder: answers each request on its own thread with a
// solid placeholder frame whose shade follows the frame's time.
package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.graphics.Color
import java.util.concurrent.Executors
import ly.img.android.pesdk.backend.decoder.VideoSource

class VideoThumbnailGenerator {
    class FrameRequest(val videoSource: VideoSource, val timeInNanoseconds: Long, val payload: Any?, val callback: (FrameRequest) -> Unit) {
        var result: Bitmap? = null
    }

    fun requestFrame(request: FrameRequest) = worker.execute {
        val shade = (255 * request.timeInNanoseconds / request.videoSource.durationInNano.coerceAtLeast(1)).toInt()
        request.result = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(40, shade / 2 + 40, 255 - shade / 2))
        }
        request.callback(request)
    }

    companion object {
        private const val FRAME_SIZE = 32
        private val worker = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
    }
}
