/*
 * Holds image and video counts and byte sizes, sums each into a combined total, and turns an item
 * offset into a progress fraction.
 */
package com.example.workmanagertest.content

data class ContentMetaData(
    private val totalImages: Int,
    private val totalVideos: Int,
    private val totalImagesSizeBytes: Long,
    private val totalVideosSizeBytes: Long,
    private val remainingImagesSizeBytes: Long,
    private val remainingVideosSizeBytes: Long
) {
    val totalImagesAndVideos: Int = totalImages + totalVideos
    val totalSizeBytes: Long = totalImagesSizeBytes + totalVideosSizeBytes
    val totalRemainingBytes: Long = remainingImagesSizeBytes + remainingVideosSizeBytes

    /**
     * With 3 images and 1 video, offset 2 gives 2/4 = 0.5; when there are no items at all,
     * progress reports as complete with 1.
     */
    fun calculateProgress(offset: Int): Float {
        if (totalImagesAndVideos == 0) {
            return 1f
        }
        return offset.toFloat() / totalImagesAndVideos
    }
}
