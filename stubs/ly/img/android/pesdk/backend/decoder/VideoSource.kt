// Stand-in for the editor host: a video known by its duration and frame rate; nothing is decoded.
package ly.img.android.pesdk.backend.decoder

class VideoSource(val durationInNano: Long, private val frameRate: Double) {
    class FormatInfo(val frameRate: Double)

    fun fetchFormatInfo(): FormatInfo? = FormatInfo(frameRate)

    companion object {
        @JvmStatic
        fun framesDurationInNano(frames: Int, frameRate: Double): Long = (frames * 1_000_000_000.0 / frameRate).toLong()
    }
}
