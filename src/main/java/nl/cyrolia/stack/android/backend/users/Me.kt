/*
 * Holds account byte figures. percentageUsed returns a fraction rather than a value times 100:
 * usedBytes 250 with quotaBytes 1000 gives 0.25, and when quotaBytes is -1, totalBytes becomes the
 * divisor.
 */
package nl.cyrolia.stack.android.backend.users

data class Me(
        val isPremium: Boolean = false,
        val usedBytes: Long = 0,
        val quotaBytes: Long = 0,
        val filesNodeID: Long = 0,
        val totalBytes: Long = 0,
        val trashbinFilesNodeID: Long = 0
) {
    fun percentageUsed(): PercentageUsed = if (quotaBytes != -1L) {
        PercentageUsed(usedBytes, usedBytes.toDouble() / quotaBytes)
    } else {
        PercentageUsed(usedBytes, usedBytes.toDouble() / totalBytes)
    }
}
