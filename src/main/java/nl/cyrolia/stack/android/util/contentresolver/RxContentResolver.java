package nl.cyrolia.stack.android.util.contentresolver;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import hirondelle.date4j.DateTime;

import nl.cyrolia.stack.android.instantupload.Media;
import nl.cyrolia.stack.android.instantupload.MediaType;
import nl.cyrolia.stack.android.util.CloseUtil;
import nl.cyrolia.stack.android.util.time.TimeSince1970Converter;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Turns MediaStore rows into Media objects that are candidates for upload.
 */
public class RxContentResolver {
    private final ContentResolverQueryProvider queryProvider;

    public RxContentResolver(final ContentResolverQueryProvider queryProvider) {
        this.queryProvider = queryProvider;
    }

    /**
     * Case-insensitive substring match on the fixed path segment. A null path throws here, and the
     * stream ends with onError.
     */
    private boolean pathSuggestsOriginFromWhatsapp(final String path) {
        return path.toLowerCase().contains("/whatsapp/media/whatsapp");
    }

    public Observable<Media> getMediaToUpload(final MediaType mediaType, final Scheduler
            scheduler) {
        // The query runs once per subscription, on the given scheduler, not when this method is
        // called.
        return Observable.<Media>create(subscriber -> {
            Cursor imagecursor = null;
            try {
                Long Id;

                Uri mediaUri = MediaType.IMAGE == mediaType ? MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                imagecursor = queryProvider.query(mediaUri);
                // The loop ends when the cursor is null, already closed, or past the last row.
                while (imagecursor != null && !imagecursor.isClosed() && imagecursor.moveToNext()) {
                    // Stops reading early once the subscriber is gone and completes the stream.
                    if (subscriber.isUnsubscribed()) {
                        CloseUtil.closeCursor(imagecursor);
                        subscriber.onCompleted();
                        return;
                    }

                    String fullPath;
                    int dataColumnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns
                            .DATA);

                    int idColumnIndex = MediaType.IMAGE.equals(MediaType.IMAGE) ? imagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media._ID) : imagecursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int displaynameIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns
                            .DISPLAY_NAME);

                    Id = imagecursor.getLong(idColumnIndex);
                    // The content URI is built from the table that matches the requested media
                    // type, plus the row id.
                    Uri mediaToUploadUri = ContentUris.withAppendedId(mediaType == MediaType.IMAGE
                            ?
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media
                            .EXTERNAL_CONTENT_URI, Id);
                    fullPath = imagecursor.getString(dataColumnIndex);
                    String filename = imagecursor.getString(displaynameIndex);

                    // Skipped rows emit nothing; the loop moves on to the next row.
                    if (pathSuggestsOriginFromWhatsapp(fullPath)) {
                        continue;
                    }

                    Media newMedia = new Media(mediaType, mediaToUploadUri, filename);
                    newMedia.setContentUri(mediaToUploadUri);
                    // DATE_ADDED holds seconds since 1970 and is converted before it is stored on
                    // the Media.
                    newMedia.setDateAdded(TimeSince1970Converter.convert(imagecursor.getLong
                            (imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))));
                    subscriber.onNext(newMedia);
                }
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            } finally {
                CloseUtil.closeCursor(imagecursor);
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Defaults to the io scheduler because the query does disk access.
     */
    public Observable<Media> getMediaToUpload(final MediaType mediaType) {
        return getMediaToUpload(mediaType, Schedulers.io());
    }

    /**
     * Buffers the whole stream, so nothing is emitted until upstream completes. An item with a
     * null date compares equal to everything, so its position is not well defined.
     */
    public static Observable.Transformer<Media, Media> sortDateAddedAscending() {
        return media -> media.toSortedList((media1, media2) -> {
            if (media1.getDateAdded() == null || media2.getDateAdded() == null) {
                return 0;
            }
            return media1.getDateAdded().compareTo(media2.getDateAdded());
        }).flatMapIterable(mediaList -> mediaList);
    }

    /**
     * Keeps only items added on or after the given date. Items with no date are dropped.
     */
    public static Observable.Transformer<Media, Media> filterByDate(DateTime
                                                                            fetchMediaFromDate) {
        return media -> media.filter(i -> i.getDateAdded() != null && i.getDateAdded().gteq
                (fetchMediaFromDate));
    }
}
