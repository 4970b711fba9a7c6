/*
 * Creates a chain of nested directories on the backend and finds the id of the root "files" node.
 * createMultiLevelDir makes one directory per path segment, and the X-Id header of each response
 * becomes the parent for the next segment. getParentId returns the id cached in login preferences,
 * or fetches it and stores it there.
 */
package nl.cyrolia.stack.android.trash

import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.backend.directories.CreateDirectoryBody
import nl.cyrolia.stack.android.common.guava.Optional
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import timber.log.Timber

suspend fun createMultiLevelDir(
        stackApi: StackCoroutinesApi,
        parentId: String,
        paths: List<String>
): String {
    var parentIdVar = parentId

    paths.forEach {
        // Slashes are stripped so each segment names exactly one directory level.
        val safePath = it.replace("/".toRegex(), "")
        val response =
                stackApi.createDirectoryWithResponse(CreateDirectoryBody(parentIdVar, safePath))

        // A 409 conflict is accepted like success, and the next parent id is still read from the
        // X-Id header of that response.
        if (response.code() in 200..299 || response.code() == 409) {
            parentIdVar = response.headers().get("X-Id")!!
        } else {
            Timber.tag("UploadLogTag").e("Error creating folder: " + response.message())
            throw RuntimeException("Error creating folder")
        }
    }

    // With an empty paths list this is the parentId passed in, unchanged.
    return parentIdVar
}

suspend fun getParentId(
        stackApi: StackCoroutinesApi,
        getFileNodesId: () -> Optional<String> = { LoginPreferences.getFilesNodeIdAsString() }
): String {
    if (getFileNodesId().isPresent) {
        return getFileNodesId().get()
    } else {
        // Only reached when no id is cached.
        val response = stackApi.nodeId("files")
        if (response.code() in 200..299) {
            val nodeId = response.headers().get("X-Id")!!
            // Storing the id means later calls return from the cached branch without a request.
            LoginPreferences.setFilesNodeIdAsString(nodeId)
            return nodeId
        }
    }

    // Reached when the node lookup returns a code outside 200..299.
    throw RuntimeException("Unable to obtain parentId")
}
