/*
 * Draws a video's thumbnails as a strip with a trim range between two handles, a playhead and clip
 * borders, and turns touches on it into new trim and seek times. Times map to x through timeToX
 * and back through xToTime. Both use the selected clip's duration if one is set, else the video's.
 * A touch-down picks what is dragged and records where the drag began; each move then applies its
 * offset to those recorded values, not to the current ones. Thumbnails are requested while
 * drawing, answered on the generator's thread and kept per source under frameMapLock, with pending
 * requests under thumbnailRequestsLock.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.ceil
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator.FrameRequest
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ForgettableTreeMap
import ly.img.android.pesdk.utils.clamp

/** The thumbnail strip with the trim range between two handles and the playhead, each to drag. */
class TrimSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** The part of the slider that a drag moves. */
    enum class DraggedThump { START, END, RANGE, CURRENT_TIME }

    private val stateHandler = StateHandler.findInViewContext(context)
    val videoState = stateHandler[VideoState::class]
    val trimSettings = stateHandler[TrimSettings::class]
    val loadState = stateHandler[LoadState::class]
    private val compositionSettings = stateHandler[VideoCompositionSettings::class]

    /** The clip whose own trim the slider edits; none until the host selects one. */
    var selectedVideo: VideoCompositionSettings.VideoPart? = null

    /**
     * The host can replace either setter. The properties below always write through whichever is
     * set, and hasDefaultSetter reports whether both are still the initial ones.
     */
    var startTimeSetter: (Long) -> Unit = StartTimeInNanosecondsSetter(this)
    var endTimeSetter: (Long) -> Unit = EndTimeInNanosecondsSetter(this)
    val hasDefaultSetter: Boolean
        get() = startTimeSetter is StartTimeInNanosecondsSetter && endTimeSetter is EndTimeInNanosecondsSetter
    private val startTimeGetter = StartTimeInNanosecondsGetter(this)
    private val endTimeGetter = EndTimeInNanosecondsGetter(this)
    private val currentTimeGetter = CurrentTimeInNanosecondsGetter(this)
    private val currentTimeSetter = CurrentTimeInNanosecondsSetter(this)
    private val singleFrameDurationGetter = SingleFrameDurationGetter(this)
    private val startAndDurationSetter = StartAndDurationSetter(this)
    private val thumbnailGeneratedHandler = ThumbnailGeneratedHandler(this)
    private val thumbnailGenerator = VideoThumbnailGenerator()

    var startTimeInNanoseconds: Long
        get() = startTimeGetter()
        set(value) = startTimeSetter(value)
    var endTimeInNanoseconds: Long
        get() = endTimeGetter()
        set(value) = endTimeSetter(value)
    val singleFrameDuration: Long
        get() = singleFrameDurationGetter()
    /**
     * With a clip selected, every position on the strip is a time within that clip, e.g. 0 to 10 s
     * for a 10 s clip, whatever the composition's length.
     */
    val videoDurationInNanoseconds: Long
        get() = selectedVideo?.durationInNano ?: videoState.durationInNano

    /** The trim length that a drag of the range keeps. */
    var dragTrimDuration = 0L
        private set
    /**
     * Set on ACTION_DOWN and read on each ACTION_MOVE; dragged is null between gestures and after
     * a down that hit nothing.
     */
    private var dragged: DraggedThump? = null
    private var dragTouchTime = 0L
    private var dragStartTime = 0L

    /**
     * Guards frameThumbnails. resetTimeView takes it before thumbnailRequestsLock, so any code
     * holding both has to keep that order to avoid a deadlock.
     */
    val frameMapLock = ReentrantReadWriteLock()
    /**
     * Thumbnails per source, keyed by the strip time they were requested for. onDraw looks them up
     * by exact key, so a frame is found again only while the slot times stay the same.
     */
    val frameThumbnails = HashMap<VideoSource, ForgettableTreeMap<Long, Bitmap?>>()
    val thumbnailRequestsLock = ReentrantLock()
    /**
     * Pending requests keyed by their id, which is also each request's payload; requestThumbnail
     * checks here so that a slot waiting for its frame is not asked for twice.
     */
    val thumbnailRequests = HashMap<Int, FrameRequest>()
    private var nextRequestId = 0

    /**
     * 16 dp in pixels: each handle's width, and the margin left at both ends of the strip, so a
     * handle at time 0 or at the end still fits inside the view.
     */
    private val handleWidth = 16 * resources.displayMetrics.density
    private val stripWidth: Float
        get() = width - 2 * handleWidth
    private val paint = Paint()

    /**
     * Listens to the state's events only while attached, so a detached slider is no longer called
     * for them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerSettingsEventListener(this)
    }

    override fun onDetachedFromWindow() {
        stateHandler.unregisterSettingsEventListener(this)
        super.onDetachedFromWindow()
    }

    /** Redraws the clips' borders from the composition's clips. */
    fun updateVideoList() = invalidate()

    /**
     * A redraw is all this needs, since onDraw reads the current time anew.
     */
    fun onUpdateCurrentTime() = invalidate()

    /** Drops the frames of the old source, so that the strip is drawn anew from the loaded one. */
    fun resetTimeView() {
        // The requests are cleared too, so no pending entry keeps onDraw from asking again for the
        // new source's slots.
        frameMapLock.write {
            thumbnailRequestsLock.withLock {
                frameThumbnails.clear()
                thumbnailRequests.clear()
            }
        }
        invalidate()
    }

    /**
     * With a 1000 px view at density 1, handleWidth is 16 and the strip 968 px, so 62.5 s of a 125
     * s video lands at 16 + 968 × 0.5 = 500. The floor of 1 keeps an empty video at a finite x.
     */
    private fun timeToX(time: Long) = handleWidth + stripWidth * time / videoDurationInNanoseconds.coerceAtLeast(1)

    /**
     * Inverse of timeToX, clamped to the video: a touch in the left margin gives 0, and one right
     * of the strip gives the full duration.
     */
    private fun xToTime(x: Float) =
        clamp(((x - handleWidth) / stripWidth.toDouble() * videoDurationInNanoseconds).toLong(), 0, videoDurationInNanoseconds)

    override fun onDraw(canvas: Canvas) {
        // Nothing at all is drawn, not even the handles, while neither a clip nor a loaded source
        // is set.
        val source = selectedVideo?.videoSource ?: loadState.videoSource ?: return
        val height = height.toFloat()
        // Slots are about square: a 968 px strip 100 px high gets ceil(9.68) = 10 slots of 96.8 px
        // each.
        val slots = ceil(stripWidth / height).toInt().coerceAtLeast(1)
        val slotWidth = stripWidth / slots
        paint.color = Color.DKGRAY
        for (slot in 0 until slots) {
            // Each slot shows the frame at its left edge's time, e.g. slot 5 of 10 in a 125 s
            // video shows 62.5 s.
            val time = videoDurationInNanoseconds * slot / slots
            val left = handleWidth + slot * slotWidth
            // Only the lookup holds the read lock; the bitmap is drawn after the lock is released.
            val frame = frameMapLock.read { frameThumbnails[source]?.get(time) }
            if (frame != null) {
                canvas.drawBitmap(frame, null, RectF(left, 0f, left + slotWidth, height), null)
            } else {
                // The slot stays grey until a later draw finds its frame.
                canvas.drawRect(left, 0f, left + slotWidth, height, paint)
                requestThumbnail(source, time)
            }
        }
        val startX = timeToX(startTimeInNanoseconds)
        val endX = timeToX(endTimeInNanoseconds)
        // The outside colour has an alpha below full, so the frames before the start and after the
        // end stay visible but dimmed.
        paint.color = OUTSIDE_RANGE_COLOR
        canvas.drawRect(handleWidth, 0f, startX, height, paint)
        canvas.drawRect(endX, 0f, width - handleWidth, height, paint)
        // Clip borders show only on the composition's timeline; with a clip selected, the strip
        // spans that clip alone.
        if (selectedVideo == null) {
            paint.color = Color.CYAN
            for (clip in compositionSettings.videoList) {
                val x = timeToX(clip.startInCompositionInNano)
                canvas.drawRect(x - 1, 0f, x + 1, height, paint)
            }
        }
        // The start handle sits left of startX and the end handle right of endX, so both lie
        // outside the range and the range stays fully visible.
        paint.color = HANDLE_COLOR
        canvas.drawRect(startX - handleWidth, 0f, startX, height, paint)
        canvas.drawRect(endX, 0f, endX + handleWidth, height, paint)
        paint.color = Color.WHITE
        val currentX = timeToX(currentTimeGetter())
        // A white bar a quarter of a handle wide, centred on the current time.
        canvas.drawRect(currentX - handleWidth / 8, 0f, currentX + handleWidth / 8, height, paint)
    }

    private fun requestThumbnail(source: VideoSource, time: Long) = thumbnailRequestsLock.withLock {
        // onDraw asks on every draw until the frame arrives, so a request for the same source and
        // time is only sent if none is pending.
        if (thumbnailRequests.values.none { it.videoSource == source && it.timeInNanoseconds == time }) {
            val request = FrameRequest(source, time, nextRequestId, thumbnailGeneratedHandler)
            // The request is stored before it is handed on, as the generator may answer on its own
            // thread straight away.
            thumbnailRequests[nextRequestId++] = request
            thumbnailGenerator.requestFrame(request)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN and the playhead drag use this time as is; the other drags use its
        // offset from dragTouchTime.
        val time = xToTime(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val startX = timeToX(startTimeInNanoseconds)
                val endX = timeToX(endTimeInNanoseconds)
                // The order settles overlaps: handles win over the playhead, and the playhead
                // within half a handle width wins over the range. A down on none of these returns
                // false, so the rest of that gesture is not delivered.
                dragged = when {
                    event.x in startX - handleWidth..startX -> DraggedThump.START
                    event.x in endX..endX + handleWidth -> DraggedThump.END
                    abs(event.x - timeToX(currentTimeGetter())) < handleWidth / 2 -> DraggedThump.CURRENT_TIME
                    event.x in startX..endX -> DraggedThump.RANGE
                    else -> return false
                }
                // Moves are measured from these values, so a start drag from 10 s by 5 s sets 15 s
                // whatever the moves in between.
                dragTouchTime = time
                dragStartTime = startTimeInNanoseconds
                dragTrimDuration = endTimeInNanoseconds - dragStartTime
            }
            MotionEvent.ACTION_MOVE -> {
                val moved = time - dragTouchTime
                when (dragged) {
                    DraggedThump.START -> startTimeInNanoseconds = dragStartTime + moved
                    // The end at the down plus the offset, rebuilt from the recorded start and
                    // length.
                    DraggedThump.END -> endTimeInNanoseconds = dragStartTime + dragTrimDuration + moved
                    // The start is clamped so that the kept length fits: a 10 s range at 40 s
                    // dragged by 80 s stops at 115 s and ends at 125 s.
                    DraggedThump.RANGE -> startAndDurationSetter(
                        clamp(dragStartTime + moved, 0, videoDurationInNanoseconds - dragTrimDuration),
                        dragTrimDuration
                    )
                    // The playhead jumps to the touched time itself, not by the offset.
                    DraggedThump.CURRENT_TIME -> currentTimeSetter(time)
                    // A move after a down that hit nothing is not consumed.
                    null -> return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The finish handler gets only a drag that actually began; the state is then
                // cleared for the next gesture.
                dragged?.let(SeekDoneHandler)
                dragged = null
            }
        }
        // Actions not handled above also redraw and count as consumed.
        invalidate()
        return true
    }

    companion object {
        private const val OUTSIDE_RANGE_COLOR = 0xB0000000.toInt()
        private const val HANDLE_COLOR = 0xFFFFC107.toInt()
    }
}
