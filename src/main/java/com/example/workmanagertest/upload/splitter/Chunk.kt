/*
 * One part of a named file: its zero-based index, byte count and optional backing file.
 */
package com.example.workmanagertest.upload.splitter

import java.io.File

data class Chunk(
    val part: Long,
    val fileName: String,
    val numBytes: Long,
    val file: File? = null
)
