/*
 * Manages offline copies of nodes kept under STACK/downloads inside the app's external files
 * directory. Node paths are resolved against that root by fileInRoot, which rejects any path whose
 * canonical form leaves it. Writing a node offline resolves or downloads it through NodeLocation,
 * copies the resulting file into the root, deletes the source and hands the file to GalleryWriter.
 * applyNodeActions replays update and delete actions against that storage. Refresh events go out
 * on the EventBus as work completes, and deletes and renames run on the io scheduler.
 */
package nl.cyrolia.stack.android.offline;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.events.NodeAction;
import nl.cyrolia.stack.android.downloads.DownloadProgress;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.RefreshNodeEvent;
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent;
import nl.cyrolia.stack.android.util.CloseUtil;
import nl.cyrolia.stack.android.util.PermissionHelper;
import nl.cyrolia.stack.android.util.logging.Log;
import nl.cyrolia.stack.android.util.network.WifiChecker;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class OfflineManager {

    public static final String OFFLINE_STORAGE_SUBFOLDER = "/STACK/downloads";

    public static final String TAG = "OfflineManager";

    /**
     * Deferred, so existence is checked on each subscription rather than when the Observable is
     * built. It emits the offline URI once or completes empty, which lets NodeLocation fall
     * through to its next source.
     */
    public static Observable<Uri> uriObservable(final Context context, final Node node) {
        return Observable.defer(() -> {
            if (exists(context, node)) {
                return Observable.just(getUri(node))
                        .doOnNext(uri -> Log.d(TAG, String.format("uri from offline %s", uri.getPath())));
            } else {
                return Observable.empty();
            }
        });
    }

    /**
     * With a context, a file counts only when read-storage permission is granted; with a null
     * context, the permission check is skipped. A directory never counts, and getNodeFullPath
     * throws IllegalArgumentException for a path that escapes the root.
     */
    public static boolean exists(Context context, Node node) {
        if (context != null) {
            if (PermissionHelper.hasReadExternalStoragePermission(context)) {
                File file = new File(getNodeFullPath(node));
                return !file.isDirectory() && file.exists();
            }
        } else {
            File file = new File(getNodeFullPath(node));
            return !file.isDirectory() && file.exists();
        }

        return false;
    }

    /**
     * A null context yields an empty list; otherwise metadata is gathered for the node against the
     * root directory's path.
     */
    public static List<OfflineNodeMetaData> createOfflineNodeMetaData(Context context, Node node) {
        if (context == null){
            return new ArrayList<OfflineNodeMetaData>(0);
        } else {
            return OfflineNodeMetaData.Companion.retrieveMetaDataForOfflineNodes(context, node, getRootDirectory().toString());
        }
    }

    /**
     * Returns false without write permission, and also when File.delete fails, for instance when
     * no offline copy exists. A path escaping the root throws before any delete.
     */
    public static boolean deleteFromOfflineStorage(Context context, Node node) {
        if (PermissionHelper.hasReadExternalStorageWritePermission(context)) {
            return fileInRoot(node.getPath()).delete();
        }
        return false;
    }

    public static Observable<Boolean> deleteFromOfflineStorageObservable(Context context, Node node) {
        return Observable.fromCallable(
                () -> OfflineManager.deleteFromOfflineStorage(context, node)
        ).subscribeOn(Schedulers.io());
    }

    /**
     * The URI names the expected offline location whether or not a file is there.
     */
    public static Uri getUri(Node node) {
        return Uri.fromFile(fileInRoot(node.getPath()));
    }

    /**
     * Runs the batch once for each permission emission. If permission is false or the wifi check
     * fails, a single empty Node is emitted instead. Otherwise each action first clears the node's
     * cached data. UPDATE deletes the offline copy, fetches the node again, keeps only a
     * successful result, copies it into storage and emits the node. DELETE removes the offline
     * copy and emits the node whatever the delete returned. Any other action emits an empty Node.
     */
    public static Observable<Node> applyNodeActions(final Context context, final List<NodeAction> offlineAndOnlineNodeActions, Observable<Boolean> permissionGrantedObservable, final WifiChecker wifiChecker) {
        return permissionGrantedObservable.flatMap(
                ok -> {
                    if(ok && wifiChecker.wifiEnabled(false)) {
                        return Observable.from(offlineAndOnlineNodeActions)
                                .doOnNext(nodeAction -> {
                                    StackDownloadManager.removeCachedData(context, nodeAction.getNode());
                                })
                                .flatMap(
                                        nodeAction -> {
                                            switch (nodeAction.getAction()) {
                                                case UPDATE:
                                                    // The delete's boolean is ignored, so the download
                                                    // runs even when nothing was deleted; the download
                                                    // URL is built from the node id.
                                                    return deleteFromOfflineStorageObservable(context, nodeAction.getNode())
                                                            .flatMap(aBoolean -> NodeLocation.nodeUriObservable(context, nodeAction.getNode(), Uri.parse(UrlUtils.getDownloadUrl(context, nodeAction.getNode().getId()))))
                                                            .filter(DownloadProgress::isSuccessful)
                                                            .flatMap(downloadProgress -> OfflineManager.getWriteNodeToOfflineStorageObservable(nodeAction.getNode(), downloadProgress.getUri()))
                                                            .map(file -> nodeAction.getNode())
                                                            .doOnCompleted(() -> {
                                                                // Fires when this single action's stream completes,
                                                                // so a batch posts one RefreshNodesEvent per UPDATE
                                                                // action.
                                                                EventBus.getDefault().post(new RefreshNodesEvent());
                                                            });
                                                case DELETE:
                                                    return deleteFromOfflineStorageObservable(context, nodeAction.getNode())
                                                            .map(aBoolean -> nodeAction.getNode());
                                            }
                                            return Observable.just(new Node());
                                        }
                                );
                    } else {
                        return Observable.just(new Node());
                    }
                }
        );
    }

    /**
     * Subscribes immediately and returns nothing, so the caller gets no handle to cancel. Each
     * node has its cached data cleared, is resolved or downloaded, and a successful file is copied
     * into offline storage and passed to GalleryWriter. An error from any node ends the whole
     * stream and is only logged. Completion posts a RefreshNodesEvent per node and one
     * RefreshNodeEvent at the end.
     */
    public static void writeToOfflineStorage(final Context context, final List<Node> nodes, Observable<Boolean> permissionGrantedObservable) {
        Observable.from(nodes)
                .doOnNext(node -> {
                    StackDownloadManager.removeCachedData(context, node);
                })
                .flatMap(
                        node -> NodeLocation.nodeUriObservable(context, node, Uri.parse(UrlUtils.getDownloadUrl(context, node.getId())))
                                .filter(DownloadProgress::isSuccessful)
                                .flatMap(downloadProgress -> OfflineManager.getWriteNodeToOfflineStorageObservable(node, downloadProgress.getUri()))
                                .flatMap(file -> {
                                    return GalleryWriter.INSTANCE.writeToGallery(context, node, file);
                                })
                                .doOnCompleted(() -> {
                                    EventBus.getDefault().post(new RefreshNodesEvent());
                                })
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> Log.d(TAG, "Node marked as offline"),
                        e -> Timber.e(e),
                        () -> {
                            Log.d(TAG, "Node marked as offline");
                            EventBus.getDefault().post(new RefreshNodeEvent());
                        });
    }

    /**
     * Emits the offline File once and completes, or reports an error. The order is: parent folders
     * created, source and destination channels opened, the whole source transferred, then the
     * source deleted.
     */
    private static Observable<File> getWriteNodeToOfflineStorageObservable(final Node node, final Uri uri) {
        return Observable.create(subscriber -> {
            File webFile = null;
            FileChannel src = null;
            FileChannel dst = null;
            try {
                subscriber.add(new CloseSubscription(src, dst));
                webFile = new File(getNodeFullPath(node));
                // Example: for root/a/b.jpg this creates root/a and any missing parents. The
                // mkdirs result is ignored, so a failure shows up when the output stream is
                // opened.
                new File(webFile.getPath().substring(0, webFile.getPath().lastIndexOf("/"))).mkdirs();
                File downloadedNodeFile = new File(uri.getPath());
                // A node that is offline already is found at its own offline path: copying that
                // file onto itself would empty and delete it, so it is kept as it is.
                if (downloadedNodeFile.equals(webFile)) {
                    subscriber.onNext(webFile);
                    subscriber.onCompleted();
                    return;
                }
                src = new FileInputStream(downloadedNodeFile).getChannel();
                dst = new FileOutputStream(webFile).getChannel();
                // The source's full size is transferred to destination position 0. Opening the
                // FileOutputStream has already truncated any older offline copy.
                dst.transferFrom(src, 0, src.size());
                // The source is deleted only after the transfer returns, and the delete result is
                // not checked.
                downloadedNodeFile.delete();
                subscriber.onNext(webFile);
                subscriber.onCompleted();

            } catch (Exception e) {
                Timber.e(e);
                // A copy that broke off is not left behind as the offline file.
                if (dst != null) {
                    webFile.delete();
                }
                subscriber.onError(e);
            } finally {
                // closeChannel runs on every path, including the early return above, where both
                // channels are still null.
                CloseUtil.closeChannel(src);
                CloseUtil.closeChannel(dst);
            }
        });
    }

    /**
     * fileInRoot is called only for its check, which throws IllegalArgumentException when the path
     * escapes the root; the returned string joins the root and the node path, as given, with "/".
     */
    public static String getNodeFullPath(Node node) {
        fileInRoot(node.getPath());
        return getRootDirectory() + "/" + node.getPath();
    }

    /**
     * Example: "a/b.jpg" resolves to root/a/b.jpg and passes, while "../x" canonicalises to a
     * sibling of the root and is rejected. Adding the separator to the prefix stops a sibling
     * folder such as "downloads2" from passing the startsWith test. Canonical paths also resolve
     * symbolic links before the comparison.
     */
    private static File fileInRoot(String relativePath) {
        File root = getRootDirectory();
        File file = new File(root, relativePath);
        try {
            String rootPath = root.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(rootPath + File.separator)) {
                throw new IllegalArgumentException("Path outside offline storage: " + relativePath);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    /**
     * A new File is built on every call. The leading slash of the subfolder constant is resolved
     * under the parent by File's parent-child constructor, giving something like <external files
     * dir>/STACK/downloads.
     */
    public static File getRootDirectory() {
        Context context = StackApplication.Companion.getContext();

        return new File(context.getExternalFilesDir(null), OFFLINE_STORAGE_SUBFOLDER);
    }

    /**
     * Closes both channels it was constructed with when the subscriber unsubscribes, and reports
     * itself unsubscribed only after both closes have run.
     */
    private static class CloseSubscription implements Subscription {

        private final FileChannel src;
        private final FileChannel dst;
        private boolean unsubscribed;

        CloseSubscription(final FileChannel src, final FileChannel dst) {
            this.src = src;
            this.dst = dst;
        }

        @Override
        public void unsubscribe() {
            CloseUtil.closeChannel(src);
            CloseUtil.closeChannel(dst);
            unsubscribed = true;
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }

    /**
     * Note the argument order, new name first. Both names are checked against the root by
     * fileInRoot before renaming, and renameTo reports failure as false rather than throwing.
     */
    public static Observable<Boolean> renameObservable(final String newName, final String oldName) {
        return Observable.fromCallable(
                () -> {
                    Timber.d("renaming " + oldName + " -> " + newName);
                    return fileInRoot(oldName).renameTo(fileInRoot(newName));
                }
        ).subscribeOn(Schedulers.io());
    }
}
