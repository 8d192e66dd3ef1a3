// Stand-in for the editor host: bounds on one side.
package ly.img.android.pesdk.kotlin_extension

fun Long.butMin(min: Long): Long = if (this < min) min else this

fun Long.butMax(max: Long): Long = if (this > max) max else this
