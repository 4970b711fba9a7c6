/*
 * Fetches folder listings, searches and favourite images from StackApi, and keeps a disk cache of
 * listing pages. getNodes concatenates a cached page, read through CachedObjectObservable, with a
 * fresh network page. Network pages from getNodes and getFavoriteImages are written back by
 * persistResponse, under a file name that getFullPathCachedResponse builds from folder id, page
 * size and offset. The Type chosen at construction decides the request path and media type for
 * getNodes, and the media type for searchNodes.
 */
package nl.cyrolia.stack.android.backend.nodes;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.nodes.Type;
import nl.cyrolia.stack.android.util.CloseUtil;

import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class GetNodesRequest {

    private static final String TAG = "GetNodesRequest";
    private static final String EXTENSION_JSON = ".json";
    private static final String SUB_FOLDER = "/nodes/";
    private static final String FILE_PREFIX = "api_v2_nodes";
    /**
     * Page size for getNodes; page numbers are multiplied by it to get the offset.
     */
    public static final int LIMIT = 50;

    private final StackApi stackApi;
    private final Context context;
    /**
     * Stays NODES when the two-argument constructor is used.
     */
    private Type type = Type.NODES;

    public GetNodesRequest(final StackApi stackApi, final Context context) {
        this.stackApi = stackApi;
        this.context = context;
    }

    public GetNodesRequest(StackApi stackApi, Context context, Type type) {
        this(stackApi, context);
        this.type = type;
    }

    /**
     * Always queries the NODES path but uses this instance's media type; results are not cached.
     */
    public Observable<Nodes> searchNodes(final String name, final Integer mediaType) {
        return stackApi.getNodes(Type.NODES.getPath(),
                "",
                "",
                false,
                100,
                0,
                type.getMediaType(),
                true,
                name,
                mediaType,
                ""
                )
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Results are cached under the fixed key favoriteImages with size 100 and offset 0, so each
     * call overwrites the same file.
     */
    public Observable<Nodes> getFavoriteImages(Long mediaType) {
        return stackApi.getNodes(Type.FAVORITES.getPath(),
               "",
               "",
                false,
                100,
               0,
               "image",
                true,
                "",
                1,
                "file")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(nodes -> persistResponse(context, "favoriteImages", nodes, 100, 0));
    }

    public Observable<Nodes> getNodes(@Query("parentID") final String parentId, @Query("orderBy") final String order,
                                      @Query("reverse") final Boolean reverseOrder, final int page, final String extension) {
        final int pageSize = LIMIT;
        // Pages are zero-based: page 2 gives offset 100.
        final int offset = page * pageSize;
        // concat emits the cached page first, if one exists, and only then subscribes to the
        // network call, so a subscriber can get two emissions: a stale page, then a fresh one. If
        // reading the cache errors, that error is skipped and the network request is still
        // made.
        return Observable.concat(
                getFromCache(parentId, pageSize, offset)
                        .onErrorResumeNext(Observable.<Nodes>empty())
                        .observeOn(AndroidSchedulers.mainThread()),
                stackApi.getNodes(type.getPath(parentId), parentId, order, reverseOrder, pageSize, offset, type.getMediaType(), true, "", 1, "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(nodes -> persistResponse(context, parentId, nodes, pageSize, offset)));
    }

    /**
     * A missing file yields an empty observable, so concat moves straight on to the network
     * request.
     */
    private Observable<Nodes> getFromCache(final String folderId, final int pageSize, final int offset) {
        File file = new File(getFullPathCachedResponse(context, folderId, pageSize, offset));
        if (file.exists()) {
            return new CachedObjectObservable<Nodes>().toObjectObservable(file);
        } else {
            return Observable.empty();
        }
    }

    /**
     * Static and synchronized, so writes from any instance run one at a time. An IOException is
     * only logged, which leaves the network emission untouched.
     */
    private static synchronized void persistResponse(Context context, final String folderId, final Nodes json, final int pageSize, final int offset) {
        ObjectOutputStream oos = null;
        try {
            File targetFile = new File(getFullPathCachedResponse(context, folderId, pageSize, offset));
            // Creates the nodes directory before opening the file, deriving it by cutting the path
            // at its last slash.
            new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))).mkdirs();
            oos = new ObjectOutputStream(new FileOutputStream(targetFile));
            oos.writeObject(json);
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            CloseUtil.closeClosable(oos);
        }
    }

    /**
     * Same directory as SUB_FOLDER under the cache dir that getFullPathCachedResponse uses.
     */
    public static File getJsonCacheFolder(Context context) {
        return new File(context.getCacheDir(), SUB_FOLDER);
    }

    /**
     * Example: folder 42 on page 2 gives <cache>/nodes/api_v2_nodes42_limit_50_offset_100.json,
     * and a null folder id leaves that segment empty. The file holds a Java-serialized Nodes, not
     * JSON.
     */
    private static String getFullPathCachedResponse(Context context, final String folderId, final int pageSize, final int offset) {
        final File cacheDir = context.getCacheDir();
        return new StringBuilder(cacheDir.getPath()).append(SUB_FOLDER).append(FILE_PREFIX)
                .append(folderId == null ? "" : folderId).append("_limit_").append(pageSize)
                .append("_offset_").append(offset).append(EXTENSION_JSON).toString();
    }

}
