// Stand-in for the editor host: the event table of one listener class, as the StateHandler runs it.
package ly.img.android.pesdk.backend.model

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface EventAccessorInterface {
    val synchronyCalls: Map<String, Call>
    val mainThreadCalls: Map<String, Call>
    val workerThreadCalls: Map<String, Call>
    val initCall: Call

    fun interface Call {
        fun invoke(caller: StateHandler, rawObject: Any, isRevert: Boolean)
    }
}
