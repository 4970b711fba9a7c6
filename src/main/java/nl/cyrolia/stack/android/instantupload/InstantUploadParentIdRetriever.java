/*
 * Finds or creates the remote folder chain that instant uploads go into. getInstantUploadParentId
 * asks the server for the node id of the configured upload path. When that lookup yields no id, it
 * falls back to creating the path one level at a time below the parent id from ParentIdRetriever.
 * createMultiLevelDirObservable does the creation recursively, consuming a shared list of path
 * segments and emitting the id of the deepest folder.
 */
package nl.cyrolia.stack.android.instantupload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.directories.CreateDirectoryBody;
import nl.cyrolia.stack.android.backend.newfolder.ParentIdRetriever;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.util.logging.Log;
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences;

import rx.Observable;

import timber.log.Timber;

public class InstantUploadParentIdRetriever {

   /**
    * The list must support remove, since segments are consumed as folders are created; a list from
    * Arrays.asList would throw UnsupportedOperationException.
    */
   public static Observable<String> createPath(StackApi stackApi, List<String> pathsToCreate) {
        return ParentIdRetriever.getParentId(stackApi, Optional.<String>absent())
                .doOnError(throwable -> Log.d("UploadLogTag",
                        "Error creating instant upload parentId."))
                .flatMap(parentId -> createMultiLevelDirObservable(stackApi, parentId, pathsToCreate));
    }

    public static Observable<String> getInstantUploadParentId(StackApi stackApi,
            final Media media) {
        String instantUploadPath = InstantUploadPreferences.getInstantUploadPath(media.getType());

        // Built once per call and consumed by the fallback, so a later subscription to the
        // returned observable sees only the segments that are left.
        ArrayList<String> instantUploadPathSplit =
                split(InstantUploadPreferences.getInstantUploadPathWithoutPrefix(media.getType()));

        Observable<String> createPath = ParentIdRetriever.getParentId(stackApi, Optional.<String>absent())
                .doOnError(throwable -> Log.d("UploadLogTag",
                        "Error creating instant upload parentId."))
                .flatMap(parentId -> createMultiLevelDirObservable(stackApi, parentId, instantUploadPathSplit));


        // The lookup uses the factory's api instance, and the stackApi argument serves only the
        // fallback creation.
        return StackApiFactory.getInstance().getStackApi().nodeId(instantUploadPath)
                .map(nodeIdResponse -> {
                    // Only a 204 counts as found, with the id taken from the X-Id header. A 404,
                    // any other status, or a found response missing that header is filtered out,
                    // and the empty stream then switches to createPath.
                    if (nodeIdResponse.code() == 204) {
                        String id = nodeIdResponse.headers().get("X-Id");
                        return new InstantUploadIdResponse.Found(id);
                    } else if (nodeIdResponse.code() == 404) {
                        return new InstantUploadIdResponse.NotFound();
                    } else {
                        return new InstantUploadIdResponse.Error();
                    }
                })
                .filter(it -> it instanceof InstantUploadIdResponse.Found)
                .map(it -> {
                    if (it instanceof InstantUploadIdResponse.Found) {
                        return ((InstantUploadIdResponse.Found) it).getId();
                    } else {
                        return null;
                    }
                })
                .filter(it -> it != null)
                .switchIfEmpty(createPath)
                .doOnError(throwable -> {
                    Timber.e(throwable);
                    Log.d("UploadLogTag",
                            "Error retrieving instant upload parentId.");
                });
    }

    /**
     * String.split keeps leading empty segments and drops trailing ones, so Photos/Camera gives
     * [Photos, Camera] and /Photos gives [, Photos].
     */
    public static ArrayList<String> split(String pathWithoutPrefix) {
        String[] strings = pathWithoutPrefix.split("/");
        return new ArrayList<>(Arrays.asList(strings));
    }

    public static Observable<String> createMultiLevelDirObservable(StackApi stackApi,
            String parentId, List<String> instantUploadPathSplit) {
        if (!instantUploadPathSplit.isEmpty()) {
            // remove(0) runs when this method is called, so the head segment leaves the shared
            // list before the directory request is made.
            return Observable.just(instantUploadPathSplit.remove(0))
                    .map(name -> name.replaceAll("/", ""))
                    .flatMap(name -> stackApi.createDirectoryWithResponse(new CreateDirectoryBody(parentId, name)))
                    .map(nodeIdResponse -> {
                        // A 409 is accepted alongside 2xx, so a folder that already exists still
                        // supplies its X-Id and the walk continues; any other status throws and
                        // ends the stream with an error.
                        if (nodeIdResponse.code() >= 200 && nodeIdResponse.code() < 300 || nodeIdResponse.code() == 409) {
                            return nodeIdResponse.headers().get("X-Id");
                        } else {
                            Timber.tag("UploadLogTag").e("Error creating folder: " + nodeIdResponse.message());
                            throw new RuntimeException("Error creating folder");
                        }
                    })
                    .flatMap(id -> {
                        // Recurses with the new folder as parent: parent p0 with [A, B] creates A
                        // under p0, then B under A's id, and emits B's id.
                        if (instantUploadPathSplit.isEmpty()) {
                            return Observable.just(id);
                        } else {
                            return createMultiLevelDirObservable(stackApi, id,
                                    instantUploadPathSplit);
                        }
                    });
        } else {
            return Observable.just(parentId);
        }
    }
}
