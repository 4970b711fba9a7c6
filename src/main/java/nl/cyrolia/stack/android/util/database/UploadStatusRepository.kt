/*
 * Stores upload progress records and a queue of manual uploads in a local SQLite database. Each
 * public method calls open() first, loads its SQL text from a string resource, and runs it through
 * queryTemplate. Parameters are bound by position in a ParamBinder, and result rows are turned
 * into objects by a RowMapper. Progress records are saved as a full GSON JSON document plus a few
 * separate columns, and are read back from that document alone. Manual upload items are stored
 * column by column and rebuilt from those columns.
 */
package nl.cyrolia.stack.android.util.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.GsonFactory
import nl.cyrolia.stack.android.backup.common.domain.ManualUploadItem
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadKind

class UploadStatusRepository(context: Context) : AbstractSqliteAdapter(context) {

    companion object {
        /**
         * One shared GSON instance both writes the DOCUMENT JSON and parses it back, so both
         * directions use the same settings.
         */
        private val GSON = GsonFactory.getInstance().gson
    }

    fun insertUploadFileProgress(uploadFileProgress: UploadFileProgress) {
        val database: SQLiteDatabase = open()
        // setTransactionSuccessful is reached only if the insert returns normally. If it throws,
        // endTransaction in the finally block rolls the insert back.
        database.beginTransaction()
        try {
            val query = context.getString(R.string.addUploadStatus)
            queryTemplate.insert(query, object : ParamBinder<Void> {
                override fun bindParams(statement: SQLiteStatement) {
                    statement.bindString(1, uploadFileProgress.id.toString())
                    statement.bindString(2, uploadFileProgress.name)
                    statement.bindString(3, uploadFileProgress.status.code)
                    statement.bindLong(4, uploadFileProgress.created)
                    statement.bindString(5, uploadFileProgress.getUploadKind().code)
                    // The whole object goes into the sixth column as JSON. Readers rebuild objects
                    // only from this JSON, so columns 1 to 5 just mirror fields for use in the
                    // SQL.
                    statement.bindString(6, GSON.toJson(uploadFileProgress))
                }
            })
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Only the DOCUMENT column is parsed, so any field missing from the stored JSON comes back as
     * GSON leaves it.
     */
    fun getById(id: String): UploadFileProgress? {
        open()
        val sql = context.getString(R.string.getById)
        return queryTemplate.rawQueryForObject(sql, arrayOf(id), object : RowMapper<UploadFileProgress> {
            override fun mapRow(cursor: Cursor, rowNum: Int): UploadFileProgress {
                val uploadFileProgress = GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("DOCUMENT")), UploadFileProgress::class.java)
                return uploadFileProgress
            }
        })
    }

    fun retrieveUploads(kind: UploadKind): List<UploadFileProgress> {
        open()
        // The only parameter bound is the kind's code, the same code that insertUploadFileProgress
        // writes in position 5.
        val sql = context.getString(R.string.retrieveUploadsByKind)
        return queryTemplate.rawQuery(sql, arrayOf(kind.code), object : RowMapper<UploadFileProgress> {
            override fun mapRow(cursor: Cursor, rowNum: Int): UploadFileProgress {
                val uploadFileProgress = GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("DOCUMENT")), UploadFileProgress::class.java)
                return uploadFileProgress
            }
        })
    }

    /**
     * Only the status column and the JSON are rewritten; id is bound last as parameter 3. The
     * name, created and kind columns keep their insert-time values even if the object's fields
     * changed.
     */
    fun updateUploadFileProgress(uploadFileProgress: UploadFileProgress) {
        open()
        val query = context.getString(R.string.updateBackupStatus)
        queryTemplate.update(query, object : ParamBinder<Void> {
            override fun bindParams(statement: SQLiteStatement) {
                statement.bindString(1, uploadFileProgress.status.code)
                statement.bindString(2, GSON.toJson(uploadFileProgress))
                statement.bindString(3, uploadFileProgress.id)
            }
        })
    }

    /**
     * The two private deletes do not call open() themselves, so they depend on the open() here.
     * They run outside a transaction, so if the second fails, the first delete stays done.
     */
    fun clearDb() {
        open()
        deleteBackupStatus()
        deleteAllManualUploads()
    }

    private fun deleteAllManualUploads() {
        val query = context.getString(R.string.deleteAllManualUploads)
        // The delete runs through update with nothing bound, because the statement has no
        // placeholders.
        queryTemplate.update(query, object : ParamBinder<Void> {
            override fun bindParams(statement: SQLiteStatement) {
                // nothing to do
            }
        })
    }

    private fun deleteBackupStatus() {
        val query = context.getString(R.string.clearUploadStatusRepository)
        queryTemplate.update(query, object : ParamBinder<Void> {
            override fun bindParams(statement: SQLiteStatement) {
                // nothing to do here
            }
        })
    }

    fun insertToManualUploadQueue(manualUploadItem: ManualUploadItem) {
        val database: SQLiteDatabase = open()
        // This uses the same commit-or-roll-back pattern as insertUploadFileProgress.
        database.beginTransaction()
        try {
            val query = context.getString(R.string.insertManualUpload)
            queryTemplate.insert(query, object : ParamBinder<Void> {
                override fun bindParams(statement: SQLiteStatement) {
                    statement.bindString(1, manualUploadItem.id)
                    statement.bindString(2, manualUploadItem.uri)
                    statement.bindString(3, manualUploadItem.name)
                    statement.bindLong(4, manualUploadItem.created)
                    statement.bindString(5, manualUploadItem.parentId)
                    statement.bindLong(6, manualUploadItem.sizeInBytes)
                }
            })
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun getOldestManualUploadQueue(): ManualUploadItem? {
        open()
        val sql = context.getString(R.string.getOldestManualUpload)
        // Passing null means no arguments are bound; which row counts as oldest is decided
        // entirely by the resource's SQL.
        return queryTemplate.rawQueryForObject(sql, null, object : RowMapper<ManualUploadItem> {
            override fun mapRow(cursor: Cursor, rowNum: Int): ManualUploadItem {
                return mapManualUploadItem(cursor)
            }
        })
    }

    private fun mapManualUploadItem(cursor: Cursor): ManualUploadItem {
        val id = cursor.getString(cursor.getColumnIndexOrThrow("ID"))
        val uri = cursor.getString(cursor.getColumnIndexOrThrow("URI"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
        val created = cursor.getLong(cursor.getColumnIndexOrThrow("CREATED"))
        val parentId = cursor.getString(cursor.getColumnIndexOrThrow("PARENT_ID"))
        val size = cursor.getLong(cursor.getColumnIndexOrThrow("SIZE"))
        // The constructor order differs from the bind order in insertToManualUploadQueue: size
        // comes fourth and created last. Columns are therefore matched by name, not by position.
        return ManualUploadItem(id, uri, name, size, parentId, created)
    }

    fun deleteManualUploadQueueById(id: String) {
        open()
        val query = context.getString(R.string.deleteManualUploadById)
        queryTemplate.update(query, object : ParamBinder<Void> {
            override fun bindParams(statement: SQLiteStatement) {
                statement.bindString(1, id)
            }
        })
    }

    fun getAllManualUploads(): List<ManualUploadItem> {
        open()
        val sql = context.getString(R.string.getAllManualUploads)
        return queryTemplate.rawQuery(sql, null, object : RowMapper<ManualUploadItem> {
            override fun mapRow(cursor: Cursor, rowNum: Int): ManualUploadItem {
                return mapManualUploadItem(cursor)
            }
        })
    }

    fun doesUploadFileProgressExists(id: String): Boolean {
        open()
        val sql = context.getString(R.string.uploadFileProgressAlreadyExists)
        // The query's first column is read as a count, and the result is null when
        // rawQueryForObject yields nothing.
        val count: Int? = queryTemplate.rawQueryForObject(sql, arrayOf(id), object : RowMapper<Int> {
            override fun mapRow(cursor: Cursor, rowNum: Int): Int {
                return cursor.getInt(0)
            }
        })
        // A count of 1 or more gives true. A count of 0, or a null count, gives false.
        return count?.let { it > 0 } ?: false
    }
}
