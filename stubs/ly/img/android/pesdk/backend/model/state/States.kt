// Stand-in for the editor host: the states that the trim tool reads and changes. Each keeps what is
// set and dispatches its events; there is no playback clock.
package ly.img.android.pesdk.backend.model.state

import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class TrimSettings(stateHandler: StateHandler) : Settings<TrimSettings>(stateHandler) {
    var startTimeInNanoseconds by dispatching(0L, "TrimSettings.START_TIME")

    /** Below 0: no end trim, the video runs to its end. */
    var endTimeInNanoseconds by dispatching(-1L, "TrimSettings.END_TIME")

    fun setStartAndDuration(start: Long, duration: Long, unit: TimeUnit) {
        startTimeInNanoseconds = unit.toNanos(start)
        endTimeInNanoseconds = unit.toNanos(start + duration)
    }
}

class VideoState(stateHandler: StateHandler) : StateObservable(stateHandler) {
    var isPlaying = false
        private set
    val durationInNano: Long
        get() = stateHandler[LoadState::class].videoSource?.durationInNano ?: 0L

    /** A seek moves the preview and the presented frame to that time. */
    var seekTimeInNano by dispatching(0L, "VideoState.PRESENTATION_TIME")
    val previewPlayTimeInNano: Long
        get() = seekTimeInNano
    val resultFramePresentationTimeInNano: Long
        get() = seekTimeInNano

    fun startVideo() {
        isPlaying = true
        stateHandler.dispatch("VideoState.VIDEO_START")
    }

    fun stopVideo() {
        isPlaying = false
        stateHandler.dispatch("VideoState.VIDEO_STOP")
    }
}

class LoadState(stateHandler: StateHandler) : StateObservable(stateHandler) {
    var videoSource: VideoSource? by dispatching(null, "LoadState.SOURCE_INFO")
}

class VideoCompositionSettings(stateHandler: StateHandler) : Settings<VideoCompositionSettings>(stateHandler) {
    val videoList = ArrayList<VideoPart>()

    /** Appends a clip: it starts in the composition where the clips before it end. */
    fun addVideo(part: VideoPart) {
        part.startInCompositionInNano = videoList.sumOf { it.trimEndInNano - it.trimStartInNano }
        videoList.add(part)
        stateHandler.dispatch("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    /** A clip: plays its source from its trim start to its trim end, from its start in the composition on. */
    class VideoPart(val videoSource: VideoSource) {
        var startInCompositionInNano = 0L
            internal set
        val durationInNano: Long
            get() = videoSource.durationInNano
        var trimStartInNano = 0L
        var trimEndInNano = durationInNano

        fun getInternalPresentationTimeInNano(globalTime: Long) = globalTime - startInCompositionInNano + trimStartInNano

        fun getGlobalPresentationTimeInNano(internalTime: Long) = internalTime - trimStartInNano + startInCompositionInNano
    }
}
