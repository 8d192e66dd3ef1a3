/*
 * Registers the video trim tool with UiState when the class is initialized: a panel entry binding
 * TOOL_ID to VideoTrimToolPanel, and a title string under the same id.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.video_trim.R;

 /* default */ final class InitUiVideoTrim {

    static {
        // PESDK: VideoTrimToolPanel - Tool definition
        UiState.addPanel(new PanelData(VideoTrimToolPanel.TOOL_ID, VideoTrimToolPanel.class));
        UiState.addTitle(new TitleData(VideoTrimToolPanel.TOOL_ID, R.string.vesdk_video_trim_title_name));
    }

    /**
     * The body is empty; calling it forces class initialization, which runs the static
     * registrations once.
     */
    static void init(SettingsHolderInterface stateHandler) {
    }
}
