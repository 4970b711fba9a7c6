package nl.cyrolia.stack.android.backend.nodes.delete;

import android.util.Pair;

import java.util.List;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.util.logging.Log;

import rx.Observable;

/**
 * Create an Observable which emits the response + this node if a request for deleting this node was successful
 * Else we log the error and don't emit
 */
public class DeleteNodesRequest {
    private static final String TAG = "DeleteNodesRequest";

    public static Observable<Pair<Void, Node>> delete(StackApi stackApi, List<Node> nodesToDelete) {
        // doOnError comes before onErrorResumeNext so the failure is logged before it is
        // swallowed. Only successful deletes emit, each paired with its node. Failed nodes simply
        // never appear.
        return Observable.from(nodesToDelete)
            .flatMap(sourceNode -> stackApi.delete(sourceNode.getId())
                .doOnError(throwable -> Log.w(TAG, String.format("node with id %s could not be deleted.", sourceNode.getId()), throwable))
                .onErrorResumeNext(throwable -> Observable.empty())
                .map(response -> Pair.create(response, sourceNode))
            );
    }
}
