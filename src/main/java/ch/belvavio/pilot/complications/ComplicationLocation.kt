/*
 * Lists the three watch-face positions a complication can occupy.
 */
package ch.belvavio.pilot.complications

enum class ComplicationLocation {
    RIGHT,
    LEFT,
    BOTTOM
}
