/*
 * Dispatches a node's menu item id to its action: offline storage changes, rename, delete, share
 * and details screens, or document scanning of the node's image. Each recognised action returns
 * true to mark the item consumed, except a scan that reaches the analyzer, which returns false.
 * Unknown ids also return false.
 */
package nl.cyrolia.stack.android.common.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.dialogs.DeleteConfirmationDialog;
import nl.cyrolia.stack.android.common.dialogs.RenameDialog;
import nl.cyrolia.stack.android.common.dialogs.share.ShareNodeDialog;
import nl.cyrolia.stack.android.documentscanner.ImageAnalyzer;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent;
import nl.cyrolia.stack.android.nodes.details.NodeDetailsActivity;
import nl.cyrolia.stack.android.offline.OfflineManager;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class MenuHandler {

    /**
     * Handle the selected menu item for a node.
     *
     * @param activity    the activity populating the options
     * @param node        the node associated with the menu
     * @param item        the menu item selected
     * @param downloader  the download complete query
     * @param imageAnalyzer image analyzer to scan the document
     * @return true when handled
    */
    public static boolean handle(FragmentActivity activity, Node node,
                                 MenuItem item, Observable<Boolean> downloader,
                                 ImageAnalyzer imageAnalyzer) {

        switch (item.getItemId()) {
            case R.id.removeOffline:
                // Sticky, so a nodes list that registers after this post still receives the
                // refresh request.
                EventBus.getDefault().postSticky(new RefreshNodesEvent());
                OfflineManager.deleteFromOfflineStorage(activity, node);
                return true;

            case R.id.makeOfflineAvailable:
                EventBus.getDefault().postSticky(new RefreshNodesEvent());
                // The single node is wrapped in a list, and the download observable is passed
                // through unchanged.
                OfflineManager.writeToOfflineStorage(activity, Arrays.asList(node), downloader);
                return true;

            case R.id.rename:
                RenameDialog.newInstance(node).show(activity.getSupportFragmentManager(), "renameDialog");
                return true;

            case R.id.delete:
                // The confirmation dialog takes a list, so one node becomes a one-element list.
                DeleteConfirmationDialog.newInstance(Arrays.asList(node)).show(activity.getSupportFragmentManager(), "deleteConfirmationDialog");
                return true;

            case R.id.shareUrl:
                ShareNodeDialog.newInstance(node).show(activity.getSupportFragmentManager(), "shareNodeDialog");
                return true;

            case R.id.details: {
                final Intent intent = new Intent(activity, NodeDetailsActivity.class);
                // The node travels as an intent extra under this key, which the receiving screen
                // has to use to read it back.
                intent.putExtra("nl.cyrolia.stack.Node", node);
                activity.startActivity(intent);
                return true;
            }
            case R.id.scan: {
                try {
                    InputImage image = null;
                    /* check if file is downloaded */
                    if (OfflineManager.exists(activity, node)) {
                        image = InputImage.fromFilePath(activity, Uri.fromFile(new File(OfflineManager.getNodeFullPath(node))));
                    } else {
                        try {
                            image = InputImage.fromFilePath(activity, StackDownloadManager.getCachedNodeUri(activity, node));
                        } catch (Exception ignore) {
                            Toast.makeText(StackApplication.Companion.getContext(), "Image is not done loading, retry when the image has loaded", Toast.LENGTH_LONG).show();
                            // Consumes the item even though nothing was scanned.
                            return true;
                        }
                    }
                    imageAnalyzer.analyze(image, node.getParentID());
                    // After handing the image and the node's parent id to the analyzer, the item
                    // is reported as not handled.
                    return false;
                }catch (IOException e) {
                    // Reached when the offline copy exists but cannot be opened as an image.
                    Toast.makeText(StackApplication.Companion.getContext(), R.string.document_scanner_offline_missing, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }

            default:
                return false;
        }
    }
}
