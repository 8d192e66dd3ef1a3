/*
 * Routes named state events to refresh methods on a VideoTrimToolPanel, for an event dispatcher
 * that reads these maps. Each main-thread entry casts the raw object to the panel and calls
 * onSourceInfoAvailable, updateTimeViews or updatePlayState, leaving the caller and revert flag
 * unused. The synchrony and worker-thread maps stay empty. The init call asks the caller through
 * hasInitCall which events are flagged and posts the matching refreshes to the main thread. All
 * maps and the init call are static, so every accessor instance hands out the same objects.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $VideoTrimToolPanel_EventAccessor implements EventAccessorInterface {
    /**
     * Nothing is put in this map, so getSynchronyCalls always returns an empty map.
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
        mainThreadCalls.put("LoadState.SOURCE_INFO", (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
            object.onSourceInfoAvailable();
        });
        // Start time, end time and presentation time all feed the same displayed times, so these
        // three keys share updateTimeViews.
        mainThreadCalls.put("TrimSettings.END_TIME", (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("TrimSettings.START_TIME", (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
            object.updateTimeViews();
        });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
            object.updateTimeViews();
        });
        // Start and stop both call updatePlayState, so the play state view refreshes on either
        // transition.
        mainThreadCalls.put("VideoState.VIDEO_START", (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
            object.updatePlayState();
        });
        mainThreadCalls.put("VideoState.VIDEO_STOP", (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;
            object.updatePlayState();
        });
        initCall = (caller, rawObject, isRevert) -> {
            VideoTrimToolPanel object = (VideoTrimToolPanel) rawObject;

            // The OR yields one post even when both video events are flagged, so updatePlayState
            // runs once rather than twice.
            if (caller.hasInitCall("VideoState.VIDEO_START") || caller.hasInitCall("VideoState.VIDEO_STOP")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.updatePlayState();
                    }
                });
            }
            // Any of these three flags, for example START_TIME and END_TIME together, leads to a
            // single updateTimeViews post.
            if (caller.hasInitCall("VideoState.PRESENTATION_TIME") || caller.hasInitCall("TrimSettings.START_TIME") || caller.hasInitCall("TrimSettings.END_TIME")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.updateTimeViews();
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
