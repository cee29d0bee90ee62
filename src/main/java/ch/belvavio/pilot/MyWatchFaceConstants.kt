package ch.belvavio.pilot

/**
 * File-private, so this is visible only within this file.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * 30 ms per frame is about 33 frames per second.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 30
