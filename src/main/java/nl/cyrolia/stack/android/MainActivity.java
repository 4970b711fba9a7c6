/*
 * Hosts the app's main screen: a navigation drawer whose entries swap one fragment at a time into
 * the holderFragment container, reusing each fragment by its tag and pushing every switch onto the
 * back stack. The field type records the last list-style screen so it survives recreation, while
 * start intents choose the first screen through onCreate or onNewIntent. Back presses pass through
 * the drawer, the search field, the visible list fragment and finally the back stack, and
 * updateTitle works out the toolbar title from whichever tagged fragment is visible. The activity
 * also routes permission and camera results to the fragments that asked for them, counts photo
 * uploads toward an in-app review prompt gated by remote config and stored dates, and toggles the
 * search field while posting EventBus events.
 */
package nl.cyrolia.stack.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.camera.CameraFragment;
import nl.cyrolia.stack.android.camera.CameraImageViewerFragment;
import nl.cyrolia.stack.android.camera.TakeImageUtils;
import nl.cyrolia.stack.android.cast.CastEnabledActivity;
import nl.cyrolia.stack.android.common.RequestCodes;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.guava.Strings;
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent;
import nl.cyrolia.stack.android.documentscanner.ImageAnalyzer;
import nl.cyrolia.stack.android.documentscanner.PdfConverter;
import nl.cyrolia.stack.android.nodes.NodesFragment;
import nl.cyrolia.stack.android.nodes.ShowRecentSearchEvent;
import nl.cyrolia.stack.android.nodes.Type;
import nl.cyrolia.stack.android.search.DisplaySearchResults;
import nl.cyrolia.stack.android.search.DisplayVoiceSearch;
import nl.cyrolia.stack.android.search.Searcher;
import nl.cyrolia.stack.android.settings.SettingsFragment;
import nl.cyrolia.stack.android.trash.TrashFragment;
import nl.cyrolia.stack.android.uploads.ManualUploadsHandler;
import nl.cyrolia.stack.android.uploads.ui.UploadStatusFragment;
import nl.cyrolia.stack.android.util.database.UploadStatusRepository;
import nl.cyrolia.stack.android.util.keyboard.KeyboardUtils;
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences;
import nl.cyrolia.stack.android.util.preferences.PrivacyPreferences;
import nl.cyrolia.stack.android.util.remoteconfig.StackRemoteConfig;
import nl.cyrolia.stack.android.util.version.Version;
import nl.cyrolia.stack.android.widgets.WidgetUpdater;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

import timber.log.Timber;

public class MainActivity extends CastEnabledActivity implements FeatureSearch {

    /**
     * Fragment tags. Each show method looks its fragment up by tag before creating one, so a
     * screen opened again reuses the same instance instead of building a new one.
     */
    public static final String ALL_FILES_FRAGMENT = "allFilesFragment";
    public static final String SHARES_FRAGMENT = "sharesFragment";
    public static final String FAVORITES_FRAGMENT = "favoritesFragment";
    public static final String THRASH_FRAGMENT = "trashFragment";
    public static final String PHOTOS_FRAGMENT = "photosFragment";
    private static final String UPLOADS_FRAGMENT = "uploadsFragment";
    private static final String TAKE_PICTURE_FRAGMENT = "takePictureFragment";
    private static final String IMAGE_PREVIEW_FRAGMENT = "imagePreviewFragment";
    private static final String SETTINGS_FRAGMENT = "settingsFragment";

    /**
     * Intent extra key holding a Type id, written by createStartIntent and read in onCreate and
     * onNewIntent.
     */
    private static final String KEY_FRAGMENT_TO_START = "fragmentToStart";

    /**
     * The screen shown last, saved under "NODES_TYPE". On recreation the fragment manager restores
     * the shown screen itself.
     */
    private Type type = Type.NODES;

    /**
     * Last menu item passed to toggleSearch, kept so onBackPressed can close the search and show
     * that item again. It is null until toggleSearch first runs, and toggleSearch accepts null.
     */
    private MenuItem toggleSearchMenuItem;
    private final StackRemoteConfig stackRemoteConfig = new StackRemoteConfig();
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * Read from remote config in onCreate and again whenever a fetch succeeds. Together with
     * hasCompletedTasks it gates the review prompt in onRestart.
     */
    boolean reviewEnabled;
    int taskPointTarget = 5;
    /**
     * Evaluated once, when the activity object is constructed and before onCreate. Uploads counted
     * later in onActivityResult raise the stored counter but not this value for the same instance.
     * With a target of 5, a stored counter of 4 gives false and 5 gives true.
     */
    boolean hasCompletedTasks = OnboardPreferences.reviewTaskCounter(this) >= taskPointTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        // Runs on every creation, including recreation after a configuration change.
        WidgetUpdater.INSTANCE.updateAllWidgets(this);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        updateRemoteConfig();
        // setDefaultsAsync may not have finished yet, so this first read can return a previously
        // activated value or the boolean default of false. The listener in updateRemoteConfig
        // overwrites it once a fetch succeeds.
        reviewEnabled = remoteConfig.getBoolean("review_feature_enabled");

        initDrawerAndNavigationView();

        // With no extra the id is -1. Whatever fromId returns for that id, showInitialScreen sends
        // any type other than FAVORITES, PHOTOS, SHARES or SETTINGS to the all-files screen.
        type = Type.Companion.fromId(getIntent().getIntExtra(KEY_FRAGMENT_TO_START, -1));

        if (savedInstanceState != null) {
            // Only restored on recreation. A fresh launch uses the type from the start intent.
            type = (Type) savedInstanceState.getSerializable("NODES_TYPE");
        }

        // Shown on every onCreate while the privacy preference is unset, recreation included.
        if (!hasBeenPrivacyOnboarded()) {
            new PrivacyOnboardDialogFragment().show(getSupportFragmentManager(), "privacyOnboardDialog");
        }

        // On a fresh start the first screen is built here. On recreation the fragment manager
        // restores the fragments, so only the title is recomputed. That call is posted to run
        // after this callback, because updateTitle depends on the restored fragments reporting
        // isVisible.
        if (savedInstanceState == null) {
            showInitialScreen(type);
        } else {
            getWindow().getDecorView().post(this::updateTitle);
        }

        // Each drawer entry calls a show method, which also closes the drawer.
        saq.id(R.id.menuAllFiles).clicked(view -> showAllFiles());
        saq.id(R.id.menuShares).clicked(view -> showShares());
        saq.id(R.id.menuFavorites).clicked(view -> showFavorites());
        saq.id(R.id.menuUploads).clicked(view -> showUploads());
        saq.id(R.id.menuSettings).clicked(view -> showSettings());
        saq.id(R.id.menuPhotos).clicked(view -> showPhotos());
        saq.id(R.id.menuTrash).clicked(view -> showTrash());

        // Asked on every onCreate on Marshmallow or newer. The answer arrives in
        // onRequestPermissionsResult under DOCUMENTS_PERMISSION_REQUEST.
        if (Version.isMarshmallowOrNewer()) {
            String[] permissions = new String[]{Manifest.permission.MANAGE_DOCUMENTS};
            requestPermissions(permissions, RequestCodes.DOCUMENTS_PERMISSION_REQUEST);
        }

        checkAndEnforcePrivacySettings();

        checkRequiredPermissionsForInstantUpload();

        setupSearch();
    }

    /**
     * Reached when the SINGLE_TOP flag from createStartIntent meets an instance already on top.
     * setIntent makes getIntent return the new intent, and removing the extra keeps a later
     * getIntent from replaying the same screen request. Unlike a recreated onCreate, this always
     * pushes a screen, so the back stack grows by one.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int fragmentOrdinal = getIntent().getIntExtra(KEY_FRAGMENT_TO_START, -1);
        getIntent().removeExtra(KEY_FRAGMENT_TO_START);
        type = Type.Companion.fromId(fragmentOrdinal);
        showInitialScreen(type);
    }

    private void updateRemoteConfig() {
        // The listener is tied to this activity, so it is dropped when the activity stops. A fetch
        // only changes reviewEnabled, and a failed fetch leaves it as it was.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            reviewEnabled = remoteConfig.getBoolean("review_feature_enabled");
                        }
                    }
                });
    }

    /**
     * Requests review info, launches the review flow with it, and hands over to handleReminder
     * once the flow completes.
     */
    private void startReviewPrompt() {
        DateTime currentTime = DateTime.now();

        // Prompts when no date is stored or the stored one is more than a day old. For example,
        // with 10:00 stored, at 11:00 the next day "now minus one day" is 11:00 the day before,
        // which is after 10:00, so the flow is requested; at 09:00 the next day it is not.
        if (OnboardPreferences.reviewTakenDate(this) == null || currentTime.minusDays(1).isAfter(DateTime.parse(OnboardPreferences.reviewTakenDate(this)))) {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    // Completion listeners fire on success and on failure, so handleReminder runs
                    // either way once the flow ends.
                    flow.addOnCompleteListener(task1 -> {
                        handleReminder();
                    });
                } else {
                    // On a failed request only the error is logged. handleReminder does not run,
                    // so no date is stored.
                    Timber.e(request.getException());
                }
            });
        }
    }

    /**
     * Stores the first completion time using DateTime's ISO string form, which DateTime.parse
     * reads back here and in startReviewPrompt. Once a date is stored this method leaves it as is.
     */
    private void handleReminder() {
        DateTime currentTime = DateTime.now();

        if (OnboardPreferences.reviewTakenDate(this) == null) {
            OnboardPreferences.setReviewTakenDate(this, String.valueOf(currentTime));
        } else {
            // Shows the reminder only when the stored date is more than six months old. A date
            // stored seven months ago passes, because now minus six months lands one month after
            // it; a date five months old does not.
            if (currentTime.minusMonths(6).isAfter(DateTime.parse(OnboardPreferences.reviewTakenDate(this)))) {
                new ReviewReminderDialogFragment().show(getSupportFragmentManager(), "reviewDialogFragment");
            }
        }
    }

    /**
     * Each result list Searcher produces for the text in searchFolders is posted as a
     * DisplaySearchResults event. Errors are logged with Timber.
     */
    private void setupSearch() {
        new Searcher(this, StackApiFactory.getInstance().getStackApi())
                .search(saq.id(R.id.searchFolders).getEditText())
                .subscribe(nodes -> EventBus.getDefault().post(new DisplaySearchResults(nodes)), Timber::e);
    }

    /**
     * TRASH, NODES and any unknown type all fall through to the all-files screen, so a start
     * intent for trash opens all files.
     */
    private void showInitialScreen(Type type) {
        if (type == Type.FAVORITES) {
            showFavorites();
        } else if (type == Type.PHOTOS) {
            showPhotos();
        } else if (type == Type.SHARES) {
            showShares();
        } else if (type == Type.SETTINGS) {
            showSettings();
        } else {
            showAllFiles();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate only when savedInstanceState is non-null.
        outState.putSerializable("NODES_TYPE", type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Both camera answers go to the all-files fragment found by tag, and grantResults is not
        // inspected here, so that fragment is called whether or not access was given. If the
        // fragment is gone, nothing is delivered.
        if (requestCode == RequestCodes.REQUEST_CODE_CAMERA_PERMISSION) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT);
            if (fragment != null) {
                ((NodesFragment) fragment).cameraPermissionGranted();
            }
        } else if (requestCode == RequestCodes.REQUEST_CODE_CAMERA_PERMISSION_DOCUMENT) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT);
            if (fragment != null) {
                ((NodesFragment) fragment).cameraPermissionDocumentGranted();
            }
        } else if (requestCode == RequestCodes.DOCUMENTS_PERMISSION_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Granted", Toast.LENGTH_SHORT).show();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == RequestCodes.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_PICTURE ||
                requestCode == RequestCodes.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_VIDEO ||
                requestCode == RequestCodes.WRITE_EXTERNAL_STORAGE_LOGFILE) {
            // Storage and log-file permission answers belong to the settings fragment. An empty
            // result array, as on cancellation, counts as denied, and super is called after the
            // fragment is told.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT);

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fragment != null) {
                    ((SettingsFragment) fragment).permissionGranted(requestCode);
                }
            } else {
                if (fragment != null) {
                    ((SettingsFragment) fragment).permissionDenied();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void navigateToCameraFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Reuses a tagged camera fragment if one exists. Adding the switch to the back stack lets
        // back return to the screen underneath.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAKE_PICTURE_FRAGMENT);

        if (fragment == null) {
            fragment = CameraFragment.Companion.newInstance();
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, TAKE_PICTURE_FRAGMENT);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    public void navigateToImagePreview(String imagePath, int orientation) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(IMAGE_PREVIEW_FRAGMENT);

        // A reused preview fragment gets a fresh argument bundle with the new path and
        // orientation, so it does not show the earlier image.
        if (fragment == null) {
            fragment = CameraImageViewerFragment.Companion.newInstance(imagePath, orientation);
        } else {
            fragment.setArguments(CameraImageViewerFragment.Companion.createBundle(imagePath, orientation));
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, IMAGE_PREVIEW_FRAGMENT);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Both camera branches need the all-files fragment to still exist and its view to have a
        // current folder id, and the result goes into that folder. A cancelled result or a missing
        // fragment or folder does nothing and counts nothing. Neither request code reaches super.
        if (requestCode == NodesFragment.REQUEST_CODE_TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT);
                if (fragment != null) {
                    NodesFragment nodesFragment = (NodesFragment) fragment;
                    Optional<String> currentLevelParentId = nodesFragment.getNodesView().getCurrentLevelParentId();

                    if (currentLevelParentId.isPresent()) {
                        TakeImageUtils.INSTANCE.uploadPicture(
                                this,
                                nodesFragment.getCurrentPhotoPath(),
                                currentLevelParentId.get(),
                                new ManualUploadsHandler(new UploadStatusRepository(this))
                        );

                        // Each started photo upload adds one point toward taskPointTarget, read by
                        // hasCompletedTasks in a later instance.
                        int taskCounter = OnboardPreferences.reviewTaskCounter(this);
                        taskCounter++;
                        OnboardPreferences.setReviewTaskCounter(this, taskCounter);
                    }
                }
            }
        } else if (requestCode == NodesFragment.REQUEST_CODE_TAKE_PICTURE_FOR_DOC) {
            if (resultCode == RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT);
                if (fragment != null) {
                    NodesFragment nodesFragment = (NodesFragment) fragment;
                    Optional<String> currentLevelParentId = nodesFragment.getNodesView().getCurrentLevelParentId();

                    if (currentLevelParentId.isPresent()) {
                        InputImage image;
                        try {

                            // ML Kit reads the photo file into an InputImage and throws
                            // IOException if the file cannot be read.
                            image = InputImage.fromFilePath(StackApplication.Companion.getContext(), Uri.fromFile(new File(nodesFragment.getCurrentPhotoPath())));

                            // The image passes to the analyzer, which hands on to a PDF converter
                            // that uploads through the manual uploads handler into the current
                            // folder.
                            ImageAnalyzer imageAnalyzer = new ImageAnalyzer(new PdfConverter(new ManualUploadsHandler(new UploadStatusRepository(this))));
                            imageAnalyzer.analyze(image, currentLevelParentId.get());

                            int taskCounter = OnboardPreferences.reviewTaskCounter(this);
                            taskCounter++;
                            OnboardPreferences.setReviewTaskCounter(this, taskCounter);
                        } catch (IOException error) {
                            error.printStackTrace();
                            Toast.makeText(StackApplication.Companion.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    boolean hasBeenPrivacyOnboarded() {
        return PrivacyPreferences.isPrivacyOnboardDone(getBaseContext());
    }

    /**
     * Every show method follows the same steps: close the drawer, set the title, reuse or create
     * the tagged fragment, replace the holder content and push the switch onto the back stack.
     * Each call adds an entry even when that screen is already shown, so opening All files twice
     * leaves two entries.
     */
    private void showAllFiles() {
        closeDrawer();
        // Upper-cased app name, the same title updateTitle gives this screen.
        setTitle(getString(R.string.app_name).toUpperCase());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT);
        type = Type.NODES;

        if (fragment == null) {
            fragment = NodesFragment.newInstance(Type.NODES);
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, ALL_FILES_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }

    private void showShares() {
        closeDrawer();
        setTitle(getString(R.string.navigation_shares));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SHARES_FRAGMENT);
        type = Type.SHARES;

        if (fragment == null) {
            fragment = NodesFragment.newInstance(Type.SHARES);
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, SHARES_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }

    private void showFavorites() {
        closeDrawer();
        setTitle(getString(R.string.navigation_favorites));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FAVORITES_FRAGMENT);
        type = Type.FAVORITES;

        if (fragment == null) {
            fragment = NodesFragment.newInstance(Type.FAVORITES);
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, FAVORITES_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }

    private void showPhotos() {
        closeDrawer();
        setTitle(getString(R.string.navigation_photos));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PHOTOS_FRAGMENT);
        type = Type.PHOTOS;

        if (fragment == null) {
            fragment = NodesFragment.newInstance(Type.PHOTOS);
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, PHOTOS_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }

    private void showTrash() {
        closeDrawer();
        setTitle(getString(R.string.trash_menu_item));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(THRASH_FRAGMENT);
        type = Type.TRASH;

        if (fragment == null) {
            fragment = new TrashFragment();
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, THRASH_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }

    /**
     * Unlike the list screens, this leaves type unchanged, so saved state keeps the screen shown
     * before uploads.
     */
    private void showUploads() {
        closeDrawer();
        setTitle(R.string.navigation_uploads);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UPLOADS_FRAGMENT);

        if (fragment == null) {
            fragment = UploadStatusFragment.Companion.newInstance();
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, UPLOADS_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }

    private void showSettings() {
        closeDrawer();
        // As with uploads, type is left unchanged here.
        setTitle(R.string.navigation_settings);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT);

        if (fragment == null) {
            fragment = SettingsFragment.newInstance();
        }

        fragmentTransaction.replace(R.id.holderFragment, fragment, SETTINGS_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getDrawer().closeDrawer(GravityCompat.START);
    }


    /**
     * Fragments post this to set the title and the toolbar's left button. A non-empty name wins,
     * otherwise the title comes from the visible fragment; isNavigateBack chooses a back arrow
     * over the hamburger.
     */
    @Subscribe
    public void onEvent(UpdateToolbarEvent event) {
        if (!Strings.isNullOrEmpty(event.getName())) {
            setTitle(event.getName());
        } else {
            updateTitle();
        }

        if (event.isNavigateBack()) {
            enableBackButtonInToolbar();
        } else {
            enableHamburgerMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button opens the drawer whenever a drawer exists, and reports the item
            // unhandled otherwise.
            case android.R.id.home:
                if (getDrawer() != null) {
                    getDrawer().openDrawer(GravityCompat.START);
                    return true;
                }
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawer(GravityCompat.START);
        } else {
            EditText searchView = saq.id(R.id.searchFolders).getEditText();
            if (searchView.getVisibility() == View.VISIBLE) {
                // Passing the stored menu item makes the search icon reappear as the field closes.
                toggleSearch(toggleSearchMenuItem);
            } else {
                // Uploads, settings, camera and preview fragments match none of the checked tags,
                // so back pops straight away for them.
                Fragment nodeFragment = findVisibleNodesFragment();
                if (nodeFragment instanceof NodesFragment) {
                    handleBackInNodesFragment((NodesFragment) nodeFragment);
                } else if(nodeFragment instanceof TrashFragment) {
                    handleBackInTrashFragment((TrashFragment) nodeFragment);
                } else {
                    popFragmentIfBackStackIsNotEmpty();
                }
            }
        }
    }

    private void handleBackInNodesFragment(NodesFragment nodeFragment) {
        // True means the fragment consumed the press itself, and nothing is popped.
        if (nodeFragment.onBackPressed()) {
            return;
        }
        popFragmentIfBackStackIsNotEmpty();
    }

    private void handleBackInTrashFragment(TrashFragment trashFragment) {
        if (trashFragment.onBackPressed()) {
            return;
        }
        popFragmentIfBackStackIsNotEmpty();
    }

    /**
     * Returns the first visible fragment among the four list tags and the trash tag, in that
     * order, or null when none is visible.
     */
    private Fragment findVisibleNodesFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT);
        if(fragment != null && fragment.isVisible()) {
            return fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(FAVORITES_FRAGMENT);
        if(fragment != null && fragment.isVisible()) {
            return fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(SHARES_FRAGMENT);
        if(fragment != null && fragment.isVisible()) {
            return fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(PHOTOS_FRAGMENT);
        if(fragment != null && fragment.isVisible()) {
            return fragment;
        }
        fragment = getSupportFragmentManager().findFragmentByTag(THRASH_FRAGMENT);
        if(fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }

    private void popFragmentIfBackStackIsNotEmpty() {
        // The first screen is itself a back stack entry, so a count of one means nothing would
        // remain after a pop, and the activity finishes instead. Example: launch opens All files
        // (count 1), Shares makes 2, back pops to All files, and a second back finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();

            updateTitle();
        } else {
            finish();
        }
    }

    /**
     * Later checks overwrite earlier ones. The camera and preview fragments have no entry
     * here, so the title stays unchanged while they are visible.
     */
    private void updateTitle() {

        // A fragment replaced but kept on the back stack is still found by its tag, yet reports
        // not visible, so only the shown screen sets the title.
        if (getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT).isVisible()) {
            setTitle(R.string.navigation_settings);
        }

        if (getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(ALL_FILES_FRAGMENT).isVisible()) {
            setTitle(getString(R.string.app_name).toUpperCase());
        }

        if (getSupportFragmentManager().findFragmentByTag(UPLOADS_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(UPLOADS_FRAGMENT).isVisible()) {
            setTitle(R.string.navigation_uploads);
        }

        if (getSupportFragmentManager().findFragmentByTag(FAVORITES_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(FAVORITES_FRAGMENT).isVisible()) {
            setTitle(R.string.navigation_favorites);
        }

        if (getSupportFragmentManager().findFragmentByTag(SHARES_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(SHARES_FRAGMENT).isVisible()) {
            setTitle(R.string.navigation_shares);
        }

        if (getSupportFragmentManager().findFragmentByTag(PHOTOS_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(PHOTOS_FRAGMENT).isVisible()) {
            setTitle(getString(R.string.navigation_photos));
        }

        if (getSupportFragmentManager().findFragmentByTag(THRASH_FRAGMENT) != null &&
                getSupportFragmentManager().findFragmentByTag(THRASH_FRAGMENT).isVisible()) {
            setTitle(R.string.trash_menu_item);
        }
    }

    private void closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void toggleSearch(MenuItem searchMenuItem) {

        // Kept so onBackPressed can close the search later with the same item.
        toggleSearchMenuItem = searchMenuItem;

        final EditText searchFolders = saq.id(R.id.searchFolders).getEditText();

        // Only GONE counts as closed; any other visibility takes the closing branch.
        if (searchFolders.getVisibility() == View.GONE) {
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }
            searchFolders.setVisibility(View.VISIBLE);

            // These events tell listeners to show recent searches and the voice search control
            // while the field is open.
            EventBus.getDefault().post(new ShowRecentSearchEvent(true));
            EventBus.getDefault().post(new DisplayVoiceSearch(true));

            searchFolders.requestFocus();
            enableBackButtonInToolbar();
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            searchFolders.postDelayed(() -> KeyboardUtils.INSTANCE.showKeyboard(searchFolders), 250);

        } else {
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);
            }
            // The text is cleared before hiding, so the next opening starts empty. The event's
            // reset flag asks listeners to restore the normal node list.
            searchFolders.setText("");
            searchFolders.setVisibility(View.GONE);
            ShowRecentSearchEvent event = new ShowRecentSearchEvent(false);
            KeyboardUtils.INSTANCE.hideKeyboard(searchFolders);
            event.setResetNodesView(true);
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(new DisplayVoiceSearch(false));

            enableHamburgerMenu();
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * onRestart runs only when returning from a stopped state, never on the first start, and
     * prompts only when both the task target and the remote flag hold.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (hasCompletedTasks && reviewEnabled) {
            startReviewPrompt();
        }
    }

    /**
     * Puts the type's id under KEY_FRAGMENT_TO_START, which onCreate and onNewIntent read;
     * onNewIntent then removes it.
     */
    public static Intent createStartIntent(Context context, Type startFragment) {
        Intent startIntent = new Intent(context, MainActivity.class);
        startIntent.putExtra(KEY_FRAGMENT_TO_START, startFragment.getId());
        // With SINGLE_TOP, an instance already on top receives this intent through onNewIntent
        // instead of a new instance being created.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return startIntent;
    }
}
