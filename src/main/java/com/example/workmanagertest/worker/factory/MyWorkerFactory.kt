/*
 * Builds the upload and content-retrieval workers that WorkManager asks for by class name, and
 * wires each one to the preferences, repositories, API client and schedulers it needs. On every
 * createWorker call a fresh set of these dependencies is constructed before the class name is
 * inspected. Objects are therefore shared only among the helpers and the worker made in that same
 * call. The name is then matched against four worker classes, and any other name yields null,
 * which under the WorkerFactory contract lets WorkManager fall back to its default way of creating
 * the worker.
 */
package com.example.workmanagertest.worker.factory

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.example.workmanagertest.upload.splitter.FileSplitter
import com.example.workmanagertest.worker.upload.RealUploadWorker
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backup.CreateBackupFolder
import nl.cyrolia.stack.android.backup.NotificationFactory
import nl.cyrolia.stack.android.backup.content.BackupAndInstantUploadMediaRepository
import nl.cyrolia.stack.android.backup.content.ContentResolverDataSource
import nl.cyrolia.stack.android.instantupload.CreateInstantUploadFolder
import nl.cyrolia.stack.android.util.database.UploadStatusRepository
import nl.cyrolia.stack.android.util.datetime.RealtimeProvider
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.workmanager.WorkScheduler
import nl.cyrolia.stack.android.workmanager.workers.content.RetrieveContentForBackupWorker
import nl.cyrolia.stack.android.workmanager.workers.content.RetrieveContentForIntantUploadWorker
import nl.cyrolia.stack.android.workmanager.workers.content.RetrieveContentForManualUploadWorker
import nl.cyrolia.stack.android.workmanager.workers.upload.NextWorkScheduler

/**
 * A custom worker factory can be used to provide custom instances of the workers.
 */
class MyWorkerFactory : WorkerFactory() {
    /**
     * WorkManager passes the fully qualified class name stored with the enqueued work, so renaming
     * or moving a worker class makes earlier enqueued work arrive with a name this method no
     * longer matches.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // These objects are built even when the name turns out to be unknown and null is returned.
        // The same timeProvider, splitter and preference instances go to every consumer below, so
        // the folder creators and nextWorkScheduler see the same preference objects as the worker.
        val timeProvider: TimeProvider = RealtimeProvider()
        val splitter = FileSplitter.create()
        val uploadStatusRepository = UploadStatusRepository(appContext)
        val backupPreferences = BackupPreferences(appContext)
        val instantUploadPreferences = InstantUploadWorkerPreferences(timeProvider, appContext)
        val stackCoroutinesApi = StackApiFactory.getInstance().stackCoroutinesApi
        val createBackupFolder = CreateBackupFolder(stackCoroutinesApi, backupPreferences)
        val createInstantUploadFolder = CreateInstantUploadFolder(
            stackCoroutinesApi, instantUploadPreferences
        )
        val workScheduler = WorkScheduler()
        val workManager = WorkManager.getInstance(appContext)
        // Holds workScheduler, the WorkManager instance for this context and both preference
        // objects; only RealUploadWorker receives it.
        val nextWorkScheduler = NextWorkScheduler(
            workScheduler = workScheduler,
            workManager = workManager,
            instantUploadWorkerPreferences = instantUploadPreferences,
            backupPreferences = backupPreferences
        )

        val backupUploadFactory = when (workerClassName) {
            // Each content-retrieval branch constructs its own media repository over a newly
            // created content resolver data source rather than sharing one.
            RetrieveContentForBackupWorker::class.java.name ->
                RetrieveContentForBackupWorker(
                    context = appContext,
                    workerParams = workerParameters,
                    backupAndInstantUploadMediaRepository = BackupAndInstantUploadMediaRepository(ContentResolverDataSource.create()),
                    uploadStatusRepository = uploadStatusRepository,
                    backupPreferences = backupPreferences,
                    timeProvider = timeProvider,
                    fileSplitter = splitter,
                    createBackupFolder = createBackupFolder
                )

            // Unlike the other branches, this worker also gets the upload HTTP client, login
            // preferences, a notification factory and its own new WorkScheduler, which is separate
            // from the one inside nextWorkScheduler.
            RealUploadWorker::class.java.name ->
                RealUploadWorker(
                    context = appContext,
                    workerParams = workerParameters,
                    fileSplitter = splitter,
                    stackApi = stackCoroutinesApi,
                    uploadStatusRepository = uploadStatusRepository,
                    backupPreferences = backupPreferences,
                    uploadPreferences = instantUploadPreferences,
                    uploadClient = StackApiFactory.getUploadHttpClient(),
                    workScheduler = WorkScheduler(),
                    loginPreferences = LoginPreferences(),
                    notificationFactory = NotificationFactory(),
                    timeProvider = timeProvider,
                    nextWorkScheduler = nextWorkScheduler
                )

            RetrieveContentForIntantUploadWorker::class.java.name ->
                RetrieveContentForIntantUploadWorker(
                    context = appContext,
                    workerParams = workerParameters,
                    backupAndInstantUploadMediaRepository = BackupAndInstantUploadMediaRepository(ContentResolverDataSource.create()),
                    uploadStatusRepository = uploadStatusRepository,
                    instantUploadWorkerPreferences = instantUploadPreferences,
                    timeProvider = timeProvider,
                    fileSplitter = splitter,
                    createInstantUploadFolder = createInstantUploadFolder
                )

            // The manual upload worker receives neither preference object nor a folder creator,
            // only the status repository, time provider and splitter.
            RetrieveContentForManualUploadWorker::class.java.name ->
                RetrieveContentForManualUploadWorker(
                    context = appContext,
                    workerParams = workerParameters,
                    uploadStatusRepository = uploadStatusRepository,
                    timeProvider = timeProvider,
                    fileSplitter = splitter
                )

            else -> null
        }
        return backupUploadFactory
    }
}
