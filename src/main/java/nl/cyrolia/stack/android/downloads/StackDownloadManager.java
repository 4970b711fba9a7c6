/*
 * Manages on-device copies of Stack nodes. It builds system DownloadManager requests that carry
 * the stored device token, maps each node to a file under the app cache directory by its path, and
 * copies downloaded content there. Every cache lookup, existence check, copy and removal goes
 * through getNodeCacheLocation, which rejects paths that leave the cache root and creates parent
 * directories as a side effect. Observables expose a cached file's uri and clear cached copies for
 * node actions, and offline metadata is built from the same cache root.
 */
package nl.cyrolia.stack.android.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.events.NodeAction;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.offline.OfflineNodeMetaData;
import nl.cyrolia.stack.android.util.CloseUtil;
import nl.cyrolia.stack.android.util.logging.Log;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

import rx.Observable;

import timber.log.Timber;

/**
 * Provides methods to handle downloads of Stack content
 */
public final class StackDownloadManager {

    private static final String TAG = "StackDownloadManager";

    private StackDownloadManager() {
    }

    /**
     * Creates a {@link DownloadManager.Request} for the given uri using the stored device token
     *
     * @param context context used to retrieve string constants
     * @param uri     uri of the content to download
     * @param node    node to be downloaded
     * @return request for downloading a node using {@link DownloadManager}
     */
    public static DownloadManager.Request createDownloadRequest(final Context context, final Uri uri, final Node node) {

        final DownloadManager.Request request = new DownloadManager.Request(uri);
        request.addRequestHeader("X-AppToken", LoginPreferences.getDeviceToken().get());
        request.setTitle(context.getString(R.string.download_notification_title));
        request.setDescription(node.getName());
        request.setMimeType(node.getMime());
        // The system download lands in the app's external Downloads directory under the node's
        // name, which is separate from the cache tree that getNodeCacheLocation resolves.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, node.getName());

        return request;
    }

    /**
     * For root /data/cache and node path docs/a.pdf this returns /data/cache/docs/a.pdf after
     * creating /data/cache/docs; a path that escapes the root throws IllegalArgumentException.
     */
    public static File getNodeCacheLocation(final Context context, final Node node) {
        final File root = StackDownloadManager.getCacheRootDirectory(context);
        final File file = new File(root + "/" + node.getPath());
        requireInside(root, file);
        new File(file.getPath().substring(0, file.getPath().lastIndexOf("/"))).mkdirs();
        return file;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first:
     * /data/cache/../x becomes /data/x and is rejected. The appended separator also rejects the
     * base itself and siblings such as /data/cache2.
     */
    private static void requireInside(final File base, final File file) {
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside of base directory: " + file.getPath());
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Uri getCachedNodeUri(final Context context, final Node node) {
        return Uri.fromFile(getNodeCacheLocation(context, node));
    }

    public static Observable<Uri> uriObservable(final Context context, final Node node) {
        // Deferred so the existence check runs on each subscription; emits one uri when the cached
        // copy exists, otherwise completes without items.
        return Observable.defer(() -> {
            if (StackDownloadManager.cachedNodeExists(context, node)) {
                return Observable.just(StackDownloadManager.getCachedNodeUri(context, node))
                                 .doOnNext(uri -> Log.d(TAG, String.format("uri from cache %s", uri.getPath())));
            }

            return Observable.empty();
        });
    }

    /**
     * If a copy is already cached, its uri is returned without reading or deleting the source.
     * Otherwise the source is streamed in and then deleted by its uri path. Any exception is
     * logged and yields absent.
     */
    public static Optional<Uri> copyToCacheFolderAndDeleteSource(final Context context, final Uri sourceUri, final Node node) {
        InputStream input = null;
        OutputStream output = null;
        File incomplete = null;

        try {
            input = context.getContentResolver().openInputStream(sourceUri);
            final File fileLocation = getNodeCacheLocation(context, node);
            if (fileLocation.exists()) {
                return Optional.of(Uri.fromFile(fileLocation));
            }
            // Set just before writing so the finally block deletes a partly written file; cleared
            // only after the copy and flush succeed.
            incomplete = fileLocation;
            output = new FileOutputStream(fileLocation);

            final byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer, 0, buffer.length)) >= 0){
                output.write(buffer, 0, read);
            }

            new File(sourceUri.getPath()).delete();
            output.flush();
            incomplete = null;

            return Optional.of(Uri.fromFile(fileLocation));
        } catch (final Exception e) {
            Timber.e(e);
        } finally {
            CloseUtil.closeClosable(input);
            CloseUtil.closeClosable(output);
            if (incomplete != null) {
                incomplete.delete();
            }
        }

        return Optional.absent();
    }

    public static boolean cachedNodeExists(final Context context, final Node node) {
        return getNodeCacheLocation(context, node).exists();
    }

    /**
     * Deletion is lazy: each node's cached file is removed only as a subscriber pulls that action,
     * and then the node is emitted in list order.
     */
    public static Observable<Node> applyNodeActions(final Context context, final List<NodeAction> actions) {
        return Observable.from(actions)
                         .doOnNext(nodeAction -> removeCachedData(context, nodeAction.getNode()))
                         .map(NodeAction::getNode);
    }

    public static List<OfflineNodeMetaData> createOfflineNodeMetaData(final Context context,
                                                                      final Node node) {
        if (context == null) {
            return new ArrayList<>(0);
        }

        return OfflineNodeMetaData.Companion.retrieveMetaDataForOfflineNodes(context,
                                                                             node,
                                                                             String.valueOf(getCacheRootDirectory(
                                                                                     context)));
    }

    public static File getCacheRootDirectory(final Context context) {
        return context.getCacheDir();
    }

    /**
     * The delete result is ignored, so a node with no cached copy changes nothing beyond the
     * parent directories created during lookup.
     */
    public static void removeCachedData(final Context context, final Node node) {
        final File file = getNodeCacheLocation(context, node);
        file.delete();
    }
}
