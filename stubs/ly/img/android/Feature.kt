// Stand-in for the editor host: the features that a tool belongs to.
package ly.img.android

enum class Feature { TRIM }
