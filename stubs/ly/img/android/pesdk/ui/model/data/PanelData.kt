// Stand-in for the editor host: a tool's panel class and its title, each under the tool's id.
package ly.img.android.pesdk.ui.model.data

import ly.img.android.pesdk.ui.panels.AbstractToolPanel

class PanelData(val id: String, val panelClass: Class<out AbstractToolPanel>)

class TitleData(val id: String, val titleRes: Int)
