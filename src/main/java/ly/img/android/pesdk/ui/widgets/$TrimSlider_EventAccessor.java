/*
 * Routes named state events to refresh methods on a TrimSlider. Video list changes and video start
 * time changes both call updateVideoList, and presentation time calls onUpdateCurrentTime; each
 * runs on the main thread with the caller and revert flag unused. The synchrony and worker maps
 * stay empty. The init call checks the caller's flags with hasInitCall and posts each needed
 * refresh to the main thread at most once.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TrimSlider_EventAccessor implements EventAccessorInterface {
    /**
     * Left empty, so getSynchronyCalls returns an empty map.
     */
    private final static HashMap<String, Call> synchronyCalls = new HashMap<>();

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }
    private final static HashMap<String, Call> mainThreadCalls = new HashMap<>();
    private final static HashMap<String, Call> workerThreadCalls = new HashMap<>();
    private static Call initCall;

    static {
        // List changes and start time changes share updateVideoList rather than having separate
        // handlers.
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (caller, rawObject, isRevert) -> {
            TrimSlider object = (TrimSlider) rawObject;
            object.updateVideoList();
        });
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (caller, rawObject, isRevert) -> {
            TrimSlider object = (TrimSlider) rawObject;
            object.updateVideoList();
        });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (caller, rawObject, isRevert) -> {
            TrimSlider object = (TrimSlider) rawObject;
            object.onUpdateCurrentTime();
        });
        initCall = (caller, rawObject, isRevert) -> {
            TrimSlider object = (TrimSlider) rawObject;

            // Presentation time is checked on its own, so onUpdateCurrentTime is posted
            // independently of the video list branch below.
            if (caller.hasInitCall("VideoState.PRESENTATION_TIME")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onUpdateCurrentTime();
                    }
                });
            }
            // If both list events are flagged, the OR still posts updateVideoList only once.
            if (caller.hasInitCall("VideoCompositionSettings.VIDEO_LIST_CHANGED") || caller.hasInitCall("VideoCompositionSettings.VIDEO_START_TIME")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.updateVideoList();
                    }
                });
            }
        };
    }

    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    public Call getInitCall() {
        return initCall;
    }
}
