/*
 * Exposes the user's remote nodes to the system document picker as one root whose folders are
 * listed from the backend on demand. queryRoots advertises the root only when a device token is
 * stored, and queryDocument describes only that root folder. queryChildDocuments answers from the
 * cache when it can; otherwise it returns a loading cursor and starts a network request whose
 * callback fills the cache, or marks the URI as failed, and then notifies the client so it queries
 * again. openDocument finds a document only after its parent listing has been cached, and streams
 * the local copy of the file through a pipe.
 */
package nl.cyrolia.stack.android.saf

import android.database.MatrixCursor
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import java.io.File
import java.util.Collections

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.UrlUtils
import nl.cyrolia.stack.android.backend.nodes.GetNodesRequest
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.Nodes
import nl.cyrolia.stack.android.nodes.Type
import nl.cyrolia.stack.android.offline.NodeLocation
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

import timber.log.Timber

class StackDocumentsProvider : DocumentsProvider() {

    override fun onCreate(): Boolean {
        Timber.i("onCreate")
        return true
    }

    override fun queryRoots(projection: Array<String>?): Cursor {
        Timber.i("queryRoots")
        // Without a device token an empty cursor is returned, so no root appears in the picker and
        // none of the other queries are reached from it.
        if (!LoginPreferences.getDeviceToken().isPresent) {
            Timber.e("Not logged-in into Stack, returning empty cursor.")
            return MatrixCursor(projection ?: DEFAULT_ROOT_PROJECTION)
        }
        val cursor = MatrixCursor(projection ?: DEFAULT_ROOT_PROJECTION)

        val row = cursor.newRow()
        row.add(Root.COLUMN_ROOT_ID, ROOT_ID)
        // Stores the drawable resource ID, not the image itself.
        row.add(Root.COLUMN_ICON, R.drawable.icon)
        // The title of this document provider
        val name = context?.getString(R.string.app_name) ?: "Stack"
        row.add(Root.COLUMN_TITLE, name)
        // No root flags are set.
        row.add(Root.COLUMN_FLAGS, 0)
        // The document ID for a root is by definition the directory from which that is found.
        row.add(Root.COLUMN_DOCUMENT_ID, ROOT_FOLDER_ID)
        return cursor
    }

    override fun queryDocument(documentId: String, projection: Array<String>?): Cursor {
        Timber.i("queryDocument(documentId, projection)($documentId,$projection)")
        val cursor = MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION)
        // Only the root folder is described here; any other ID gets an empty cursor with the
        // requested columns.
        if (documentId == ROOT_FOLDER_ID) {
            cursor.newRow().apply {
                add(Document.COLUMN_DOCUMENT_ID, ROOT_FOLDER_ID)
                add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR)
                val name = context?.getString(R.string.app_name) ?: "DocumentsProviderExample"
                add(Document.COLUMN_DISPLAY_NAME, name)
                add(Document.COLUMN_LAST_MODIFIED, null)
                // Flags of 0 mean the root folder allows no operations such as creating, renaming
                // or deleting children.
                add(Document.COLUMN_FLAGS, 0)
                add(Document.COLUMN_SIZE, null)
            }
        }
        return cursor
    }

    /**
     * EXTRA_LOADING tells the client that more rows will follow. It is combined with a
     * notification URI, so the later notifyChange makes the client query again.
     */
    private fun createLoadingCursor(projection: Array<String>?): MatrixCursor {
        return object : MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION) {
            override fun getExtras(): Bundle {
                return Bundle().apply {
                    putBoolean(DocumentsContract.EXTRA_LOADING, true)
                }
            }
        }
    }

    override fun queryChildDocuments(
        parentDocumentId: String,
        projection: Array<String>?, sortOrder: String?
    ): Cursor {
        Timber.i("queryChildDocuments(parentDocumentId, projection, sortOrder)($parentDocumentId, $projection, $sortOrder)")
        // This child-documents URI is the shared key for the cache, for failedUris and for change
        // notifications, so all of them must be built the same way.
        val uri = DocumentsContract.buildChildDocumentsUri("nl.cyrolia.stack.documents", parentDocumentId)
        // A listing that failed is answered once with its error; the next query fetches it again.
        if (failedUris.remove(uri)) {
            return object : MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION) {
                override fun getExtras(): Bundle = Bundle().apply {
                    putString(DocumentsContract.EXTRA_ERROR, context?.getString(R.string.errorRetrievingNodes))
                }
            }
        }
        // Example: the first query for a folder misses the cache, returns a loading cursor and
        // starts loadFromNetwork. After the callback calls cache.add and notifyChange, the
        // client's second query takes the branch that returns the cached rows.
        val cachedDocuments = cache.get(uri)
        return if (cachedDocuments == null) {
            Timber.i("Documents not in cache, fetching from network.")
            val c = createLoadingCursor(projection)
            // The notification URI must be set before the load starts, so that a change notified
            // by a fast callback still reaches this cursor.
            c.setNotificationUri(context?.contentResolver, uri)
            loadFromNetwork(parentDocumentId, uri)
            c
        } else {
            Timber.i("Documents in cache, returning.")
            MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION).apply {
                cachedDocuments.forEach { it.addToRow(newRow()) }
            }
        }
    }

    private fun loadFromNetwork(parentDocumentId: String, notifyUri: Uri) {
        // Shared success handler for both branches below. Directories get MIME_TYPE_DIR and files
        // keep their own MIME type. Flags are 0, and the node path is passed as the first field,
        // which openDocument later copies back into the node's path.
        val addDocumentsAndNotify = { nodes: Nodes ->
            val documents = nodes.nodes.map {
                DocumentMetaData(
                    it.path,
                    if (it.isDir) Document.MIME_TYPE_DIR else it.mime,
                    it.name,
                    it.modified,
                    0,
                    it.size,
                    it.id
                )
            }

            cache.add(notifyUri, documents)
            context?.contentResolver?.notifyChange(notifyUri, null, false)
        }

        val stackApi = StackApiFactory.getInstance().stackApi
        val getNodesRequest = GetNodesRequest(stackApi, context, Type.NODES)

        // Empty strings, false and 0 are passed as default values.
        when (parentDocumentId) {
            // The root folder is requested with an empty node ID.
            ROOT_FOLDER_ID -> {
                getNodesRequest.getNodes("", "", false, 0, "")
                    .subscribe(
                        { addDocumentsAndNotify(it) },
                        {
                            // On failure the URI is recorded before the notification, so the
                            // re-query sees it and returns the error cursor.
                            Timber.e(it, "Error retrieving contents of top-level folder")
                            failedUris.add(notifyUri)
                            context?.contentResolver?.notifyChange(notifyUri, null, false)
                        }
                    )
            }
            else -> {
                // A parent that is missing from the cache falls back to an empty node ID, which is
                // the same value the root request sends.
                val nodeId = cache.findDocument(parentDocumentId)?.nodeId ?: ""
                getNodesRequest.getNodes(nodeId, "", false, 0, "")
                    .subscribe(
                        { addDocumentsAndNotify(it) },
                        {
                            Timber.e(it, "Error retrieving contents of top-level folder")
                            failedUris.add(notifyUri)
                            context?.contentResolver?.notifyChange(notifyUri, null, false)
                        }
                    )
            }
        }
    }

    override fun openDocument(
        documentId: String, mode: String, signal: CancellationSignal?
    ): ParcelFileDescriptor {
        Timber.i("openDocument")
        // Documents can be opened only after a listing of their parent has cached their metadata;
        // otherwise an IllegalArgumentException is thrown.
        val document = cache.findDocument(documentId) ?: run {
            Timber.e("Document with id $documentId not found in cache")
            throw IllegalArgumentException("Document with id $documentId not found in cache")
        }
        // context!! throws if the provider has no context.
        val downloadUrl = Uri.parse(UrlUtils.getDownloadUrl(context!!, document.nodeId))
        // The node is rebuilt from cached metadata because NodeLocation works with Node objects.
        val node = Node().apply {
            id = document.nodeId
            path = document.documentId
            name = document.displayName
            mime = document.mimeType
        }

        // With a reliable pipe, a closeWithError on the write end is reported to the reader
        // instead of looking like a normal end of file.
        val pipe = ParcelFileDescriptor.createReliablePipe()
        val writeEnd = ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])

        // Blocks until the observable emits its single item
        NodeLocation.nodeUriObservable(context, node, downloadUrl, 0L).toBlocking().single()

        // We don't handle the modes that involve writing
        NodeLocation.nodeUriObservable(context, node, downloadUrl, 0L)
            .subscribe(
                {
                    // A null path makes the reader receive an error.
                    val path = it.uri.path
                    if (path == null) {
                        pipe[1].closeWithError("No local file for $documentId")
                    } else {
                        // Otherwise the whole file is read into memory and written in one go. The
                        // use block closes the write end, which signals end of data to the reader.
                        val bytes = File(path).readBytes()
                        writeEnd.use { out -> out.write(bytes) }
                    }
                },
                { pipe[1].closeWithError(it.message) }
            )
        // The read end is returned to the client while the subscription writes into the other end.
        return pipe[0]
    }

    /**
     * Caches document metadata per child-documents URI. openDocument and loadFromNetwork also look
     * up single documents in it by document ID.
     */
    private val cache = DocumentCache()

    /**
     * Holds URIs whose last load failed. queryChildDocuments removes each one as it answers with
     * the error, so every failure is reported only once.
     */
    private val failedUris = Collections.synchronizedSet(HashSet<Uri>())

    companion object {
        private const val ROOT_ID = "ROOT_1"
        // The document ID of the single root's folder, checked by queryDocument and
        // loadFromNetwork.
        private const val ROOT_FOLDER_ID = "ROOT_FOLDER_1"
        // Used whenever a caller passes a null projection.
        private val DEFAULT_ROOT_PROJECTION = arrayOf(
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON,
            Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID
        )
        private val DEFAULT_DOCUMENT_PROJECTION = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE
        )
    }
}
