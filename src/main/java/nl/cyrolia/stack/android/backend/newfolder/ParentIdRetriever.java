/*
 * Resolves the folder id under which new items go. It prefers an explicit id, then the id cached
 * in LoginPreferences, and only otherwise asks the server for the root folder named files and
 * caches the answer.
 */
package nl.cyrolia.stack.android.backend.newfolder;

import java.net.HttpURLConnection;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

import rx.Observable;

public final class ParentIdRetriever {
    public static final String ROOT_FOLDER_NAME = "files";

    private ParentIdRetriever() {}

    public static Observable<String> getParentId(final StackApi stackApi, final Optional<String> parentId) {
        if (parentId.isPresent()) {
            return Observable.just(parentId.get());
        } else if (LoginPreferences.getFilesNodeIdAsString().isPresent()) {
            return Observable.just(LoginPreferences.getFilesNodeIdAsString().get());
        } else {
            // Non-2xx responses are filtered out, so the observable completes without emitting. A
            // successful response stores the X-Id header, so later calls skip this request.
            return stackApi.nodeId(ParentIdRetriever.ROOT_FOLDER_NAME)
                    .filter(r -> r.code() >= HttpURLConnection.HTTP_OK && r.code() < HttpURLConnection.HTTP_MULT_CHOICE )
                    .map(response -> response.headers().get("X-Id"))
                    .doOnNext(LoginPreferences::setFilesNodeIdAsString);
        }
    }
}
