/*
 * Copies each node of a list into one target folder, sending one request per node and reporting
 * each outcome as an ActionStatus. Failures are turned into statuses, so the stream does not end
 * in an error.
 */
package nl.cyrolia.stack.android.backend.nodes.copy;

import java.util.List;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.nodes.ActionStatus;
import nl.cyrolia.stack.android.backend.nodes.Node;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;

/**
 * Create an Observable which copies each node into the target destination
 * and emits an ActionStatus for every node.
 */
public class CopyNodesRequest {

    /**
     * Each copy goes to targetDestination plus "/" plus the node name, so "/docs" and "a.txt" give
     * "/docs/a.txt". flatMap merges the requests, so statuses arrive in completion order rather
     * than list order. An empty list completes without emitting anything.
     */
    public static Observable<ActionStatus> copyNodes(StackApi stackApi, List<Node> nodes, String targetDestination) {
        return Observable.from(nodes)
            .flatMap(node -> stackApi.copy(
                node.getId(),
                new CopyNodeRequestBody(targetDestination + "/" + node.getName()))
                    .map(response -> ActionStatus.SUCCESS)
                    .onErrorResumeNext(CopyNodesRequest::mapError)
            );
    }

    /**
     * HTTP 409 maps to ERROR_EXISTING; any other failure, whether an HttpException or not, maps to
     * ERROR_UNKNOWN.
     */
    private static Observable<? extends ActionStatus> mapError(Throwable throwable) {
        if (throwable instanceof HttpException && ((HttpException)throwable).code() == 409) {
            return Observable.just(ActionStatus.ERROR_EXISTING);
        } else {
            return Observable.just(ActionStatus.ERROR_UNKNOWN);
        }
    }
}
