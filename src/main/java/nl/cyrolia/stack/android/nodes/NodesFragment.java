/*
 * Shows a folder listing in NodesView and drives what the user can do with it: upload, new folder,
 * photo and document scan from the floating action menu, text and voice search, the options menu,
 * and live updates from a server event stream. Most actions first resolve the current folder's
 * parent id through ParentIdRetriever and stackApi, then act on the main thread, and results from
 * started activities come back through onActivityResult to NodesOnActivityResultHelper. The
 * EventBus registration and the node stream both live from onResume to onPause. stackApi is only
 * assigned in onActivityCreated, so every handler that uses it depends on that step having run.
 * Offline update checks are cancelled at pause, while other work in compositeSubscription runs
 * until onDestroy.
 */
package nl.cyrolia.stack.android.nodes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.BaseFragment;
import nl.cyrolia.stack.android.MainActivity;
import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.directories.CreateDirectoryBody;
import nl.cyrolia.stack.android.backend.newfolder.ParentIdRetriever;
import nl.cyrolia.stack.android.backend.nodes.events.NodeEvent;
import nl.cyrolia.stack.android.camera.TakeImageUtils;
import nl.cyrolia.stack.android.common.RequestCodes;
import nl.cyrolia.stack.android.common.dialogs.AskFolderNameDialog;
import nl.cyrolia.stack.android.common.dialogs.DialogHelper;
import nl.cyrolia.stack.android.common.dialogs.SortModeSelectedEvent;
import nl.cyrolia.stack.android.common.event.MessageEvent;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.menu.HandleOpenWithMenuItem;
import nl.cyrolia.stack.android.common.menu.HandleSendMenuItem;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.common.views.NodesViewState;
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent;
import nl.cyrolia.stack.android.documentscanner.ImageAnalyzer;
import nl.cyrolia.stack.android.documentscanner.PdfConverter;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.login.AccountActivity;
import nl.cyrolia.stack.android.nodes.event.CheckCachedNodesForUpdatesEvent;
import nl.cyrolia.stack.android.nodes.event.CheckOfflineNodesForUpdatesEvent;
import nl.cyrolia.stack.android.nodes.event.NodeSelectedEvent;
import nl.cyrolia.stack.android.nodes.eventstream.NodeEventReceivedListener;
import nl.cyrolia.stack.android.nodes.eventstream.NodeStreamSubscriber;
import nl.cyrolia.stack.android.nodes.viewer.NodeDeletedEvent;
import nl.cyrolia.stack.android.nodes.viewer.NodeRequestParams;
import nl.cyrolia.stack.android.nodes.views.list.SelectionModeChangedEvent;
import nl.cyrolia.stack.android.nodes.views.selection.NodeSelectionHandlerFactory;
import nl.cyrolia.stack.android.offline.OfflineManager;
import nl.cyrolia.stack.android.search.DisplaySearchResults;
import nl.cyrolia.stack.android.search.DisplayVoiceSearch;
import nl.cyrolia.stack.android.search.RecentSearchView;
import nl.cyrolia.stack.android.search.Searcher;
import nl.cyrolia.stack.android.search.VoiceSearchRecognitionListener;
import nl.cyrolia.stack.android.uploads.ManualUploadsHandler;
import nl.cyrolia.stack.android.util.IntentUtil;
import nl.cyrolia.stack.android.util.PermissionHelper;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.database.UploadStatusRepository;
import nl.cyrolia.stack.android.util.network.NetworkWifiChecker;
import nl.cyrolia.stack.android.util.network.WifiChecker;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import nl.cyrolia.stack.android.util.preferences.MapState;
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences;
import nl.cyrolia.stack.android.util.preferences.SearchPreferences;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class NodesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, NodeEventReceivedListener {

    /**
     * Argument key for the Type passed to newInstance; onActivityCreated reads it back with the
     * same key.
     */
    public static final String NODES_TYPE = "NODES_TYPE";

    /**
     * Saved-state key for currentPhotoPath, so the path of a photo being taken survives recreation
     * while the camera app is in front.
     */
    public static final String OUTSTATE_CURRENT_PHOTO_PATH = "currentPhotoPath";

    /**
     * Used with the fragment's own requestPermissions, so the answer comes back to
     * onRequestPermissionsResult in this class and is matched there.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 300;
    /**
     * Both camera request codes are started through ActivityCompat on the activity, so their
     * results go to the activity's onActivityResult, not this fragment's; the code tells a plain
     * photo (500) from a document scan (501).
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 500;
    public static final int REQUEST_CODE_TAKE_PICTURE_FOR_DOC = 501;

    private NodesView nodesView;
    private NodesMenuHandler nodesMenuHandler;
    private SuperAndroidQuery aq;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionsMenu floatingActionsMenu;

    /**
     * Handed to OfflineManager.applyNodeActions when offline nodes are brought up to date.
     */
    private WifiChecker wifiChecker = new NetworkWifiChecker();

    private StackApi stackApi;
    /**
     * Created in onActivityCreated and handed, without being subscribed here, to OfflineManager
     * and to nodesMenuHandler.
     */
    private Observable<Boolean> writeOfflineStoragePermission;
    private RxPermissions rxPermissions;
    private MenuItem voiceSearchMenuItem;
    private Type type;
    /**
     * Absolute path of the file the camera writes to; set in startCamera before the camera starts,
     * saved in onSaveInstanceState and restored in onActivityCreated, where it falls back to "" if
     * the bundle lacks it.
     */
    private String currentPhotoPath;
    private SpeechRecognizer speechRecognizer;
    /**
     * Each recognised phrase is run as a normal text search; the callback returns Unit.INSTANCE
     * because the listener takes a Kotlin function type.
     */
    private final VoiceSearchRecognitionListener recognitionListener = new VoiceSearchRecognitionListener(terms -> {
        performSearch(terms);
        return Unit.INSTANCE;
    });
    /**
     * Kept apart from compositeSubscription so onPause can cancel only the offline checks; clear()
     * leaves it usable for adds after the next resume.
     */
    private final CompositeSubscription offlineNodeUpdateSubscriptions = new CompositeSubscription();

    /**
     * Built in onCreate and passed to NodesOnActivityResultHelper for uploads that start from
     * activity results.
     */
    private ManualUploadsHandler manualUploadsHandler;

    /**
     * A new instance is made on each logged-in onResume and closed in onPause, so one stream
     * connection at most belongs to each resumed period.
     */
    private NodeStreamSubscriber nodeStreamSubscriber;

    public static NodesFragment newInstance(Type type) {
        NodesFragment fragment = new NodesFragment();
        Bundle arguments = new Bundle();
        // The Type goes into the arguments bundle rather than a field so it is still there after
        // the system recreates the fragment.
        arguments.putSerializable(NODES_TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public NodesView getNodesView() {
        return nodesView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext throws when the fragment is not attached; onCreate runs after attach, so
        // a context is present here.
        manualUploadsHandler = new ManualUploadsHandler(new UploadStatusRepository(requireContext()));
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_nodes, container, false);
        aq = new SuperAndroidQuery(view);
        nodesView = aq.id(R.id.nodes_view).getView(NodesView.class);
        swipeRefreshLayout = aq.id(R.id.swipeRefresh).getView(SwipeRefreshLayout.class);
        // A pull gesture calls onRefresh, which reloads the list; refreshReady(RefreshReadyEvent)
        // stops the spinner again.
        swipeRefreshLayout.setOnRefreshListener(this);
        aq.id(R.id.actionUpload).clicked(v -> upload());
        aq.id(R.id.actionNewFolder).clicked(v -> newFolder());
        aq.id(R.id.takePicture).clicked(v -> takePicture());
        aq.id(R.id.scanDocument).clicked(v -> scanDocument());
        floatingActionsMenu = aq.id(R.id.nodesFabActionsMenu).getView(FloatingActionsMenu.class);
        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
        // The menu handler shares compositeSubscription, so its work is cancelled with the
        // fragment's in onDestroy; scanned images pass from ImageAnalyzer to PdfConverter and then
        // to upload handling.
        nodesMenuHandler = new NodesMenuHandler(getContext(),
            this,
            nodesView,
            compositeSubscription,
            new ImageAnalyzer(
                new PdfConverter(
                    new ManualUploadsHandler(
                        new UploadStatusRepository(requireContext())
                    )
                )
            ));
        return view;
    }

    /**
     * Both permission callbacks launch the camera exactly as when the permission was already held;
     * the boolean only selects the plain photo or the document request code.
     */
    public void cameraPermissionGranted() {
        startCamera(false);
    }

    public void cameraPermissionDocumentGranted() {
        startCamera(true);
    }

    private void takePicture() {
        floatingActionsMenu.collapse();
        // With the permission already granted the camera starts at once; otherwise the request
        // goes through the activity, so its result arrives with the plain photo request code in
        // the activity rather than here.
        if (PermissionHelper.hasCameraPermission(getContext())) {
            startCamera(false);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, RequestCodes.REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    private void scanDocument() {
        floatingActionsMenu.collapse();
        // Same as takePicture, but the document request code lets the permission answer continue
        // as a scan.
        if (PermissionHelper.hasCameraPermission(getContext())) {
            startCamera(true);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, RequestCodes.REQUEST_CODE_CAMERA_PERMISSION_DOCUMENT);
        }
    }

    private void newFolder() {
        // The parent id is resolved before the name dialog opens. On error a message is shown and
        // the action menu stays expanded.
        compositeSubscription.add(
                ParentIdRetriever.getParentId(stackApi, nodesView.getCurrentLevelParentId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(parentId -> {
                            // The resolved parent id goes to the dialog; onEvent(NewFolderEvent)
                            // later creates the directory from the parent id and name carried by
                            // its event.
                            AskFolderNameDialog.newInstance(parentId).show(getFragmentManager(), "askFolderNameDialog");
                            floatingActionsMenu.collapse();
                        }, error -> DialogHelper.showError(getContext(), R.string.folder_creation_failed, error)));
    }

    private void upload() {

        // The chooser wraps the content request so the user can pick the app that supplies the
        // file; its result returns through onActivityResult with request code 100.
        Intent getContentIntent = IntentUtil.createAskForContentIntent(getContext());

        // Each opening of the picker adds one to the counter, for example 3 becomes 4, whether or
        // not a file is then chosen.
        OnboardPreferences.setReviewTaskCounter(getContext(), OnboardPreferences.reviewTaskCounter(getContext()) + 1);

        Intent chooser = Intent.createChooser(getContentIntent, getString(R.string.get_content_title));

        startActivityForResult(chooser, 100);
        floatingActionsMenu.collapse();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelled pickers do nothing. The parent id is resolved
        // first and the request code is passed on, so NodesOnActivityResultHelper decides what the
        // result means; failures are only logged.
        if (resultCode == Activity.RESULT_OK) {
            compositeSubscription.add(
                    ParentIdRetriever.getParentId(stackApi, nodesView.getCurrentLevelParentId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(parentId -> NodesOnActivityResultHelper.onActivityResult(
                                    requestCode,
                                    data,
                                    stackApi,
                                    getContext(),
                                    parentId,
                                    nodesView.getSelectedNodes(),
                                    compositeSubscription,
                                    manualUploadsHandler), Timber::e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored device token is the sign of being logged in; without it the user is sent to
        // AccountActivity.
        if (isLoggedIn().isPresent()) {
            EventBus.getDefault().register(this);
            // A read timeout of 0 disables the read timeout so the long-lived stream is not closed
            // while idle, and a ping every 10 seconds keeps the connection checked; the token's
            // get() follows the isPresent check above.
            nodeStreamSubscriber = new NodeStreamSubscriber(
                    new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS)
                            .pingInterval(10, TimeUnit.SECONDS)
                            .build(),
                    new Gson(),
                    LoginPreferences.getDeviceToken().get(),
                    this
            );
            // connect needs a context, so it is skipped while the fragment is detached.
            if(getContext() != null) {
                nodeStreamSubscriber.connect(getContext());
            }


        } else {
            // These three flags start AccountActivity as the root of a new task and clear the old
            // one, so Back cannot return to this listing.
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }

    }

    private Optional<String> isLoggedIn() {
        return LoginPreferences.getDeviceToken();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so events posted while the fragment is paused are
        // not delivered here, apart from sticky ones on the next register.
        EventBus.getDefault().unregister(this);
        // Cancels any running offline update checks; because clear() is used rather than
        // unsubscribe(), new checks can still be added after resuming.
        offlineNodeUpdateSubscriptions.clear();
        if (nodeStreamSubscriber != null) {
            nodeStreamSubscriber.close();
        }
    }

    @Override
    public void onDestroy() {
        // Ends every operation still in compositeSubscription, including those started by
        // NodesView and the menu handler.
        compositeSubscription.clear();
        if (speechRecognizer != null) {
            // The recogniser holds a connection to the recognition service and is created only
            // once voice search is used, hence the null check.
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CheckOfflineNodesForUpdatesEvent event) {
        // Each subscription is kept in offlineNodeUpdateSubscriptions so onPause can cancel them all. A null
        // metaData gives an empty action list, so the stream still completes and RefreshNodeEvent is still posted.
        offlineNodeUpdateSubscriptions.add(stackApi
                .getNodeEvents(
                        event.getOldestModifiedDate(),
                        event.getFolder())
                .map(nodeEvents -> event.getMetaData() != null
                        ? nodeEvents.getActions(event.getMetaData())
                        : new ArrayList<nl.cyrolia.stack.android.backend.nodes.events.NodeAction>())
                .flatMap(nodeActions -> OfflineManager.applyNodeActions(
                        getContext(),
                        nodeActions,
                        writeOfflineStoragePermission,
                        wifiChecker))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        n -> Timber.d("Node marked as offline"),
                        throwable -> Timber.e(throwable),
                        () -> {
                            Timber.d("Node marked as offline");
                            EventBus.getDefault().post(new RefreshNodeEvent());
                        }));
    }

    @Subscribe
    public void onEvent(CheckCachedNodesForUpdatesEvent event) {
        compositeSubscription.add(stackApi
                .getNodeEvents(
                        event.getOldestModifiedDate(),
                        event.getFolder())
                .map(nodeEvents -> {
                    return nodeEvents.getActions(event.getMetaData());
                })
                .flatMap(nodeActions -> StackDownloadManager.applyNodeActions(
                        getContext(),
                        nodeActions))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        n -> Timber.d("Node deleted from offline location"),
                        Timber::e));
    }

    @Subscribe
    public void onEvent(final NodeSelectedEvent event) {
        compositeSubscription.add(ParentIdRetriever.getParentId(StackApiFactory.getInstance().getStackApi(),
                nodesView.getCurrentLevelParentId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        parentId -> {
                            final MapState mapState = nodesView.getMapState();
                            NodeSelectionHandlerFactory.create(
                                    getContext(),
                                    event.getNode().getNode())
                                    .handle(
                                            getContext(),
                                            event.getNodes(),
                                            event.getPosition(),
                                            new NodeRequestParams(
                                                    nodesView.getCurrentPage(),
                                                    parentId,
                                                    mapState.getSorting().getFieldName(),
                                                    mapState.getSorting().isReverse(),
                                                    nodesView.getTotalNumberOfNodes()
                                            ));
                        },
                        error -> {
                            Timber.e(error);
                        }
                ));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // RxPermissions is built from the activity, which is available here.
        rxPermissions = new RxPermissions(getActivity());
        writeOfflineStoragePermission = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // From here on stackApi is set; any handler that used it before this point would find it
        // null.
        stackApi = StackApiFactory.getInstance().getStackApi();

        type = (Type) getArguments().getSerializable(NODES_TYPE);

        // Camera actions show only in the NODES listing on a device with a camera; a camera device
        // showing any other Type hides both buttons.
        boolean showCameraButtons = TakeImageUtils.INSTANCE.hasCamera(getContext()) && type == Type.NODES;

        aq.id(R.id.takePicture).visibleOrGone(showCameraButtons);
        aq.id(R.id.scanDocument).visibleOrGone(showCameraButtons);

        nodesView.setType(type);
        nodesView.setStackApi(
            stackApi, 
            StackApiFactory.getInstance().getStackCoroutinesApi(), 
            compositeSubscription,
            LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner())
        );
        // The keys must match the ones written in onSaveInstanceState; when present, the saved
        // view state and scroll position are put back before the reload, otherwise the list loads
        // fresh with no position.
        if (savedInstanceState != null && savedInstanceState.containsKey("nl.cyrolia.stack.NodesViewState")) {
            NodesViewState config = (NodesViewState) savedInstanceState.getSerializable("nl.cyrolia.stack.NodesViewState");
            Parcelable layoutManagerState = savedInstanceState.getParcelable("layoutManager");
            nodesView.setState(config);
            nodesView.refresh(layoutManagerState);
            currentPhotoPath = savedInstanceState.getString(OUTSTATE_CURRENT_PHOTO_PATH, "");
        } else {
            nodesView.refresh(null);
        }

        aq.id(R.id.recentSearchView)
                .getView(RecentSearchView.class)
                .setOnRecentSearchTermClicked(term -> {
                    // Guards against a tap arriving after the fragment has lost its context, since
                    // the Searcher needs one.
                    if(getContext() != null) {
                        performSearch(term);
                    }
                    return Unit.INSTANCE;
                });

    }

    private void performSearch(final String term) {
        // The result handlers are called directly instead of posted on the EventBus; observeOn
        // puts them on the main thread, where they show the results and hide the recent-search
        // list.
        final Searcher searcher = new Searcher(getContext(), StackApiFactory.getInstance().getStackApi());
        compositeSubscription.add(
                searcher.search(term)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                nodes -> {
                                    onEvent(new DisplaySearchResults(nodes));
                                    onEvent(new ShowRecentSearchEvent(false));
                                },
                                Timber::e
                        ));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // nodesView is null when state is saved before any view was created, so only the photo
        // path may be written then.
        if (nodesView != null) {
            Parcelable layoutManagerState = nodesView.getLayoutManagerState();
            outState.putSerializable("nl.cyrolia.stack.NodesViewState", nodesView.getState());
            outState.putParcelable("layoutManager", layoutManagerState);
        }
        if (currentPhotoPath != null) {
            outState.putString(OUTSTATE_CURRENT_PHOTO_PATH, currentPhotoPath);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The items shown depend on the current map state and on the Type of this listing.
        nodesMenuHandler.onCreateOptionsMenu(menu, inflater, nodesView.getMapState(), type);
        // Kept so DisplayVoiceSearch events can show or hide it later; it stays null until the
        // menu is built, which that handler checks.
        voiceSearchMenuItem = menu.findItem(R.id.voiceSearch);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The superclass result is ignored; each branch decides the return value itself.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.send) {
            compositeSubscription.add(HandleSendMenuItem.send(getContext(), nodesView.getSelectedNode()));
            return true;
        } else if (item.getItemId() == R.id.openwith) {
            compositeSubscription.add(HandleOpenWithMenuItem.openWith(getContext(), nodesView.getSelectedNode()));
            return true;
        } else if (item.getItemId() == R.id.search) {
            // Search can only be toggled when hosted by MainActivity; elsewhere the item is still
            // reported as handled.
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).toggleSearch(item);
            }
            return true;
        } else if (item.getItemId() == R.id.voiceSearch) {
            if (PermissionHelper.hasRecordAudioPermission(getContext())) {
                startVoiceSearch();
            } else {
                askForRecordAudioPermission();
            }
        }
        // Items not handled above, for example sorting or offline actions, go to the menu handler
        // together with the storage permission observable.
        return nodesMenuHandler.onOptionsItemSelected(item, writeOfflineStoragePermission);
    }

    private void askForRecordAudioPermission() {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_RECORD_AUDIO_PERMISSION) {
            // An empty grantResults array means the request was cancelled, so voice search is only
            // started after an explicit grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceSearch();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The flag picks the request code: true starts the camera with 501 for a document scan, false
     * with 500 for a plain photo. Both branches write to a file given through EXTRA_OUTPUT.
     */
    private void startCamera(boolean takePictureForDocument) {
        Context context = getContext();
        // A detached fragment has no context to create the file or show a toast, so nothing
        // happens.
        if (context != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                // Create the File where the photo should go
                photoFile = TakeImageUtils.INSTANCE.createImageFile(context);
            } catch (Exception ex) {
                // Error occurred while creating the File
                Toast.makeText(context, R.string.take_picture_error, Toast.LENGTH_SHORT).show();
                // After a failed file creation the camera is not started; the user only sees the
                // toast.
                photoFile = null;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored before launching so that the result handling can find the image through
                // getCurrentPhotoPath, even after recreation.
                currentPhotoPath = photoFile.getAbsolutePath();
                // The content URI lets the camera app write the file without direct file access;
                // the authority must match a FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(context,
                        "nl.cyrolia.stack.provider",
                        photoFile);
                if (takePictureForDocument) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    try {
                        // Starting fails when no app can take the picture; the exception becomes a
                        // toast instead of a crash.
                        ActivityCompat.startActivityForResult(getActivity(), takePictureIntent, REQUEST_CODE_TAKE_PICTURE_FOR_DOC, new Bundle());
                    } catch (Exception ex) {
                        Toast.makeText(context, R.string.no_camera_available, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    try {
                        ActivityCompat.startActivityForResult(getActivity(), takePictureIntent, REQUEST_CODE_TAKE_PICTURE, new Bundle());
                    } catch (Exception ex) {
                        Toast.makeText(context, R.string.no_camera_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void startVoiceSearch() {
        // Created once and reused by later voice searches; onDestroy releases it.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        }
        // When no recognition service is available, nothing happens and no message is shown.
        if (SpeechRecognizer.isRecognitionAvailable(getContext())) {
            speechRecognizer.setRecognitionListener(recognitionListener);
            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Free-form model, since search terms are open text rather than commands.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizer.startListening(intent);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Fully delegated; the handler adjusts item visibility each time the menu is invalidated.
        nodesMenuHandler.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // null means no saved scroll position to restore.
        nodesView.refresh(null);
    }

    /**
     * Sticky: a RefreshNodesEvent posted while unregistered is still delivered at the next
     * register in onResume, since it is not removed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshReady(RefreshNodesEvent event) {
        nodesView.refreshAndRememberState();
        // Invalidating rebuilds the options menu so its items match the refreshed list.
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(MessageEvent messageEvent){
        if(getContext() != null){
            Toast
                    .makeText(getContext(), messageEvent.getMessageResource(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * When refreshing the list is ready.
     * Update the swipe refresh (stop spinning) and the options menu
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshReady(RefreshReadyEvent event) {
        // Stops the pull-to-refresh spinner, refreshes the menu and sends the current folder name
        // to the toolbar.
        swipeRefreshLayout.setRefreshing(false);
        getActivity().invalidateOptionsMenu();
        String breadcrumbsString = nodesView.getCurrentFolderName();
        EventBus.getDefault().post(new UpdateToolbarEvent(breadcrumbsString));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void mapSelected(MapSelectedEvent event) {
        // The sticky event lets a folder chosen elsewhere be opened once this fragment is
        // registered again.
        nodesView.onDirClicked(event.getNode(), 0);
        // Remove found event, so that we don't transition again when navigating to this fragment
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ShowRecentSearchEvent event) {
        // The recent-search list and the swipe layout are shown in turn: a visible event shows the
        // list and hides the listing, a hidden one does the reverse.
        final RecentSearchView recentSearchView = aq.id(R.id.recentSearchView).getView(RecentSearchView.class);
        if (getContext() != null) {
            recentSearchView.update(SearchPreferences.INSTANCE.getRecentSearchTerms(getContext()));
        }
        recentSearchView.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
        aq.id(R.id.swipeRefresh).getView().setVisibility(event.isVisible() ? View.GONE : View.VISIBLE);
        // Only when the event asks for it is the listing put back to its previous state, for
        // example after leaving search.
        if (event.isResetNodesView()) {
            nodesView.restore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplaySearchResults displaySearchResults) {
        // Search results are always shown in NODES mode, whatever Type this fragment was created
        // with.
        nodesView.setType(Type.NODES);
        nodesView.displaySearchResults(displaySearchResults.getNodes());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplayVoiceSearch displayVoiceSearch) {
        // The item is null until onCreateOptionsMenu has run; events before that are dropped.
        if (voiceSearchMenuItem != null) {
            voiceSearchMenuItem.setVisible(displayVoiceSearch.getVisible());
        }
    }

    @Subscribe
    public void onEvent(AskFolderNameDialog.NewFolderEvent event) {
        compositeSubscription.add(
                stackApi.createDirectory(new CreateDirectoryBody(event.getParentId(), event.getName()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(v -> {
                            DialogHelper.showInfo(getContext(), R.string.folder_created);
                            // The listing is reloaded so the new folder appears.
                            nodesView.refresh(null);
                        }, error -> DialogHelper.showError(getContext(), R.string.folder_creation_failed, error)));
    }

    public boolean onBackPressed() {
        // Returns true when nodesView handled Back itself, for example by going up a folder level.
        return nodesView.handleBackPress();
    }

    @Subscribe
    public void sortModeSelected(SortModeSelectedEvent event) {
        nodesView.setSort(event.getSortFields());
    }

    @Subscribe
    public void nodeDeleted(NodeDeletedEvent event) {
        nodesView.nodeDeleted(event.getNode());
    }

    @Subscribe
    public void selectionModeChanged(SelectionModeChangedEvent event) {
        // Changing the selection closes the action menu so it does not stay open during selection.
        if (floatingActionsMenu.isExpanded()) {
            floatingActionsMenu.collapse();
        }
        getActivity().invalidateOptionsMenu();
        // With a selection, the toolbar shows the count, for example 3 nodes gives
        // toolbar_selected_nodes formatted with "3"; with none it shows the folder name again.
        if (event.getNumberOfSelectedNodes() > 0) {
            EventBus.getDefault().post(new UpdateToolbarEvent(getString(R.string.toolbar_selected_nodes, String.valueOf(event.getNumberOfSelectedNodes()))));
        } else {
            EventBus.getDefault().post(new UpdateToolbarEvent(nodesView.getCurrentFolderName()));
        }
    }

    @Override
    public void onNodeEventReceived(NodeEvent nodeEvent) {
        // Only events inside the shown folder cause a refresh. The rows are read on the UI thread,
        // whatever thread delivered the event.
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            if(nodesView.nodeFromEventWithinCurrentFolder(nodeEvent)) {
                // Posted as RefreshNodesEvent and handled by refreshReady on the main thread,
                // which reloads and keeps the view state.
                EventBus.getDefault().post(new RefreshNodesEvent());
            }
        });
    }
}
