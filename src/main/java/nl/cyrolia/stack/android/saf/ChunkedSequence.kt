@file:JvmName("StackDocumentsProviderKt")

package nl.cyrolia.stack.android.saf

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException

/**
 * For a 20000-byte file and a chunk of 8192 this yields 8192, 8192 and 3616 bytes. The chunk must
 * be positive, because a zero-length read returns 0 and the sequence never ends.
 */
@Throws(FileNotFoundException::class)
fun File.chunkedSequence(chunk: Int): Sequence<ByteArray> {
    val inputStream = this.inputStream()
    val bufferedInputStream = if (inputStream is BufferedInputStream) inputStream else BufferedInputStream(inputStream, 8192)
    val buffer = ByteArray(chunk)

    // Each element is the next chunk read; the stream is closed at end of file
    return generateSequence {
        val bytesRead = bufferedInputStream.read(buffer)

        if (bytesRead >= 0) {
            // The buffer is reused between reads, so each element gets its own trimmed copy.
            buffer.copyOf(bytesRead)
        } else {
            // The stream is only closed once the sequence is read to the end.
            bufferedInputStream.close()
            null
        }
    }
}
