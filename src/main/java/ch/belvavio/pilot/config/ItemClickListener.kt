/*
 * Callback a list adapter calls with the tapped row's position and item.
 */
package ch.belvavio.pilot.config

interface ItemClickListener<T> {
    fun onItemClick(position: Int, item: T)
}
