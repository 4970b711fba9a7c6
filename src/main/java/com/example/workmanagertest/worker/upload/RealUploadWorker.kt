/*
 * Runs one WorkManager step of a chunked file upload: it opens a server upload session, sends the
 * file's chunks one at a time with OkHttp, then closes the session and schedules whichever worker
 * the input's nextAction names. Input data supplies uploadKind, nextAction, uploadId and
 * uploadParentId, and the file's UploadFileProgress row in UploadStatusRepository is the shared
 * state. Each chunk's status and the session id are written to that row as they change, so a
 * retried run resumes from the first unfinished chunk. Failures are sorted into retry, which is
 * capped by MAX_ATTEMPTS, into user-action-required, which notifies and stops the chain, or into a
 * recorded failure after which the chain continues.
 */
package com.example.workmanagertest.worker.upload

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.example.workmanagertest.upload.splitter.FileSplitter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.random.Random
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.backup.NotificationFactory
import nl.cyrolia.stack.android.backup.common.domain.UploadChunkProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileStatus
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent
import nl.cyrolia.stack.android.uploads.HeaderUtil
import nl.cyrolia.stack.android.util.database.UploadStatusRepository
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import nl.cyrolia.stack.android.util.network.isRetryable
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.workmanager.WorkScheduler
import nl.cyrolia.stack.android.workmanager.workers.content.NextAction
import nl.cyrolia.stack.android.workmanager.workers.status.ErrorKind
import nl.cyrolia.stack.android.workmanager.workers.upload.NextWorkScheduler
import nl.cyrolia.stack.android.workmanager.workers.upload.UploadAllChunksResult
import nl.cyrolia.stack.android.workmanager.workers.upload.UploadWorkData
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import timber.log.Timber

/**
 * Uploads a file in chunks:
 *  1. Mark the start of an upload session
 *  2. Upload every part via POST /api/v2/upload/session/append
 *  3. Finish the upload session
 */
class RealUploadWorker(
  private val context: Context,
  private val workerParams: WorkerParameters,
  private val fileSplitter: FileSplitter,
  private val stackApi: StackCoroutinesApi,
  private val uploadStatusRepository: UploadStatusRepository,
  private val backupPreferences: BackupPreferences,
  private val uploadPreferences: InstantUploadWorkerPreferences,
  private val uploadClient: OkHttpClient,
  private val workScheduler: WorkScheduler,
  private val loginPreferences: LoginPreferences,
  private val notificationFactory: NotificationFactory,
  private val timeProvider: TimeProvider,
  private val nextWorkScheduler: NextWorkScheduler
) : CoroutineWorker(context, workerParams) {

  /**
   * Persisted upload id for [getForegroundInfo]
   */
  private lateinit var uploadId: String

  /**
   * Returns retry only while runAttemptCount is below MAX_ATTEMPTS. User-action failures return
   * failure and schedule nothing further. Every other ending, including a file marked FAILED, goes
   * through doAfterSuccessFullUpload and returns success so the next worker still runs.
   */
  override suspend fun doWork(): Result {
    Timber.d("work:: start upload worker")
    val uploadKind = UploadKind.fromCode(workerParams.inputData.getString("uploadKind"))
    val nextAction = NextAction.fromCode(workerParams.inputData.getString("nextAction"))
    // NOTHING ends the chain with no file to upload. For an instant backup, the backup offset is
    // reset and the run's timestamp is saved as the last backup before the next worker is
    // scheduled.
    if (nextAction == NextAction.NOTHING) {
      if (uploadKind == UploadKind.INSTANT_BACKUP) {
        notificationFactory.showBackupCompletedNotification(context)
        backupPreferences.oldOffset = 0
        backupPreferences.lastBackupTimestamp = backupPreferences.backupTimestamp
        backupPreferences.setBackupComplete()
      }
      nextWorkScheduler.scheduleNextWorker(nextAction, uploadKind)

      return Result.success()
    }
    // A non-null preResult means the input or login state cannot support an upload, and it is
    // returned as is.
    val (preResult, data) = preConditions(workerParams)
    if (preResult != null) {
      return preResult
    }
    if (data == null) {
      return Result.success()
    }
    val uploadId = data.uploadId
    val parentId = data.parentId
    val uploadProgress = data.uploadProgress
    val deviceToken = data.deviceToken
    val baseUrl = data.baseUrl

    preConditions(workerParams)
    // Used by [getForegroundInfo]
    this.uploadId = uploadId

    // If the status is not CREATED, the session id stored by an earlier run is reused and the
    // upload resumes into that session.
    var sessionId: String? = uploadProgress.sessionId
    // Only a freshly created upload needs a new session.
    if (uploadProgress.status == UploadFileStatus.CREATED) {
      when (val result = markStartChunkedUploadAndPersistSessionId(uploadProgress, parentId)) {
        MarkStartSessionResult.AlreadyExists -> {
          Timber.d("File aready exists")
          val failedProgress = uploadProgress.setFailed()
          uploadStatusRepository.updateUploadFileProgress(failedProgress)
          // A 409 at session start marks the file FAILED but still advances the queue, so a
          // duplicate does not block the remaining files.
          doAfterSuccessFullUpload(nextAction, uploadKind, uploadProgress)
          return Result.success()
        }
        is MarkStartSessionResult.Error -> {
          when (val innerResult = result.result) {
            is Result.Retry -> {
              // runAttemptCount starts at 0, so with MAX_ATTEMPTS 4 runs 0 to 3 may retry. On run
              // 4 the file is skipped and the chain moves on.
              return if (notMaxRetryCountReached()) {
                innerResult // Retry
              } else {
                doAfterSuccessFullUpload(nextAction, uploadKind, uploadProgress)
                Result.success()
              }
            }
            else -> {
              // A non-retryable start failure leaves no session to upload into.
              uploadStatusRepository.updateUploadFileProgress(uploadProgress.setFailed())
              // Only the user-intervention codes put userActionRequired into the output data. A
              // missing X-SessionID header gives a failure with no reason and takes the plain skip
              // path.
              val reason = innerResult.outputData.getString("userActionRequired")
              if (reason != null)
                // No session exists yet, so the abort inside handleUserActionRequired is called
                // with an empty session id.
                return handleUserActionRequired("", uploadKind, uploadProgress, reason)
              doAfterSuccessFullUpload(nextAction, uploadKind, uploadProgress)
              return Result.success()
            }
          }
        }
        is MarkStartSessionResult.Session -> {
          sessionId = result.sessionId
        }
      }
    }

    val result = uploadAllChunks(uploadProgress, deviceToken, baseUrl, sessionId ?: "", uploadKind)

    // A retry at the attempt limit is not a Failure, so it falls through to finishChunkedUpload
    // and success.
    if (result.result is Result.Retry && notMaxRetryCountReached()) {
      return result.result
    }
    if (result.result is Result.Failure) {
      // The stored row is re-read because uploadAllChunks has persisted newer chunk states than
      // the local copy holds.
      val failedProgress = (uploadStatusRepository.getById(uploadProgress.id) ?: uploadProgress).setFailed()
      uploadStatusRepository.updateUploadFileProgress(failedProgress)
      // The true flag means handleUserActionRequired has already aborted, notified and saved the
      // reason, so only the failure result is left to return.
      if (result.userActionRequired)
        return Result.failure()
    }

    // The finish call runs even after a recorded failure. Thrown errors are only logged, and the
    // HTTP status is not checked, so neither changes the success result.
    val response = kotlin.runCatching { stackApi.finishChunkedUpload(sessionId ?: "") }

    response.exceptionOrNull()?.let {
      Timber.i(it, "Unable to execute the finishChunkedUpload call.")
    }

    Timber.d("Response = $response")

    // All done, notify listener
    doAfterSuccessFullUpload(nextAction, uploadKind, uploadProgress)

    Timber.d("Upload done")
    return Result.success()
  }

  /**
   * Runs after both completed uploads and skipped or failed files. Its job is to advance the
   * per-kind cursor and schedule the next worker.
   */
  private fun doAfterSuccessFullUpload(
    nextAction: NextAction,
    uploadKind: UploadKind,
    uploadProgress: UploadFileProgress
  ) {
    when (uploadKind) {
      UploadKind.MANUAL -> {
        // Removes the finished entry from the manual queue and posts an event on the default
        // EventBus so listeners can refresh their node lists.
        uploadStatusRepository.deleteManualUploadQueueById(uploadProgress.id)
        EventBus.getDefault().post(RefreshNodesEvent())
      }
      UploadKind.INSTANT_BACKUP -> {
        backupPreferences.incrementBackupOffset()
      }
      UploadKind.INSTANT_UPLOAD -> {
        uploadPreferences.lastUploadedTimestamp = uploadProgress.getFileCreationTimestamp()
        // ContentUris.parseId reads the last path segment of the content URI as the media id. That
        // id and the creation time together mark where the next instant upload continues.
        uploadPreferences.lastUploadedId = ContentUris.parseId(Uri.parse(uploadProgress.uri))
      }
      else -> {
      }
    }
    nextWorkScheduler.scheduleNextWorker(nextAction, uploadKind)
  }

  /**
   * The checks run in order. Missing uploadId, blank parentId or a missing progress row mean there
   * is nothing to upload and return success, while a missing device token or web address returns
   * failure. Only when all checks pass is the result null, paired with the gathered data.
   */
  private fun preConditions(workerParams: WorkerParameters): Pair<Result?, UploadWorkData?> {
    val uploadId = workerParams.inputData.getString("uploadId")
    val parentId = workerParams.inputData.getString("uploadParentId")
    val deviceToken = loginPreferences.retrieveDeviceToken()
    val baseUrl = loginPreferences.retrieveStackWebadres(context)
    if (uploadId == null) {
      Timber.w("No upload present")
      return Result.success() to null
    }
    if (parentId.isNullOrBlank()) {
      Timber.w("parentId of $parentId not found")
      return Result.success() to null
    }
    if (!deviceToken.isPresent) {
      Timber.w("deviceToken is not present")
      return Result.failure() to null
    }
    if (!baseUrl.isPresent) {
      Timber.w("baseUrl is not present")
      return Result.failure() to null
    }
    val uploadProgress = uploadStatusRepository.getById(uploadId)
    if (uploadProgress == null) {
      Timber.w("Uploadprogress $uploadProgress with uploadId $uploadId not found")
      return Result.success() to null
    }
    return null to UploadWorkData(uploadId, parentId, uploadProgress, deviceToken.get(), baseUrl.get())
  }

  /**
   * runAttemptCount is WorkManager's count of earlier runs of this work, starting at 0.
   */
  private fun notMaxRetryCountReached(): Boolean {
    return runAttemptCount < MAX_ATTEMPTS
  }

  private fun maxRetryCountReached(): Boolean {
    return runAttemptCount >= MAX_ATTEMPTS
  }

  /**
   * 1. Mark the start of a chunked upload
   * 2. Add the sessionId to the uploadProgress and store it
   */
  private suspend fun markStartChunkedUploadAndPersistSessionId(
    uploadProgress: UploadFileProgress,
    parentId: String?
  ): MarkStartSessionResult {
    // Outcomes in order: a non-400 error code is stored, 409 gives AlreadyExists,
    // user-intervention codes give a failure that carries the response message, and retryable
    // codes give retry. Any other error falls through to the header check below.
    Timber.d("markStartChunkedUploadAndPersistSessionId")
    // The chunk size sent to the server. It must match the multiplier used for X-StartOffset in
    // uploadAllChunks.
    val markStartSessionResult = stackApi.markStartChunkedUpload(
      uploadProgress.totalSize.toString(),
      FileSplitter.CHUNK_SIZE.toString(),
      parentId,
      HeaderUtil.base64SafeFileName(uploadProgress.name),
      "false",
    )

    if (!markStartSessionResult.isSuccessful()) {
      val errorCode = markStartSessionResult.code()
      if (errorCode != 400)
        backupPreferences.latestErrorCode = errorCode.toString()

      if (fileAlreadyExists(markStartSessionResult))
        return MarkStartSessionResult.AlreadyExists

      // 401, 403, 451 and 507 need the user at the start too, as they do for a chunk.
      if (ERROR_CODES_WHICH_REQUIRE_USER_INTERVENTION.contains(errorCode))
        return MarkStartSessionResult.Error(Result.failure(workDataOf("userActionRequired" to markStartSessionResult.message())))

      if (markStartSessionResult.code().isRetryable())
        return MarkStartSessionResult.Error(Result.retry())
    }

    // The server returns the new session id in this response header. Without it no chunk can be
    // appended.
    val sessionId = markStartSessionResult.headers()["X-SessionID"]
    if (sessionId == null)
      return MarkStartSessionResult.Error(Result.failure())

    // Update sessionId
    val updatedProgress = uploadProgress.copy(sessionId = sessionId)
    // Only the session id changes on the copy. Persisting it lets a later run resume the same
    // session.
    uploadStatusRepository.updateUploadFileProgress(updatedProgress)

    return MarkStartSessionResult.Session(sessionId)
  }

  /**
   * Upload single chunks until:
   *  1. there are no more chunks to be uploaded
   *  2. a upload cannot be continued
   */
  private suspend fun uploadAllChunks(
    uploadProgress: UploadFileProgress,
    deviceToken: String,
    baseUrl: String,
    sessionId: String,
    uploadKind: UploadKind
  ): UploadAllChunksResult {
    // Loops while the progress has a next chunk. Each chunk is read, sent and persisted as
    // FINISHED before the next is picked, so the stored row always shows how far the upload got.
    Timber.d("uploadAllChunks")
    var progress = uploadProgress
    var nextChunkToUpload = progress.nextChunkToUpload
      ?: return UploadAllChunksResult(Result.success(), false)

    while (true) {
      val dataBlob =
        fileSplitter.readNextPartAndPersistToStorage(Uri.parse(uploadProgress.uri), context, nextChunkToUpload.chunk)
      // A null blob means the source can no longer be read. This failure carries no user-action
      // flag, so doWork marks the file failed and continues the chain.
      if (dataBlob == null) {
        Timber.e("File for chunk ${nextChunkToUpload.chunk} not found. The file may be deleted.")
        return UploadAllChunksResult(
          Result.failure(
            workDataOf("errorMessage" to "File for chunk ${nextChunkToUpload.chunk} not found")
          ),
          false
        )
      }

      // The offset is part times CHUNK_SIZE. For example, part 3 starts at byte 3 × CHUNK_SIZE,
      // which matches the chunk size announced at session start.
      when (
        val result = uploadSingleChunk(
          dataBlob,
          nextChunkToUpload,
          deviceToken,
          sessionId,
          nextChunkToUpload.chunk.part * FileSplitter.CHUNK_SIZE,
          baseUrl,
          progress
        )
      ) {
        is SingleChunkHttpUploadResult.Failure -> {
          // A retryable error within the attempt limit keeps the session open for the next run.
          // Otherwise the session is aborted, with abort errors only logged.
          if (result.retry && notMaxRetryCountReached()) // Failure
            return UploadAllChunksResult(Result.retry(), false)

          val abortResponse = kotlin.runCatching { stackApi.abortChunkedUpload(sessionId) }
          if (abortResponse.isFailure) {
            Timber.d("Unable to abort upload for session: $sessionId")
          }

          val failed = progress.copy(status = UploadFileStatus.FAILED, details = result.message)
          uploadStatusRepository.updateUploadFileProgress(failed)
          // Success is returned on purpose, with the file already stored as FAILED, so doWork
          // still finishes the session and advances the queue.
          return UploadAllChunksResult(Result.success(), false)
        }
        is SingleChunkHttpUploadResult.UserActionRequired ->
          return UploadAllChunksResult(
            handleUserActionRequired(sessionId, uploadKind, progress, result.reason),
            true
          )
        // Go on with below code
        SingleChunkHttpUploadResult.Success ->
          Unit
      }

      // Next chunk
      val finished = nextChunkToUpload.copy(status = UploadFileStatus.FINISHED)

      // Assign and persist the updated progress
      progress = progress.update(finished)
      uploadStatusRepository.updateUploadFileProgress(progress)

      nextChunkToUpload = progress.nextChunkToUpload ?: return UploadAllChunksResult(Result.success(), false)
    }
  }

  /**
   * Aborts the session, with abort errors only logged. It then shows a failure notification chosen
   * by upload kind, stores the file as FAILED with the server's reason and returns failure without
   * scheduling a next worker.
   */
  private suspend fun handleUserActionRequired(
    sessionId: String,
    uploadKind: UploadKind,
    uploadFileProgress: UploadFileProgress,
    reason: String?
  ): Result {
    val response = kotlin.runCatching { stackApi.abortChunkedUpload(sessionId) }
    if (response.isFailure) {
      Timber.d("Unable to abort upload for session: $sessionId")
    }
    when (uploadKind) {
      UploadKind.MANUAL -> {
        notificationFactory.showUploadFailedNotification(context)
      }
      UploadKind.INSTANT_BACKUP -> {
        // Setting errorKind records that the backup needs the user before it can proceed.
        backupPreferences.errorKind = ErrorKind.REQUIRES_USER_INTERVENTION
        notificationFactory.showBackupFailedNotification(context)
      }
      UploadKind.INSTANT_UPLOAD -> {
        notificationFactory.showUploadFailedNotification(context)
      }
      else -> {
      }
    }
    val failed = uploadFileProgress.copy(status = UploadFileStatus.FAILED, details = reason)
    uploadStatusRepository.updateUploadFileProgress(failed)
    return Result.failure()
  }

  /**
   * Runs the request on the calling thread with OkHttp's blocking execute. Before the call, the
   * chunk is stored as IN_PROGRESS, which overwrites any FAILED state left by an earlier run.
   */
  private fun uploadSingleChunk(
    dataBlob: ByteArray,
    nextChunkToUpload: UploadChunkProgress,
    deviceToken: String,
    sessionId: String,
    startOffset: Long,
    baseUrl: String,
    uploadProgress: UploadFileProgress
  ): SingleChunkHttpUploadResult {
    val request = createUploadRequest(
      dataBlob,
      nextChunkToUpload,
      deviceToken,
      sessionId,
      startOffset,
      baseUrl
    )

    // Always set to in progress (also to overwrite failed)
    val inProgress = nextChunkToUpload.copy(status = UploadFileStatus.IN_PROGRESS)
    uploadStatusRepository.updateUploadFileProgress(uploadProgress.update(inProgress))

    return try {
      uploadClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
          val failed =
            nextChunkToUpload.copy(status = UploadFileStatus.FAILED)

          // Indicate there has been an error
          uploadStatusRepository.updateUploadFileProgress(uploadProgress.update(failed))

          // Unlike session start, every failing code is stored here, including 400.
          backupPreferences.latestErrorCode = response.code.toString()

          if (ERROR_CODES_WHICH_REQUIRE_USER_INTERVENTION.contains(response.code)) {
            return SingleChunkHttpUploadResult.UserActionRequired(response.message)
          }
          if (response.code.isRetryable())
            // A retryable code carries an empty message. That message is used only if the limit is
            // reached and the file is marked FAILED.
            return SingleChunkHttpUploadResult.Failure(true, "", response.code)

          return SingleChunkHttpUploadResult.Failure(false, response.message, response.code)
        }
      }
      SingleChunkHttpUploadResult.Success
    } catch (cancellationException: CancellationException) {
      // Cancellation is rethrown so that stopping the work is not recorded as an upload failure.
      throw cancellationException
    } catch (e: Exception) {
      // Only socket timeouts and unknown-host errors are treated as retryable. Any other
      // exception, including other I/O errors, fails the file on the spot.
      SingleChunkHttpUploadResult.Failure(
        e is SocketTimeoutException || e is UnknownHostException,
        "",
        null,
        e
      )
    }
  }

  private fun fileAlreadyExists(response: Response<Unit>): Boolean {
    // 409 Conflict at session start means the server already has this file.
    return response.code() == 409
  }

  @Suppress("DEPRECATION")
  override suspend fun getForegroundInfo(): ForegroundInfo {
    // Returns null if the row is missing, and in that case the progress bar is shown as
    // indeterminate.
    val uploadFileProgress = uploadStatusRepository.getById(uploadId)

    // Build a progress notification based on the uploaded chunks
    val notificationId = Random.nextInt()
    // Progress is completedChunks out of totalChunks. A new random notification id is drawn on
    // every call.
    val notification = NotificationCompat.Builder(context, "backup")
      .setSmallIcon(R.drawable.notification_icon)
      .setContentText("Uploading...")
      .setContentTitle("Upload in progress")
      .setProgress(
        uploadFileProgress?.uploadProgressStatus?.totalChunks ?: 0,
        uploadFileProgress?.uploadProgressStatus?.completedChunks ?: 0,
        uploadFileProgress == null
      )
      .build()

    return ForegroundInfo(notificationId, notification)
  }

  // region Companion object

  companion object {

    // Errors which can be returned while uploading
    const val UNAUTHORIZED = 401
    const val UNSUFFICIENT_PERMISSIONS = 403
    const val READ_ONLY_MODE = 451
    const val UNSUFFICIENT_STORAGE = 507

    /**
     * Upload errors that retrying cannot fix, so the user is notified instead. Both session start
     * and chunk upload check this list.
     */
    private val ERROR_CODES_WHICH_REQUIRE_USER_INTERVENTION =
      listOf(UNAUTHORIZED, UNSUFFICIENT_PERMISSIONS, READ_ONLY_MODE, UNSUFFICIENT_STORAGE)

    // Max number of attempts before failing
    const val MAX_ATTEMPTS = 4

    const val ERROR_NOTIFICATION_ID = 1000

    /**
     * Create the actual POST request for upload a file part
     */
    fun createUploadRequest(
      bytes: ByteArray,
      nextChunkToUpload: UploadChunkProgress,
      deviceToken: String,
      sessionId: String,
      startOffset: Long,
      baseUrl: String?
    ): Request {
      // Only the first numBytes of the array are sent, so a blob longer than the chunk still posts
      // just that chunk. toRequestBody throws if numBytes exceeds the array length.
      val requestBody = bytes.toRequestBody(
        "application/octet-stream".toMediaTypeOrNull(),
        0,
        nextChunkToUpload.chunk.numBytes.toInt()
      )

      // Session id and start offset headers tell the server where to place these bytes in the file
      // being assembled.
      val request: Request = Request.Builder()
        .addHeader("X-AppToken", deviceToken)
        .addHeader("X-SessionID", sessionId)
        .addHeader("X-StartOffset", startOffset.toString())
        .url("$baseUrl/api/v2/upload/session/append")
        .post(requestBody)
        .build()
      return request
    }
  }
  // endregion
}
