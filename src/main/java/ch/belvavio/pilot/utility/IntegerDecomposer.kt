package ch.belvavio.pilot.utility

object IntegerDecomposer {

    /**
     * The three decimal digits of number: units at index 0, tens at 1 and hundreds at 2, e.g. 85
     * gives [5, 8, 0].
     */
    fun getDecomposedInteger(number: Int): IntArray {
        return intArrayOf(number % 10, number / 10 % 10, number / 100 % 10)
    }
}
