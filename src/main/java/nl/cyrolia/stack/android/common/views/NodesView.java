/*
 * Shows a paged list of storage nodes and lets the user browse into folders, go back, search, sort
 * and select rows. Folder depth is kept on a NodesViewBrowseState stack, and each push saves the
 * list's scroll state so that going back can restore it. Each load goes through getNodes, which
 * cancels any pending request and picks the trash or non-trash query. Results are wrapped as rows
 * and handed to NodesPresenter, and an event is posted on the EventBus when loading ends.
 * setStackApi must be called before any load or selectAll, since those use the APIs, subscription
 * holder and scope it stores.
 */
package nl.cyrolia.stack.android.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlinx.coroutines.CoroutineScope;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.StackCoroutinesApi;
import nl.cyrolia.stack.android.backend.nodes.GetAllNodesRequest;
import nl.cyrolia.stack.android.backend.nodes.GetNodesRequest;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.Nodes;
import nl.cyrolia.stack.android.backend.nodes.SortFields;
import nl.cyrolia.stack.android.backend.nodes.events.NodeEvent;
import nl.cyrolia.stack.android.common.extensions.NodeExtensionsKt;
import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.RefreshReadyEvent;
import nl.cyrolia.stack.android.nodes.Type;
import nl.cyrolia.stack.android.nodes.event.CheckCachedNodesForUpdatesEvent;
import nl.cyrolia.stack.android.nodes.event.CheckOfflineNodesForUpdatesEvent;
import nl.cyrolia.stack.android.nodes.event.NodeSelectedEvent;
import nl.cyrolia.stack.android.nodes.model.Footer;
import nl.cyrolia.stack.android.nodes.model.NodeRow;
import nl.cyrolia.stack.android.nodes.model.NodeRowView;
import nl.cyrolia.stack.android.nodes.views.list.EndlessRecyclerViewScrollListener;
import nl.cyrolia.stack.android.nodes.views.list.NodeRecyclerAdapter;
import nl.cyrolia.stack.android.nodes.views.list.SelectionModeChangedEvent;
import nl.cyrolia.stack.android.nodes.views.list.ViewType;
import nl.cyrolia.stack.android.offline.OfflineManager;
import nl.cyrolia.stack.android.offline.OfflineNodeMetaData;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.formatters.Formatter;
import nl.cyrolia.stack.android.util.formatters.FormatterChain;
import nl.cyrolia.stack.android.util.formatters.LastModifiedRelativeNodeFormatter;
import nl.cyrolia.stack.android.util.formatters.SizeFormatter;
import nl.cyrolia.stack.android.util.logging.Log;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import nl.cyrolia.stack.android.util.preferences.MapState;
import nl.cyrolia.stack.android.util.preferences.ViewPreferences;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public final class NodesView extends RelativeLayout implements NodeRecyclerAdapter.OnNodeClickListener {

    private static final String TAG = NodesView.class.getSimpleName();
    /**
     * Types whose root level is loaded with a null id when back navigation empties the stack.
     */
    private static final EnumSet<Type> SHARES_AND_FAVORITES = EnumSet.of(Type.FAVORITES, Type.SHARES);

    /**
     * Package-visible and null until set by setState or elsewhere, so callers check for null
     * before using it.
     */
    NodeRecyclerAdapter adapter;

    private final boolean allowMultiSelect;
    private final EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Browse stack saved by displaySearchResults and put back by restore. It holds the same
     * object, not a copy.
     */
    private NodesViewBrowseState backup;
    // browseState is used for keeping track of the folder depth
    private NodesViewBrowseState browseState = new NodesViewBrowseState();

    /**
     * Rows currently shown, shared with the adapter built in setState, so changes to it must be
     * followed by adapter notifications.
     */
    final List<NodeRowView> nodes = new ArrayList<>(10);
    /**
     * Sorting and layout for the current folder, reloaded from ViewPreferences on every fetch and
     * keyed by folder id.
     */
    MapState mapState = new MapState();
    private Type type = Type.NODES;
    private String initialParentId = "";
    private boolean allEnabled = false;

    final TextView emptyView;
    private final TopBarLoader loader;
    final RecyclerView filesRecyclerView;
    private StackCoroutinesApi stackCoroutinesApi;
    private GetAllNodesRequest getAllNodesRequest;
    DividerItemDecoration itemDecoration;
    final Formatter<Node> detailsFormatter;
    boolean endReached = false;

    private StackApi stackApi;
    private Subscription getNodesSubscription;
    private CompositeSubscription compositeSubscription;

    private CoroutineScope scope;


    /**
     * Total reported by the last response, which can be larger than the number of rows loaded so
     * far.
     */
    private long totalNumberOfNodes;
    /**
     * Page index of the most recent request. Page 0 replaces the list and higher pages are further
     * loads from scrolling.
     */
    private int currentPage;
    private final NodesPresenter nodesPresenter;

    public void setInitialParentId(String initialParentId) {
        this.initialParentId = initialParentId;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public NodesView(Context context) {
        this(context, null);
    }

    public NodesView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated before the views below are looked up.
        inflate(context, R.layout.nodes_view, this);
        final SuperAndroidQuery androidQuery = new SuperAndroidQuery(this);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NodesView);

        emptyView = androidQuery.id(R.id.emptyView).getTextView();
        if (a != null) {
            // index 1: no files text, index 0: multi select enabled
            emptyView.setText(a.getString(1));
            allowMultiSelect = a.getBoolean(0, true);
            a.recycle();
        } else {
            allowMultiSelect = true;
        }

        loader = androidQuery.id(R.id.loader).getView(TopBarLoader.class);
        loader.setColors(new int[]{ContextCompat.getColor(context, R.color.headerColor), ContextCompat.getColor(context, R.color.colorPrimary)});

        filesRecyclerView = androidQuery.id(R.id.filesRecyclerView).getView(RecyclerView.class);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Loads the next page of whichever folder is on top of the browse stack, or the root level
        // when the stack is empty.
        scrollListener = new EndlessRecyclerViewScrollListener(50) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount, final RecyclerView view) {
                if (!getBrowserStateOrDefaultIfNull().isEmpty()) {
                    final NodesViewBrowseState.BrowseStateEntry entry = getBrowserStateOrDefaultIfNull().peek();
                    getNodes(entry.getNode().getId(), entry.getLayoutManagerState(), page);
                } else {
                    getNodes(null, null, page);
                }
            }
        };
        // we add one to the numberOfNonDataRows to account for the footer
        scrollListener.setNumberOfNonDataRows(1);
        filesRecyclerView.addOnScrollListener(scrollListener);

        itemDecoration = new DividerItemDecoration(context);
        filesRecyclerView.addItemDecoration(itemDecoration);

        // Builds the detail line for a row by joining its size and relative last-modified time
        // with ", ".
        detailsFormatter = new FormatterChain<>(
                ", ",
                Arrays.asList(new SizeFormatter(), new LastModifiedRelativeNodeFormatter(context))
        );

        // Created last, as the presenter receives this view with all its fields already set.
        nodesPresenter = new NodesPresenter(this, allowMultiSelect);
    }

    // check potential node hits based on it's path. if it contains the containing folder
    // return the boolean result
    public boolean nodeFromEventWithinCurrentFolder(NodeEvent event) {
        // Returns true if any shown row that has a path has a containing folder appearing as a
        // substring of the event's path. Rows without a path never match, and an empty list gives
        // false.
        return new FArrayList<>(nodes)
                .find(node -> {
                    if (node.getNode().getPath() != null) {
                        String containingFolder = NodeExtensionsKt.containingFolder(node.getNode());
                        return event.getPath().contains(containingFolder);
                    }
                    return false;
                }).isPresent();
    }

    public Optional<Node> findNode(final String uuid) {
        // Linear search by id over the shown rows. uuid must not be null, since equals is called
        // on it.
        return new FArrayList<>(nodes)
                .map(NodeRowView::getNode)
                .find(node -> uuid.equals(node.getId()));
    }

    public long getTotalNumberOfNodes() {
        return totalNumberOfNodes;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setStackApi(final StackApi stackApi, StackCoroutinesApi stackCoroutinesApi, final CompositeSubscription compositeSubscription, CoroutineScope scope) {
        this.stackApi = stackApi;
        this.stackCoroutinesApi = stackCoroutinesApi;
        this.compositeSubscription = compositeSubscription;
        this.scope = scope;
        // The all-nodes request is built here, so selectAll can only work after this call.
        getAllNodesRequest = new GetAllNodesRequest(stackCoroutinesApi, getContext());
    }

    public Optional<String> getCurrentLevelParentId() {
        // Absent only when browseState is null, as restore can leave it. Otherwise the stack
        // decides, which may block on a network lookup when the stack and list are both empty.
        if (browseState == null) {
            return Optional.absent();
        }

        return browseState.getCurrentLevelParentId(nodes);
    }

    public ViewType toggleView() {
        return nodesPresenter.toggleView();
    }

    public boolean handleBackPress() {
        // Back first leaves multi-select mode, if active, before leaving a folder.
        if (adapter != null && adapter.isMultiSelect()) {
            disableMultiSelect();
            return true;
        }

        if (!getBrowserStateOrDefaultIfNull().isEmpty()) {
            // Pops the current folder. With stack [A, B] while viewing B, popping B loads B's
            // parent, which is A. It reuses the scroll state saved when B was entered, so A's list
            // returns to where the user left it.
            final NodesViewBrowseState.BrowseStateEntry entry = getBrowserStateOrDefaultIfNull().pop();

            final String parentId = (getBrowserStateOrDefaultIfNull().isEmpty() && SHARES_AND_FAVORITES.contains(type)) ?
                    null : entry.getNode().getParentID();

            getNodes(parentId, entry.getLayoutManagerState(), 0);
            String folderName = getCurrentFolderName();
            EventBus.getDefault().post(new UpdateToolbarEvent(folderName));
            return true;
        }

        // False at the root level, leaving the back press to the caller.
        return false;
    }

    public String getCurrentFolderName() {
        if (browseState == null) {
            return "";
        }

        return browseState.getCurrentFolderName();
    }

    private void disableMultiSelect() {
        adapter.disableMultiSelect();
        // Selection flags live on the nodes themselves, so they are cleared there as well as in
        // the adapter before redrawing.
        removeSelectedStateFromNodes();
        adapter.notifyDataSetChanged();
    }

    void removeSelectedStateFromNodes() {
        for (final NodeRowView node : nodes) {
            node.getNode().setSelected(false);
        }
    }

    private void getNodes(@Nullable final String id, final Parcelable layoutManagerState, final int page) {
        // Set before the request, so page-0 results and scroll-loaded pages can be told apart.
        currentPage = page;

        loader.startLoading();
        // Cancels an earlier request still in flight, so a slow older response cannot overwrite
        // the newer folder's list.
        if (getNodesSubscription != null && !getNodesSubscription.isUnsubscribed()) {
            getNodesSubscription.unsubscribe();
        }

        if (type != Type.TRASH) {
            getNonTrashNodes(id, layoutManagerState, page);
        } else {
            getTrashNodes(id, layoutManagerState, page);
        }

    }

    private void getNonTrashNodes(@Nullable final String id, final Parcelable layoutManagerState, final int page) {
        // Picks the sort and layout state: the stored files root id when there is no id and no
        // known current level, the current level's parent id when there is no id, otherwise the
        // requested folder's own id.
        if (id == null && !getCurrentLevelParentId().isPresent()) {
            mapState = ViewPreferences.getMapState(LoginPreferences.getFilesNodeIdAsString().isPresent() ? LoginPreferences.getFilesNodeIdAsString().get() : "");
        } else if (id == null && getCurrentLevelParentId().isPresent()) {
            mapState = ViewPreferences.getMapState(getCurrentLevelParentId().get());
        } else {
            mapState = ViewPreferences.getMapState(id);
        }
        // This local shadows the field of the same name. An empty string is passed for non-trash
        // requests.
        String currentPage = "";

        getNodesSubscription = new GetNodesRequest(stackApi, getContext(), type).getNodes(id, mapState.getSorting().getFieldName(), mapState.getSorting().isReverse(), page, currentPage)
                .doOnNext(nodes -> {
                    if (!nodes.getNodes().isEmpty()) {
                        Optional<Node> firstNonDirNode = nodes.getFirstNonDirNode();

                        if (firstNonDirNode.isPresent()) {
                            checkOfflineLocationForDownloadedFiles(firstNonDirNode);
                            checkCacheLocationForDownloadedFiles(firstNonDirNode);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nodes -> {
                    // RefreshReadyEvent is posted on success and on error, so listeners waiting
                    // for a refresh to finish always hear of it.
                    updateNodes(nodes, layoutManagerState, page, false);
                    EventBus.getDefault().post(new RefreshReadyEvent());
                }, e -> {
                    loader.onError();
                    Timber.e(e);
                    EventBus.getDefault().post(new RefreshReadyEvent());
                });
        // Added to the shared holder so whoever owns compositeSubscription can cancel it with the
        // others.
        compositeSubscription.add(getNodesSubscription);
    }

    /**
     * Posts an update check for the folder only when OfflineManager reports offline metadata for
     * the given file.
     */
    private void checkOfflineLocationForDownloadedFiles(final Optional<Node> firstNonDirNode) {
        List<OfflineNodeMetaData> metaData = OfflineManager.createOfflineNodeMetaData(getContext(), firstNonDirNode.get());

        if (!metaData.isEmpty()) {
            EventBus.getDefault().post(new CheckOfflineNodesForUpdatesEvent(NodeExtensionsKt.containingFolder(firstNonDirNode.get()), metaData));
        }
    }

    /**
     * Same check as the offline one, but against StackDownloadManager's cached files, and it posts
     * a separate event.
     */
    private void checkCacheLocationForDownloadedFiles(final Optional<Node> firstNonDirNode) {
        List<OfflineNodeMetaData> metaData = StackDownloadManager.createOfflineNodeMetaData(getContext(), firstNonDirNode.get());

        if (!metaData.isEmpty()) {
            EventBus.getDefault().post(new CheckCachedNodesForUpdatesEvent(NodeExtensionsKt.containingFolder(firstNonDirNode.get()), metaData));
        }
    }
    private void getTrashNodes(@Nullable final String id, Parcelable layoutManagerState, int page) {
        // At the top of the trash there is no folder id, so the id set through setInitialParentId
        // is used.
        String trashNodeId = (id == null) ? initialParentId : id;
        mapState = ViewPreferences.getMapState(trashNodeId);

        // Trash requests pass "file" where non-trash requests pass an empty string.
        String currentPage = "file";
        getNodesSubscription = new GetNodesRequest(stackApi, getContext(), type).getNodes(trashNodeId, mapState.getSorting().getFieldName(), mapState.getSorting().isReverse(), page, currentPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nodes -> {
                    updateNodes(nodes, layoutManagerState, page, false);
                    EventBus.getDefault().post(new RefreshReadyEvent());
                }, e -> {
                    loader.onError();
                    Timber.e(e);
                    EventBus.getDefault().post(new RefreshReadyEvent());
                });
        compositeSubscription.add(getNodesSubscription);
    }
    public Optional<String> getCurrentLevelPath() {
        return getBrowserStateOrDefaultIfNull().getCurrentLevelPath(nodes);
    }

    @Override
    public void onDirClicked(final Node node, final int position) {
        // The scroll state is saved before navigating, so handleBackPress can restore this
        // folder's position. The new folder starts at page 0 with no saved state.
        getBrowserStateOrDefaultIfNull().push(new NodesViewBrowseState.BrowseStateEntry(node, getLayoutManagerState()));
        EventBus.getDefault().post(new UpdateToolbarEvent(node.getName()));
        getNodes(node.getId(), null, 0);
    }

    /**
     * When browseState is null, a new empty stack is returned and is not stored, so pushes onto it
     * are lost.
     */
    public NodesViewBrowseState getBrowserStateOrDefaultIfNull() {
        if (browseState == null) {
            return new NodesViewBrowseState();
        }
        return browseState;
    }

    public Parcelable getLayoutManagerState() {
        // Throws if the RecyclerView has no layout manager. The constructor sets one.
        return filesRecyclerView.getLayoutManager().onSaveInstanceState();
    }

    /**
     *  Set the sort the user has chosen
     * @param fields The list of possible sort fields
     */
    public void setSort(final SortFields fields) {
        mapState.setSorting(fields);

        // Saves the new sort under the current level's id, then reloads page 0 so the list shows
        // in the new order.
        ViewPreferences.setMapState(getCurrentLevelParentId().get(), mapState);
        refresh(null);
    }

    /**
     * Set the list source to be the search results.
     *
     * @param nodes the nodes
     */
    public void displaySearchResults(final Nodes nodes) {
        // Only the browse stack is kept aside. The search results replace the shown rows as page
        // 0.
        backup = getBrowserStateOrDefaultIfNull();
        updateNodes(nodes, null, 0, false);
    }

    /**
     * Reset the view to the previous state (danger).
     */
    public void restore() {
        // Puts back the stack saved by displaySearchResults and reloads it. Without a prior
        // search, backup is null, and the null checks elsewhere then treat the view as being at
        // the root.
        browseState = backup;
        backup = null;
        refresh(null);
    }

    private void updateNodes(final Nodes nodes, final Parcelable layoutManagerState, final int page, Boolean selectionChanged) {
        loader.stopLoading();

        // Page 0 means a new listing: old rows are dropped and the endless-scroll counter is reset
        // so paging starts again.
        if (page == 0) {
            this.nodes.clear();
            scrollListener.resetState();
        }

        // Converts each Node into a NodeRow. No scheduler is given, so this runs at once on the
        // calling thread before rendering.
        Observable.just(nodes.getNodes())
                .flatMapIterable(node -> node)
                .map(node -> new NodeRow(node))
                .toList()
                .subscribe(nodeRowViews -> {
                    totalNumberOfNodes = nodes.getTotal();
                    nodesPresenter.renderNodes(nodes, nodeRowViews, layoutManagerState, page, selectionChanged);
                }, e -> Log.d(TAG, e.getMessage()));
    }

    @Override
    public void onNodeSelected(final NodeRowView nodeRow, final int position) {
        // Sends the selected row together with only the NodeRow entries, leaving out non-node rows
        // such as the footer.
        Observable.from(nodes)
                .filter(node -> node instanceof NodeRow)
                .map(node -> (NodeRow) node)
                .toList()
                .subscribe(onlyNodeRows -> EventBus.getDefault().post(new NodeSelectedEvent(nodeRow, position, onlyNodeRows)));
    }


    public int getNumberOfSelectedNodes() {
        // Throws if no adapter exists yet. numberOfSelectedNodes is the null-checked variant.
        return adapter.getNumberOfSelectedNodes();
    }

    public SortFields getCurrentSort() { return mapState.getSorting(); }

    public void refresh(final Parcelable layoutManagerState) {
        refreshInternal(layoutManagerState);
    }

    private void refreshInternal(final Parcelable layoutManagerState) {
        // Reloads page 0 of the folder on top of the stack, or the root level when the stack is
        // null or empty.
        if (browseState == null || browseState.isEmpty()) {
            getNodes(null, layoutManagerState, 0);
        } else {
            getNodes(browseState.peek().getNode().getId(), layoutManagerState, 0);
        }
        if (adapter != null) {
            // Tells listeners the selection count after the reload starts, as the adapter holds it
            // before new data arrives.
            EventBus.getDefault().post(new SelectionModeChangedEvent(adapter.getNumberOfSelectedNodes()));
        }
    }

    public void refreshAndRememberState() {
        refreshInternal(filesRecyclerView.getLayoutManager().onSaveInstanceState());
    }

    public void nodeDeleted(Node node) {
        if (node != null) {
            int pos = -1;

            for (int i = 0; i < nodes.size(); i++) {
                // Objects.equals keeps null ids from throwing. Only the first row with a matching
                // id is removed.
                if (Objects.equals(nodes.get(i).getNode().getId(), node.getId())) {
                    pos = i;
                    break;
                }
            }

            if (pos >= 0) {
                nodes.remove(pos);
                // Only the removed position is announced, so the adapter must be the one built
                // over this same list.
                adapter.notifyItemRemoved(pos);
            }
        }
    }

    public NodesViewState getState() {
        // The snapshot holds the live browse stack and map state rather than copies.
        return new NodesViewState(getBrowserStateOrDefaultIfNull(), nodes, mapState, type);
    }

    public void setState(final NodesViewState state) {
        if (state != null) {
            // The type is always restored. The stack is replaced only when the saved one is
            // non-null.
            type = state.getType();

            if (state.getStack() != null) {
                browseState = state.getStack();
            }

            if (state.getNodes() != null) {
                // Apply the selectState from the stored nodes to the current ones
                final Map<String, Node> nodesMap = state.getNodeMap();
                // Copies the saved selection flag onto any current row with the same id. Rows not
                // in the saved state keep their flag.
                for (NodeRowView node : nodes) {
                    final Node stateNode = nodesMap.get(node.getNode().getId());
                    if (stateNode != null) {
                        node.getNode().setSelected(stateNode.isSelected());
                    }
                }

                nodes.addAll(state.getNodes());
                // The new adapter works over this view's own list and takes its layout from the
                // saved map state for the restored type.
                adapter = new NodeRecyclerAdapter(nodes, state.getMapState(type).getLayout(), NodesView.this, detailsFormatter, allowMultiSelect);
            }
        }
    }

    public int numberOfSelectedNodes() {
        return (adapter == null) ? 0 : adapter.getNumberOfSelectedNodes();
    }

    public List<Node> getSelectedNodes() {
        return (adapter == null) ? Collections.emptyList() : adapter.getSelectedNodes();

    }
    public Node getSelectedNode() {
        // Throws when nothing is selected, since the list is then empty.
        return getSelectedNodes().get(0);
    }

    public List<Node> getAllNodes() {
        return (adapter == null) ? Collections.emptyList() : adapter.getAllNodes();
    }

    public Node getAllNode() {
        return getAllNodes().get(0);
    }

    public MapState getMapState() {
        return mapState;
    }

    public void selectAll() {
        // Decides whether to select or clear every node. For example, 3 selected of 5 gives 3 < 4,
        // so all get selected. 4 selected of 5 gives 4 < 4, which is false, so all are cleared.
        allEnabled = getSelectedNodes().size() < getAllNodes().size() - 1;

        // Takes the parent from the first node the adapter lists, which throws when the adapter is
        // missing or has no nodes.
        String parentID = getAllNode().getParentID();

        // Fetches every node of that folder in the given scope, sets the selection flag on each,
        // then redraws them as page 0.
        getAllNodesRequest.getAllNodes(parentID, scope, (allNodes) -> {
            for (int i = 0; i < allNodes.getNodes().size(); i++)  {
                allNodes.getNodes().get(i).setSelected(allEnabled);
            }

            updateNodes(allNodes, null, 0, true);
            EventBus.getDefault().post(new SelectionModeChangedEvent(getNumberOfSelectedNodes()));
            // Replaces the last row with a footer sized to the full fetched count.
            nodes.set(nodes.size()-1, new Footer(allNodes.getNodes().size()));

            if (!allEnabled)
                disableMultiSelect();

            // Returns null because the callback's result is unused.
            return null;
        });
    }
}
