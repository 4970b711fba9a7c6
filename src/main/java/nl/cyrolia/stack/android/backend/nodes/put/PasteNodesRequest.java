/*
 * Sets a new path on each node of a list, placing it under one target folder, and emits one
 * ActionStatus per node. Errors become statuses instead of ending the stream.
 */
package nl.cyrolia.stack.android.backend.nodes.put;

import java.util.List;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.nodes.ActionStatus;
import nl.cyrolia.stack.android.backend.nodes.Node;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;

/**
 * Create an Observable which moves each node into the target destination
 * and emits an ActionStatus for every node.
 */
public class PasteNodesRequest {

    /**
     * The new path is targetDestination plus "/" plus the node name, and modified is left null.
     * flatMap merges the requests, so statuses come in completion order, and an empty list emits
     * nothing before completing.
     */
    public static Observable<ActionStatus> paste(StackApi stackApi, List<Node> nodes, String targetDestination) {
        return Observable.from(nodes)
            .flatMap(node -> stackApi.updateNode(
                node.getId(),
                new PutNodeRequestBody(targetDestination + "/" + node.getName(), null))
                    .map(response -> ActionStatus.SUCCESS)
                    .onErrorResumeNext(PasteNodesRequest::mapError)
            );
    }

    /**
     * A 409 HttpException becomes ERROR_EXISTING; every other throwable becomes ERROR_UNKNOWN.
     */
    private static Observable<? extends ActionStatus> mapError(Throwable throwable) {
        if (throwable instanceof HttpException && ((HttpException)throwable).code() == 409) {
            return Observable.just(ActionStatus.ERROR_EXISTING);
        } else {
            return Observable.just(ActionStatus.ERROR_UNKNOWN);
        }
    }
}
