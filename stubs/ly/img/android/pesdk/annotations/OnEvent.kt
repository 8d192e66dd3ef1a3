// Stand-in for the editor host: marks a method that an event accessor calls for the named events.
package ly.img.android.pesdk.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class OnEvent(vararg val value: String, val doInitCall: Boolean = true)
