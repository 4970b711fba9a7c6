/*
 * Plans how a file of known size splits into fixed-size parts, and reads one part's bytes back
 * from a content Uri. Each read opens the stream again, skips the earlier parts and fills a buffer
 * of the part's size, which relies on every part but the last being chunkSize bytes. Instances
 * come only from create, with 1MB parts.
 */
package com.example.workmanagertest.upload.splitter

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class FileSplitter private constructor(private val chunkSize: Long) {

    fun splitInChunks(size: Long, name: String): List<Chunk> {
        return calculateNumberOfParts(size, name)
    }

    private fun calculateNumberOfParts(size: Long, name: String): List<Chunk> {
        var part = 0L
        var leftOverSize = size
        val chunks = ArrayList<Chunk>()

        // A 2.5MB size yields full parts 0 and 1 here; a size of zero yields an empty list.
        while (leftOverSize >= chunkSize) {
            Timber.d("Create part [$part] with size [$chunkSize]")
            val chunk = Chunk(part, name, chunkSize)
            chunks.add(chunk)
            leftOverSize -= chunkSize
            part++
        }
        // The remainder becomes the final part, here part 2 of 0.5MB.
        if (leftOverSize > 0) {
            Timber.d("Create part [$part] with size [$chunkSize]")
            val chunk = Chunk(part, name, leftOverSize)
            chunks.add(chunk)
        }
        return chunks
    }

    suspend fun readNextPartAndPersistToStorage(
        uri: Uri,
        context: Context,
        nextPart: Chunk
    ): ByteArray? =
        withContext(Dispatchers.IO) {
            println("stack:: open file with uri: $uri")
            var res: ByteArray? = null
            // If no stream opens, the result stays null.
            context.contentResolver.openInputStream(uri)?.use { ins ->
                val buf = ByteArray(nextPart.numBytes.toInt())
                res = buf
                var toSkip = chunkSize * nextPart.part
                // skip may move fewer bytes than asked; a zero skip is probed with one read to
                // tell the end of the stream from a stall.
                while (toSkip > 0) {
                    val skipped = ins.skip(toSkip)
                    if (skipped > 0) toSkip -= skipped
                    else if (ins.read() == -1) break
                    else toSkip--
                }
                var off = 0
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends.
                while (off < buf.size) {
                    val n = ins.read(buf, off, buf.size - off)
                    if (n < 0) break
                    off += n
                }
                // A stream that ends before the part is full gives no part, not one padded with zeros.
                if (off < buf.size) res = null
            }
            println("stack:: read contents: ${res?.size ?: -1}")
            res
        }

    companion object {

        const val CHUNK_SIZE = 1048576L // 1MB it is

        fun create(): FileSplitter {
            return FileSplitter(CHUNK_SIZE)
        }
    }
}
