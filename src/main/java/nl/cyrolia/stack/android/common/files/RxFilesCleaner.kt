package nl.cyrolia.stack.android.common.files

import hirondelle.date4j.DateTime
import rx.Observable
import java.io.File
import java.util.TimeZone

/**
 * Deletes files from a directory, off the caller's thread when the Observable is subscribed that way.
 */
class RxFilesCleaner {

    /**
     * Deletes every file directly in [dir] last modified before [dateTime] (read in the device
     * zone), and emits the number of files deleted once. A missing dir gives 0.
     */
    fun deleteAllFilesInDirOlderThan(dir: File, dateTime: DateTime): Observable<Int> {
        return Observable.fromCallable {
            val cutoff = dateTime.getMilliseconds(TimeZone.getDefault())
            var deleted = 0
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.lastModified() < cutoff && file.delete()) {
                    deleted++
                }
            }
            deleted
        }
    }
}
