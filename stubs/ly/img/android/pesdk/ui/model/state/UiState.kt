// Stand-in for the editor host: the tools and titles that the loaded tools register, and the menu.
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

object UiState {
    val panels = HashMap<String, PanelData>()
    val titles = HashMap<String, TitleData>()

    @JvmStatic
    fun addPanel(panel: PanelData) {
        panels[panel.id] = panel
    }

    @JvmStatic
    fun addTitle(title: TitleData) {
        titles[title.id] = title
    }

    /** Loads a tool's init class by name, as the editor does at its start, and calls its init. */
    fun initTool(className: String, stateHandler: SettingsHolderInterface) {
        Class.forName(className).getDeclaredMethod("init", SettingsHolderInterface::class.java)
            .apply { isAccessible = true }
            .invoke(null, stateHandler)
    }
}

class UiStateMenu(stateHandler: StateHandler) : StateObservable(stateHandler) {
    /** The tool that the menu opens alone, if any. */
    var singleToolId: String? = null
}
