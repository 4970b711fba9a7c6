/*
 * Lets the user browse folders in a NodesView and return the chosen folder's parent id and path to
 * the caller as an activity result. Static factories build the launching intent with one mode flag
 * that only changes the confirm button label and the title. The activity also creates new folders:
 * the menu resolves a parent id and opens a name dialog, whose event posts a create-directory
 * request and refreshes the view. All requests share one composite subscription that is cleared on
 * destroy.
 */
package nl.cyrolia.stack.android.common.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.LifecycleOwnerKt;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.BaseActivity;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.directories.CreateDirectoryBody;
import nl.cyrolia.stack.android.backend.newfolder.ParentIdRetriever;
import nl.cyrolia.stack.android.common.dialogs.AskFolderNameDialog;
import nl.cyrolia.stack.android.common.dialogs.DialogHelper;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.common.views.NodesViewState;
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectFolderActivity extends BaseActivity {
    /**
     * Result extra keys read by the caller from the RESULT_OK intent.
     */
    public static final String DATA_PARENT_ID = "dataParentId";
    public static final String DATA_PATH = "dataPath";
    /**
     * Boolean intent extras choosing the mode; the factories below set exactly one of them.
     */
    public static final String FILE_UPLOAD_CHOOSER = "intent:UPLOAD_CHOOSER";
    public static final String FILE_CHOOSER = "intent:FILE_CHOOSER";
    public static final String UPLOAD_LOCATION_CHOOSE =  "intent:UPLOAD_LOCATION_CHOOSER";

    /**
     * Shared with the NodesView for its own requests, so clearing it on destroy cancels those as
     * well.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    private NodesView nodesView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_folder);

        super.onCreate(savedInstanceState);
        setTitle(R.string.select_folder_title);

        final SuperAndroidQuery aq = new SuperAndroidQuery(this);


        // The three flag checks run in order and each sets the title, so if several were set the
        // upload-chooser title wins; for example FILE_CHOOSER plus FILE_UPLOAD_CHOOSER ends with
        // select_folder_upload.
        if (getIntent() != null && getIntent().getBooleanExtra(FILE_CHOOSER, false)) {
            aq.id(R.id.upload).text(R.string.choose);
            setTitle(R.string.select_folder_title_chooser);
        }

        if (getIntent() != null && getIntent().getBooleanExtra(UPLOAD_LOCATION_CHOOSE, false)) {
            aq.id(R.id.upload).text(R.string.choose);
            setTitle(R.string.select_folder_title);
        }
        if (getIntent() != null && getIntent().getBooleanExtra(FILE_UPLOAD_CHOOSER, false)) {
            aq.id(R.id.upload).text(R.string.choose);
            setTitle(R.string.select_folder_upload);
        }

        nodesView = aq.id(R.id.nodesView).getView(NodesView.class);
        aq.id(R.id.cancel).clicked(v -> finish());
        aq.id(R.id.upload).clicked(v -> selectFolder());

        // Restores the browsing state saved in onSaveInstanceState under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey("nl.cyrolia.stack.NodesViewState")) {
            nodesView.setState((NodesViewState) savedInstanceState.getSerializable("nl.cyrolia.stack.NodesViewState"));
        }

        // The API clients, the shared subscription and this activity's lifecycle scope are handed
        // to the view for its network calls.
        nodesView.setStackApi(StackApiFactory.getInstance().getStackApi(), StackApiFactory.getInstance().getStackCoroutinesApi(), compositeSubscription, LifecycleOwnerKt.getLifecycleScope(this));
    }

    public static Intent forUpload(final Context context) {
        Intent intent = new Intent(context, SelectFolderActivity.class);
        intent.putExtra(FILE_UPLOAD_CHOOSER, true);
        return intent;
    }

    public static Intent forUploadLocationChooser(final Context context) {
        Intent intent = new Intent(context, SelectFolderActivity.class);
        intent.putExtra(UPLOAD_LOCATION_CHOOSE, true);
        return intent;
    }

    public static Intent forChooser(final Context context) {
        Intent intent = new Intent(context, SelectFolderActivity.class);
        intent.putExtra(FILE_CHOOSER, true);
        return intent;
    }

    private void selectFolder() {
        Intent intent = new Intent();

        // Both values come from the level currently displayed; the Optionals are unwrapped with
        // get().
        intent.putExtra(DATA_PARENT_ID, nodesView.getCurrentLevelParentId().get());
        intent.putExtra(DATA_PATH, nodesView.getCurrentLevelPath().get());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current level on every resume, including right after creation.
        nodesView.refresh(null);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("nl.cyrolia.stack.NodesViewState", nodesView.getState());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.select_folder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.newFolder) {
            // Resolves the parent id first, then asks for a name. Lookup errors are shown to the user.
            compositeSubscription.add(ParentIdRetriever.getParentId(
                    StackApiFactory.getInstance().getStackApi(),
                    nodesView.getCurrentLevelParentId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(parentId -> AskFolderNameDialog.newInstance(parentId)
                        .show(getSupportFragmentManager(), "askFolderNameDialog"),
                        (throwable) -> DialogHelper.showError(this, R.string.folder_creation_failed, throwable)));
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow navigates back within the view, like the back key.
            nodesView.handleBackPress();
        }
        // Reports every menu item as handled, whether or not it matched.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only when the NodesView does not consume the press does the activity fall back to the
        // default, which closes it.
        if (!nodesView.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // clear() unsubscribes pending requests, including any the NodesView added.
        compositeSubscription.clear();
        super.onDestroy();
    }

    /**
     * Success shows a confirmation and reloads the list so the new folder appears; failures show
     * the creation-failed message.
     */
    @Subscribe
    public void onEvent(final AskFolderNameDialog.NewFolderEvent event) {
        compositeSubscription.add(StackApiFactory.getInstance().getStackApi().createDirectory(new CreateDirectoryBody(event.getParentId(), event.getName()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((v) -> {
                                    DialogHelper.showInfo(this, R.string.folder_created);
                                    nodesView.refresh(null);
                                }, (t) -> DialogHelper.showError(this, R.string.folder_creation_failed, t)
                        ));
    }

    @Subscribe
    public void onEvent(UpdateToolbarEvent event) {
        // Deeper levels show the folder name with an up arrow; otherwise the default title
        // returns.
        if (event.isNavigateBack()) {
            setTitle(event.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(event.isNavigateBack());
        } else {
            setTitle(R.string.select_folder_title);
        }
    }
}
