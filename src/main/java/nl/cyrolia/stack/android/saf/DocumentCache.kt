package nl.cyrolia.stack.android.saf

import android.net.Uri

/**
 * The documents listed per child-documents URI, kept in memory for the provider's lifetime.
 */
class DocumentCache {

    private val documentsByUri = HashMap<Uri, List<DocumentMetaData>>()

    @Synchronized
    fun get(uri: Uri): List<DocumentMetaData>? = documentsByUri[uri]

    /**
     * Replaces what was cached for this URI.
     */
    @Synchronized
    fun add(uri: Uri, documents: List<DocumentMetaData>) {
        documentsByUri[uri] = documents
    }

    /**
     * Any cached document with this id, or null when no listing held it.
     */
    @Synchronized
    fun findDocument(documentId: String): DocumentMetaData? =
        documentsByUri.values.asSequence().flatten().firstOrNull { it.documentId == documentId }
}
