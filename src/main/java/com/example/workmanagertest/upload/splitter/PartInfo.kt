/*
 * Pairs a part's name with its file and byte count.
 */
package com.example.workmanagertest.upload.splitter

import java.io.File

data class PartInfo(
    val name: String,
    val file: File,
    val numBytes: Long
)
