/*
 * Finds or creates the remote folder that backups go into, and keeps its ID in BackupPreferences.
 * retrieveOrCreateBackupFolderParentId returns the stored ID when there is one. Otherwise it
 * resolves a parent with getParentId and builds the path InstantBackup then the device model with
 * createMultiLevelDir. It stores the resulting ID and reads it back from the preferences. The two
 * lambda parameters supply the model name and the files node lookup, and default to Build.MODEL
 * and LoginPreferences.
 */
package nl.cyrolia.stack.android.backup

import android.os.Build
import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.common.guava.Optional
import nl.cyrolia.stack.android.trash.createMultiLevelDir
import nl.cyrolia.stack.android.trash.getParentId
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

class CreateBackupFolder(
    private val stackCoroutinesApi: StackCoroutinesApi,
    private val backupPreferences: BackupPreferences
) {

    suspend fun retrieveOrCreateBackupFolderParentId(
        getBuildModel: () -> String = { Build.MODEL },
        getFileNodesId: () -> Optional<String> = { LoginPreferences.getFilesNodeIdAsString() }
    ): String? {
        val folderId = backupPreferences.backupParentId

        // A stored ID ends the call here, so no remote call is made on later runs.
        if (folderId != null) {
            return folderId
        }

        createBackupFolderParentIdIfNotExists(getBuildModel, getFileNodesId)

        // The result comes from the preferences again rather than from the create call, so callers
        // see whatever was just stored.
        return backupPreferences.backupParentId
    }

    suspend fun createBackupFolderParentIdIfNotExists(
        getBuildModel: () -> String = { Build.MODEL },
        getFileNodesId: () -> Optional<String> = { LoginPreferences.getFilesNodeIdAsString() }
    ) {
        val backupParentId = createBackupFolderForDeviceIfNotExist(
            getBuildModel,
            getFileNodesId
        )

        // Writes the ID unconditionally, replacing any earlier value.
        backupPreferences.setBackupParentId(backupParentId)
    }

    private suspend fun createBackupFolderForDeviceIfNotExist(
        getBuildModel: () -> String,
        getFileNodesId: () -> Optional<String>
    ): String {
        val parentId = getParentId(stackCoroutinesApi, getFileNodesId)
        // Order sets the nesting: the InstantBackup folder sits under the parent, and the
        // model-named folder sits inside it.
        val nodesList = listOf(
            INSTANT_BACKUP_FOLDER_NAME,
            getBuildModel()
        )

        return createMultiLevelDir(stackCoroutinesApi, parentId, nodesList)
    }

    companion object {
        const val INSTANT_BACKUP_FOLDER_NAME = "InstantBackup"
    }
}
