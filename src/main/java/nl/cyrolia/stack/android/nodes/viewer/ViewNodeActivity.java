/*
 * Shows a list of nodes in a swipeable pager, one page per node, with an "x of y" title, and keeps
 * that list in step with paging, deletes, favorites and server events. The caller supplies the
 * nodes through the static nodes field and the start position and request parameters through the
 * intent. A saved ViewNodeActivityState restores the nodes and the position after recreation.
 * onResume builds a fresh adapter and opens a socket stream, and onPause clears subscriptions,
 * saves the list and closes the stream. The adapter asks for more nodes through loadMoreData, and
 * the presenter merges the results into the same list, while event-bus handlers react to
 * fullscreen toggles, refreshes, favorites, deletions and close requests.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import android.Manifest;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.capaxit.bundlestatelib.state.annotations.BundleState;
import nl.capaxit.bundlestatelib.state.annotations.IntentExtra;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.GetNodesRequest;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.NodeType;
import nl.cyrolia.stack.android.backend.nodes.events.NodeAction;
import nl.cyrolia.stack.android.backend.nodes.events.NodeEvent;
import nl.cyrolia.stack.android.backend.nodes.tags.AddTagRequest;
import nl.cyrolia.stack.android.backend.nodes.tags.DeleteTagRequest;
import nl.cyrolia.stack.android.backend.nodes.tags.NodeFavoritedEvent;
import nl.cyrolia.stack.android.cast.CastEnabledActivity;
import nl.cyrolia.stack.android.common.dialogs.DeleteConfirmationDialog;
import nl.cyrolia.stack.android.common.dialogs.DialogHelper;
import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.menu.HandleOpenWithMenuItem;
import nl.cyrolia.stack.android.common.menu.HandleSendMenuItem;
import nl.cyrolia.stack.android.common.menu.MenuHandler;
import nl.cyrolia.stack.android.documentscanner.ImageAnalyzer;
import nl.cyrolia.stack.android.documentscanner.PdfConverter;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.RefreshNodeEvent;
import nl.cyrolia.stack.android.nodes.eventstream.NodeEventReceivedListener;
import nl.cyrolia.stack.android.nodes.eventstream.NodeStreamSubscriber;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.ToggleFullScreenEvent;
import nl.cyrolia.stack.android.offline.OfflineManager;
import nl.cyrolia.stack.android.uploads.ManualUploadsHandler;
import nl.cyrolia.stack.android.util.PermissionHelper;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.database.UploadStatusRepository;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("unused")
public class ViewNodeActivity extends CastEnabledActivity
        implements NodeViewPagerAdapter.SwipeCallback, NodeEventReceivedListener, ViewInstantiatedListener {

    /**
     * Bundle key under which the state object is saved and restored by the BundleState annotation.
     */
    private static final String ACTIVITY_STATE_KEY = "nl.cyrolia.stack.ViewNodeActivityState";

    public static final String INTENT_POSITION = "nl.cyrolia.stack.Position";

    public static final String INTENT_NODE_REQUEST_PARAMS = "nl.cyrolia.stack.Page";

    public static final String INTENT_NODES = "nl.cyrolia.stack.Nodes";

    /**
     * Index of the page to show. It comes from the intent, is replaced by the saved state on
     * recreation, and is updated on every page selection and delete.
     */
    @IntentExtra(name = INTENT_POSITION)
    private int position;

    /**
     * Supplies the title's total, the initial page number, and the parent, order and direction for
     * loading further pages.
     */
    @IntentExtra(name = INTENT_NODE_REQUEST_PARAMS)
    private NodeRequestParams params;

    /**
     * Null on a fresh start. When it is not null in onCreate, its nodes and position replace the
     * static list and the intent position.
     */
    @BundleState(name = ACTIVITY_STATE_KEY)
    private ViewNodeActivityState state;

    /**
     * Static, so it outlives each instance and is shared by all of them. The presenter and
     * getCurrentNode read it, and onDestroy sets it to null.
     */
    public static List<Node> nodes;

    private NodeViewPagerAdapter adapter;

    private ViewPager nodeViewPager;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private GetNodesRequest getNodesRequest;

    private ViewNodeActivityPresenter presenter;

    /**
     * Holds the adapter's, the menu actions' and the page loads' subscriptions. onPause clears it
     * so that none of them deliver results while the activity is paused.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    private View decorView;

    private Animation slideUp;

    private Animation slideDown;

    private TextView title;

    private NodeStreamSubscriber nodeStreamSubscriber;

    private ImageAnalyzer imageAnalyzer;

    private RxPermissions rxPermissions;

    private Observable<Boolean> writeOfflineStoragePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Once a cast session connects, the page in view is cast if it is an image. The lambda
        // must return a value, so it returns null.
        setOnCastConnectedListener(() -> {
            castCurrentVisibleNode();
            return null;
        });

        setContentView(R.layout.activity_view_node_recyclerview);

        super.onCreate(savedInstanceState);

        imageAnalyzer = new ImageAnalyzer(new PdfConverter(new ManualUploadsHandler(new UploadStatusRepository(this))));
        rxPermissions = new RxPermissions(this);
        writeOfflineStoragePermission = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        presenter = new ViewNodeActivityPresenter(this);
        getNodesRequest = new GetNodesRequest(StackApiFactory.getInstance().getStackApi(), this);

        decorView = getWindow().getDecorView();
        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);

        // Restoring after recreation: the saved list and position win over the static field and
        // the intent.
        if (state != null) {
            nodes = state.nodes;
            position = state.position;
        } else {
            // Fresh start: the state wraps the static list at position 0, with the page number and
            // total taken from params.
            state = new ViewNodeActivityState(nodes, 0, params.getCurrentPage(), params.getTotalNumberOfNodes());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        title = findViewById(androidx.media.R.id.title);
        // The title starts as "1 of N". For example, 25 nodes in params give the format arguments
        // "1" and "25".
        title.setText(getString(R.string.xOfy, "1", "" + params.getTotalNumberOfNodes()));

        nodeViewPager = new SuperAndroidQuery(this).id(R.id.nodeViewPager).getView(ViewPager.class);
        // Keeps one page on each side of the visible one built, so a viewer may not exist yet when
        // a page is selected.
        nodeViewPager.setOffscreenPageLimit(1);
        // The listener is kept in a field so that onResume can call it directly for page 0.
        nodeViewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Adapter, state and field are all set to the same index. The title uses the
                // state's total, which nodeDeleted lowers, so position 4 with 25 nodes shows "5"
                // and "25".
                adapter.setCurrentItem(position);
                state.position = position;
                ViewNodeActivity.this.position = position;
                title.setText(getString(R.string.xOfy, "" + (position + 1), "" + state.totalNumberOfNodes));

                Node currentNode = adapter.getNode(position);

                NodeViewer currentNodeViewer = adapter.getNodeViewer(position);

                if (currentNodeViewer != null) {

                    // We can immediately start displaying the current node
                    currentNodeViewer.displayNode();
                } else {

                    // The current node viewer is not instantiated yet so we want to be notified when it is
                    adapter.setViewInstantiatedListener(ViewNodeActivity.this);
                }

                // Only image nodes are cast. Other types are left alone.
                castNodeIfImage(currentNode);
            }
        });
    }

    private void setupWebSocketConnection() {

        // A read timeout of zero means OkHttp never times out the long-lived stream. A ping every
        // 10 seconds keeps the connection open.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(10, TimeUnit.SECONDS)
                .build();

        // The stream uses the stored device token and reports events back to onNodeEventReceived.
        nodeStreamSubscriber = new NodeStreamSubscriber(client, new Gson(), LoginPreferences.getDeviceToken().get(), this);
        nodeStreamSubscriber.connect(this);
    }

    private void castCurrentVisibleNode() {
        // The adapter is null until the first onResume, so a cast connection before then does
        // nothing.
        if (adapter != null) {
            int currentItem = nodeViewPager.getCurrentItem();
            Node currentNode = adapter.getNode(currentItem);
            castNodeIfImage(currentNode);
        }
    }

    private void castNodeIfImage(Node currentNode) {
        if (currentNode.getNodeType() == NodeType.IMAGE) {
            castImage(currentNode);
        }
    }

    /**
     * Moves relative to the position field, not the pager. For example, position 3 and i = -1
     * select page 2.
     */
    public void setPosition(int i) {
        nodeViewPager.setCurrentItem(position + i);
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public NodeViewPagerAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unused")
    @Subscribe()
    public void toggleFullscreen(ToggleFullScreenEvent event) {
        // A forced event only shows the system UI. Otherwise the action bar's visibility decides:
        // if it is shown, the system UI and bar are hidden and the toolbar slides up, and if not,
        // the reverse happens.
        if (event.isForceNotFullScreen()) {
            showSystemUI(decorView);
        } else {
            if (getSupportActionBar().isShowing()) {
                hideSystemUI(decorView);
                getSupportActionBar().hide();
                getToolbar().get().startAnimation(slideUp);
            } else {
                showSystemUI(decorView);
                getToolbar().get().startAnimation(slideDown);
                getSupportActionBar().show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.node_menu, menu);

        return true;
    }

    @Override
    protected void onResume() {
        // The adapter is rebuilt on every resume from the current list, position and page, using
        // the same subscription container that onPause cleared.
        adapter = new NodeViewPagerAdapter(nodes, ViewNodeActivity.this, compositeSubscription, position, state.currentPage);
        adapter.setSwipeCallback(ViewNodeActivity.this);
        nodeViewPager.setAdapter(adapter);
        nodeViewPager.setCurrentItem(position);
        // The pager reports no selection for the page it already shows, the first one.
        if (position == 0) {
            pageChangeListener.onPageSelected(0);
        }

        // Each resume opens a new stream, and the matching onPause closes it.
        setupWebSocketConnection();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // The state is pointed at the current list so that a saved bundle carries the nodes as
        // they are now.
        compositeSubscription.clear();
        state.nodes = nodes;

        nodeStreamSubscriber.close();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Without read permission, offline storage is not checked: remove-offline is hidden and
        // make-available is shown.
        if (PermissionHelper.hasReadExternalStoragePermission(this)) {
            menu.findItem(R.id.removeOffline).setVisible(OfflineManager.exists(null, getCurrentNode()));
            menu.findItem(R.id.makeOfflineAvailable).setVisible(!OfflineManager.exists(null, getCurrentNode()));
        } else {
            menu.findItem(R.id.removeOffline).setVisible(false);
            menu.findItem(R.id.makeOfflineAvailable).setVisible(true);
        }

        // The two favorite items are always opposites, based on the current node's flag.
        menu.findItem(R.id.makeFavorite).setVisible(!getCurrentNode().isFavorite());
        menu.findItem(R.id.removeFavorite).setVisible(getCurrentNode().isFavorite());

        return true;
    }

    public Node getCurrentNode() {
        // Uses the pager's index directly as an index into the static list.
        return nodes.get(nodeViewPager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles items first. If it consumes one, nothing below runs.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.delete:
                // Cases that break fall through to the final return true.
                DeleteConfirmationDialog.newInstance(Arrays.asList(getCurrentNode())).show(getSupportFragmentManager(), "deleteConfirmationDialog");
                break;
            case R.id.makeFavorite:
                new AddTagRequest(this, compositeSubscription, StackApiFactory.getInstance().getStackApi())
                        .addTag(getCurrentNode().getId(), "Favorite");
                break;
            case R.id.removeFavorite:
                new DeleteTagRequest(this, compositeSubscription, StackApiFactory.getInstance().getStackApi())
                        .addTag(getCurrentNode().getId(), "Favorite");
                break;
            case R.id.open:
                compositeSubscription.add(HandleOpenWithMenuItem.openWith(this, getCurrentNode()));
                return true;
            case R.id.send:
                compositeSubscription.add(HandleSendMenuItem.send(this, getCurrentNode()));
                return true;
            case R.id.removeOffline:
                MenuHandler.handle(this, getCurrentNode(), item, writeOfflineStoragePermission, imageAnalyzer);
                return true;
            case R.id.makeOfflineAvailable:
                MenuHandler.handle(this, getCurrentNode(), item, writeOfflineStoragePermission, imageAnalyzer);
                // Making a node available offline also raises the onboarding review counter by
                // one, for example from 2 to 3.
                OnboardPreferences.setReviewTaskCounter(this, OnboardPreferences.reviewTaskCounter(this) + 1);
                return true;
            default:
                // Any other item goes to MenuHandler, and its result decides whether the item
                // counts as handled.
                return MenuHandler.handle(this, getCurrentNode(), item, writeOfflineStoragePermission, imageAnalyzer);
        }

        return true;
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void refreshNode(RefreshNodeEvent event) {
        // Setting the same adapter again makes the pager rebuild its pages, and the stored
        // position is then restored.
        if (adapter != null) {
            nodeViewPager.setAdapter(adapter);
            nodeViewPager.setCurrentItem(position);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void nodeFavorited(NodeFavoritedEvent event) {
        // Finds the first node with the event's id and changes its flag in place. If no node
        // matches, nothing happens, and the menu picks up the change when it is next prepared.
        Optional<Node> favoritedNode = new FArrayList<>(nodes).find(node -> node.getId().equals(event.getNodeId()));
        if (favoritedNode.isPresent()) {
            favoritedNode.get().setFavorite(event.getFavorite());
        }
    }

    @Subscribe
    public void nodeDeleted(NodeDeletedEvent event) {
        // The index is taken before removal and then clamped to the new last index. Deleting index
        // 9 of 10 gives min(9, 8) = 8, while deleting index 3 keeps 3, which now shows the
        // following node.
        int position = nodes.indexOf(event.getNode());
        nodes.remove(event.getNode());
        state.totalNumberOfNodes--;
        this.position = Math.min(position, nodes.size() - 1);
        // A new adapter is built instead of notifying the old one, and the title then shows the
        // clamped position against the lowered total.
        adapter = new NodeViewPagerAdapter(nodes, ViewNodeActivity.this, compositeSubscription, this.position, state.currentPage);
        adapter.setSwipeCallback(ViewNodeActivity.this);
        nodeViewPager.setAdapter(adapter);
        nodeViewPager.setCurrentItem(this.position);
        title.setText(getString(R.string.xOfy, "" + (this.position + 1), "" + state.totalNumberOfNodes));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and drops the static list so that neither is held after this
        // activity ends.
        nodeViewPager.setAdapter(null);
        nodes = null;
    }

    @SuppressWarnings("unused")
    @Subscribe()
    public void closeNodeView(CloseNodeViewEvent closeNodeViewEvent) {
        // Closes the viewer whatever the event carries.
        finish();
    }

    @Override
    public void loadMoreData(int currentPage) {
        // The requested page is stored in the state before the call. Results are handled on the
        // main thread by the presenter, and errors appear in a dialog.
        state.currentPage = currentPage;
        compositeSubscription.add(getNodesRequest.getNodes(params.getParentId(), params.getOrderBy(), params.isReverse(), state.currentPage, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        nodes -> presenter.renderPage(nodes.getNodes(), currentPage),
                        e -> DialogHelper.showError(ViewNodeActivity.this, R.string.errorRetrievingNodes, e)
                ));
    }

    @Override
    public void onNodeEventReceived(NodeEvent nodeEvent) {

        // The changed node's cached download and offline copy are removed before any redraw, so a
        // later view fetches fresh data.
        Node changedNode = NodeAction.Companion.getNode(nodeEvent);

        StackDownloadManager.removeCachedData(ViewNodeActivity.this, changedNode);

        OfflineManager.deleteFromOfflineStorage(ViewNodeActivity.this, changedNode);

        // Only the shown node is redrawn, and only when its id equals the event's new id. The
        // check and the redraw run on the UI thread.
        runOnUiThread(() -> {
            int currentItem = nodeViewPager.getCurrentItem();

            Node currentNode = adapter.getNode(currentItem);

            // Only the page in view is redrawn, and only when its id equals the event's new id as
            // a string.
            if (currentNode != null && currentNode.getId().equals(nodeEvent.getNewId().toString())) {
                adapter.refreshNodeAt(currentItem);
            }
        });
    }

    /**
     * Registered in onPageSelected when the selected page's viewer was not built yet, and called
     * once it is.
     */
    @Override
    public void viewInstantiated(NodeViewer nodeViewer) {

        // Now we can proceed to display the current node
        nodeViewer.displayNode();
    }
}
