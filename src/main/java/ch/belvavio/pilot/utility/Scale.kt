/*
 * Holds shared, mutable centre and scale values, with the defaults meaning no scaling.
 */
package ch.belvavio.pilot.utility

object Scale {
    var centerX: Float = 0f
    var centerY: Float = 0f
    var scaleFactor: Float = 1f
    var scx: Float = 1f
    var scy: Float = 1f

}
