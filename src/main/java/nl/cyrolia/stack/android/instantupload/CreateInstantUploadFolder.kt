/*
 * Resolves the remote folder ID that instant uploads of one media type go into, caching it in
 * worker preferences. A cached ID is returned directly. Otherwise the configured upload path is
 * split on slashes and created level by level under a parent found through the files-node ID
 * supplier, and the resulting ID is stored.
 */
package nl.cyrolia.stack.android.instantupload

import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.common.guava.Optional
import nl.cyrolia.stack.android.trash.createMultiLevelDir
import nl.cyrolia.stack.android.trash.getParentId
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

class CreateInstantUploadFolder constructor(
    private val stackCoroutinesApi: StackCoroutinesApi,
    private val instantUploadWorkerPreferences: InstantUploadWorkerPreferences,
) {
    suspend fun retrieveOrCreateInstantUploadFolder(
        mediaType: MediaType,
        getFileNodesId: () -> Optional<String> = {
            LoginPreferences.getFilesNodeIdAsString()
        },
    ): String {
        val instantUploadParentId = instantUploadWorkerPreferences.getInstantUploadParentId(
            mediaType
        )
        // A stored ID skips every server call and is not checked against the server here.
        if (instantUploadParentId != null) {
            return instantUploadParentId
        }

        val path = instantUploadWorkerPreferences.getInstantUploadPath(
            mediaType,
            true
        )
        val backupFolderId = createBackupFolderParentIdIfNotExists(
            instantUploadPath = path,
            getFileNodesId = getFileNodesId
        )

        // Storing the ID makes later calls for this media type take the early return above.
        instantUploadWorkerPreferences.setInstantUploadParentId(backupFolderId, mediaType)

        return backupFolderId
    }

    suspend fun createBackupFolderParentIdIfNotExists(
        instantUploadPath: String,
        getFileNodesId: () -> Optional<String> = {
            LoginPreferences.getFilesNodeIdAsString()
        }
    ): String {
        return createInstantUploadFolderIfNotExists(instantUploadPath, getFileNodesId)
    }

    private suspend fun createInstantUploadFolderIfNotExists(
        instantUploadPath: String,
        getFileNodesId: () -> Optional<String>
    ): String {
        var parentId = getParentId(stackCoroutinesApi, getFileNodesId)
        // "Photos/Camera" gives the segments "Photos" and "Camera", while an empty path gives one
        // empty segment.
        val path = instantUploadPath.split("/")
        parentId = createMultiLevelDir(stackCoroutinesApi, parentId, path)
        return parentId
    }
}
