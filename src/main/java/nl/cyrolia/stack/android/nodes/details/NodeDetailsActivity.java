/*
 * Shows the details of a single node and lets the user copy it to another folder. The node arrives
 * as an intent extra and is handed to a NodeDetailsView in onCreate. Choosing the copy menu item
 * opens a folder chooser. The chosen path then comes back through onActivityResult and starts a
 * copy request. Its subscription lives in compositeSubscription, which onDestroy clears.
 */
package nl.cyrolia.stack.android.nodes.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

import nl.capaxit.bundlestatelib.state.annotations.IntentExtra;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.BaseActivity;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.ActionStatus;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.copy.CopyNodesRequest;
import nl.cyrolia.stack.android.common.RequestCodes;
import nl.cyrolia.stack.android.common.dialogs.DialogHelper;
import nl.cyrolia.stack.android.common.select.SelectFolderActivity;
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class NodeDetailsActivity extends BaseActivity {

    private static final String TAG = "NodeDetailsActivity";

    public static final String INTENT_NODE = "nl.cyrolia.stack.Node";

    /**
     * Filled from the launching intent's extra named INTENT_NODE, going by its annotation;
     * onCreate dereferences it only after super.onCreate has run, so it must be set by then.
     */
    @IntentExtra(name = INTENT_NODE)
    private Node node;

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_node_details);
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(node.getName());

        new SuperAndroidQuery(this).id(R.id.nodeDetails).getView(NodeDetailsView.class).setNode(node);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.node_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class handles are left alone, and the method returns true for every item,
        // including ones this switch does not match.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.copy:
                    // The chosen folder comes back in onActivityResult under the
                    // SELECT_FOLDER_COPY request code.
                    startActivityForResult(SelectFolderActivity.forChooser(this), RequestCodes.SELECT_FOLDER_COPY);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RequestCodes.SELECT_FOLDER_COPY) {
            // Without a "dataPath" extra no copy starts and the activity falls through to finish.
            if (data.getExtras() != null && data.getExtras().containsKey("dataPath")) {
                // Copies a one-element list holding this node; the status shows in a dialog on the
                // main thread and a RefreshNodesEvent is posted; an error is logged and completion
                // both finish the activity.
                compositeSubscription.add(CopyNodesRequest.copyNodes(StackApiFactory.getInstance().getStackApi(), Arrays.asList(node), data.getExtras().getString("dataPath"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(status -> {
                            DialogHelper.showErrorDialog(this, Arrays.asList(status), R.string.node_action_error_copy);
                            EventBus.getDefault().post(new RefreshNodesEvent());
                        }, e -> {
                            Timber.e(e);
                            finish();
                        }, this::finish));
                return;
            }
        }
        // Any other result, a cancelled one included, finishes at once; a started copy finishes the
        // activity when it ends.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes a copy still running, so its callbacks do not reach an activity that is
        // being destroyed.
        compositeSubscription.clear();
        super.onDestroy();
    }
}
