/*
 * Queues files the user picked for upload. For each URI it takes persistable read permission when
 * an Intent is given, reads size and name through ContentResolverHelper, and stores a
 * ManualUploadItem in the repository. Only then does it ask WorkScheduler to schedule the manual
 * upload worker, so the queued items are in place first.
 */
package nl.cyrolia.stack.android.uploads

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.work.WorkManager

import java.util.UUID

import nl.cyrolia.stack.android.backup.common.domain.ManualUploadItem
import nl.cyrolia.stack.android.uploads.status.SingleUpload
import nl.cyrolia.stack.android.util.contentresolver.ContentResolverHelper
import nl.cyrolia.stack.android.util.database.UploadStatusRepository
import nl.cyrolia.stack.android.util.logging.Log
import nl.cyrolia.stack.android.workmanager.WorkScheduler

import timber.log.Timber

class ManualUploadsHandler(private val uploadStatusRepository: UploadStatusRepository) {
    private val TAG: String = "ManualUploadsHandler"
    private val workScheduler = WorkScheduler()

    /**
     * The worker is scheduled once, after every URI is queued; an exception from any URI ends the
     * loop and skips scheduling.
     */
    fun multipleFilesSelected(context: Context, uris: List<Uri>, data: Intent?, parentId: String?) {
        uris.forEach {
            Timber.d("upload [%s", it.toString())
            takePersistablePermissionAndAddToManualUploadQueue(it, context, data, parentId)
        }
        scheduleManualUploadWorker(context)

    }

    /**
     * Any exception from permission, metadata, insert or scheduling is logged and turned into
     * false.
     */
    fun singleFileSelected(context: Context, uri: Uri, data: Intent?, parentId: String?, origin: SingleUpload.Origin): Boolean {
        return try {
            takePersistablePermissionAndAddToManualUploadQueue(uri, context, data, parentId)
            scheduleManualUploadWorker(context)
            true
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    private fun takePersistablePermissionAndAddToManualUploadQueue(uri: Uri, context: Context, data: Intent?, parentId: String?) {
        Timber.d("URI voor stackuploadservice %s", uri.toString())
        val contentResolver = context.contentResolver
        data?.let {
            val flags = data.flags
            // Only the read grant is kept from the Intent flags; if the Intent lacks it, takeFlags
            // is 0.
            val takeFlags = flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val finalFlags = takeFlags
            Timber.d("Take permistable permissions [%s]", finalFlags)
            takePersistablePermissions(uri, contentResolver, finalFlags)
        }
        val (size, filename) = ContentResolverHelper.getMetaData(uri, contentResolver)
        // With a null parentId nothing is queued, yet callers still schedule the worker.
        parentId?.let {
            addToManualUploadQueue(uri, parentId, size, filename)
        }
    }

    private fun scheduleManualUploadWorker(context: Context) {
        val workManager = WorkManager.getInstance(context)
        workScheduler.scheduleManualUploadWorker(workManager)
    }

    private fun takePersistablePermissions(uri: Uri, contentResolver: ContentResolver, takeFlags: Int) {
        try {
            // Failures are logged and swallowed, so queuing goes on with whatever access the URI
            // already has.
            contentResolver.takePersistableUriPermission(uri, takeFlags)
        } catch (e: Exception) {
            Log.d(TAG, e.message, e)
        }

    }

    private fun addToManualUploadQueue(uri: Uri, parentId: String, size: Long, filename: String) {
        // A random id means picking the same URI twice gives two queue entries.
        val id = UUID.randomUUID().toString()
        val manualUploadItem = ManualUploadItem(id, uri.toString(), filename, size, parentId, System.currentTimeMillis())
        uploadStatusRepository.insertToManualUploadQueue(manualUploadItem)
    }

}
