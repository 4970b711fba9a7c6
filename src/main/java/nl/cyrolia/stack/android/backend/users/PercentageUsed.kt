/*
 * Pairs the used byte count with its ratio to the quota or the total.
 */
package nl.cyrolia.stack.android.backend.users

data class PercentageUsed(
    val bytesUsed: Long,
    val percentageUsed: Double)
