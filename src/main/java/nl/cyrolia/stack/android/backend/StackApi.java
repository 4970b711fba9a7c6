/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation at runtime.
 * It covers nodes (fetch, list, update, copy, delete), directories, authentication including 2FA,
 * tags, shares, node events, trash and chunked upload sessions. Calls return rx Observables.
 * Methods typed Response<Void> give the caller the status code and headers instead of a parsed
 * body. Paths without a leading slash resolve relative to the base URL, while paths starting with
 * "/api" resolve from the host root.
 */
package nl.cyrolia.stack.android.backend;

import nl.cyrolia.stack.android.backend.authenticate.AuthenticateBody;
import nl.cyrolia.stack.android.backend.authenticate.AuthenticateTokenBody;
import nl.cyrolia.stack.android.backend.directories.CreateDirectoryBody;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.Nodes;
import nl.cyrolia.stack.android.backend.nodes.copy.CopyNodeRequestBody;
import nl.cyrolia.stack.android.backend.nodes.events.NodeEvents;
import nl.cyrolia.stack.android.backend.nodes.put.PutNodeRequestBody;
import nl.cyrolia.stack.android.backend.nodes.trash.RestoreNodeBody;
import nl.cyrolia.stack.android.backend.share.ShareBody;
import nl.cyrolia.stack.android.backend.users.Me;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface StackApi {

    /**
     * Matched by substring in StackApiFactory's interceptor, so a 401 from verify2FaToken does not
     * clear the device token or post LoginErrorEvent.
     */
    String AUTHENTICATE_VERIFY_URL = "authenticate/verify";

    @GET("api/v2/nodes/{nodeId}")
    Observable<Node> getNode(@Path("nodeId") String nodeId);

    /**
     * The whole path segment after api/v2 comes from the caller. Retrofit leaves out any query
     * parameter whose value is null, so the nullable filters are optional. limit and offset are
     * primitive ints and are always sent.
     */
    @GET("api/v2/{path}")
    Observable<Nodes> getNodes(@Path("path") String path,
                       @Query("parentID") String parentId,
                       @Query("orderBy") String orderBy,
                       @Query("reverse") Boolean descending,
                       @Query("limit") int limit,
                       @Query("offset") int offset,
                       @Query("mediaType") String mediaType,
                       @Query("recursiveDirMediaType") Boolean recursiveDirMediaType,
                       @Query("search") String search,
                       @Query("depth") Integer depth,
                       @Query("nodeType") String nodeType);

    @DELETE("api/v2/nodes/{nodeId}")
    Observable<Void> delete(@Path("nodeId") String nodeId);

    /**
     * Updates a node with PUT, while copy below posts to the same node URL.
     */
    @PUT("api/v2/nodes/{nodeId}")
    Observable<Void> updateNode(@Path("nodeId") String nodeId, @Body PutNodeRequestBody nodeRequestBody);

    @POST("api/v2/directories")
    Observable<Void> createDirectory(@Body CreateDirectoryBody createDirectoryBody);

    /**
     * Same endpoint as createDirectory, but the Response wrapper exposes the status code and
     * headers.
     */
    @POST("api/v2/directories")
    Observable<Response<Void>> createDirectoryWithResponse(@Body CreateDirectoryBody createDirectoryBody);

    @POST("api/v2/nodes/{nodeId}")
    Observable<Void> copy(@Path("nodeId") String nodeId, @Body CopyNodeRequestBody copyNodeRequestBody);

    @GET("api/v2/me")
    Observable<Me> getMe();

    /**
     * Overloaded with the token variant below; Retrofit tells them apart by the body type. Both
     * expose the raw response so its headers and status can be read.
     */
    @POST("api/v2/authenticate")
    Observable<Response<Void>> authenticate(@Body AuthenticateBody authenticateBody);

    @POST("api/v2/authenticate/tokens")
    Observable<Response<Void>> authenticate(@Body AuthenticateTokenBody authenticateTokenBody);

    @GET("api/v2/authenticate/csrf-token")
    Observable<Response<Void>> getCsrfToken();

    /**
     * The pre-2FA token and the TOTP code travel as headers, with no request body.
     */
    @POST("api/v2/authenticate/verify")
    Observable<Response<Void>> verify2FaToken(@Header("X-Pre2FAToken") String sessionToken, @Header("X-2FA-TOTP-Value") String totpToken);

    /**
     * The leading slash makes this resolve from the host root rather than from the base URL's
     * path, as do the other "/api" routes below.
     */
    @POST("/api/v2/tags/{tagName}/nodes/{nodeId}")
    Observable<Void> addTag(@Path("tagName") String tagName, @Path("nodeId") String nodeId);

    @DELETE("/api/v2/tags/{tagName}/nodes/{nodeId}")
    Observable<Void> deleteTag(@Path("tagName") String tagName, @Path("nodeId") String nodeId);

    @POST("api/v2/shares/{nodeId}")
    Observable<Response<Void>> createShare(@Path("nodeId") String nodeId, @Body ShareBody share);

    @DELETE("api/v2/shares/{nodeId}")
    Observable<Void> deleteShare(@Path("nodeId") String nodeId);

    @PUT("api/v2/shares/{nodeId}")
    Observable<Response<Void>> updateShare(@Path("nodeId") String nodeId, @Body ShareBody share);

    /**
     * A null start is omitted from the query string.
     */
    @GET("api/v2/node-events")
    Observable<NodeEvents> getNodeEvents(@Query("start") Long start, @Query("path-prefix") String pathPrefix);

    /**
     * No body is parsed; the lookup result can only come from the response's status or headers.
     */
    @GET("api/v2/node-id")
    Observable<Response<Void>> nodeId(@Query("path") String path);

    @DELETE("api/v2/trash")
    Observable<Void> emptyTrashBin();

    /**
     * Restoring uses PUT with a body, and permanent removal uses DELETE on the same trash path.
     */
    @PUT("api/v2/trash/{nodeId}")
    Observable<Void> restoreNodeFromTrash(@Path("nodeId") String nodeId, @Body RestoreNodeBody restoreNodeBody);

    @DELETE("api/v2/trash/{nodeId}")
    Observable<Void> deleteNodeFromTrash(@Path("nodeId") String nodeId);

    /**
     * Sizes are sent as header strings, not numbers. The finish and abort calls below identify the
     * session only through the X-SessionID header.
     */
    @POST("/api/v2/upload/session/start")
    Observable<Response<Void>> markStartChunkedUpload(@Header("X-FileByteSize") String fileByteSize,
                                               @Header("X-ChunkByteSize") String chunkByteSize,
                                               @Header("X-ParentID") String parentId,
                                               @Header("X-Filename") String filename,
                                               @Header("X-Overwrite") String overwriteValue);

    @POST("/api/v2/upload/session/finish")
    Observable<Response<Void>> finishChunkedUpload(@Header("X-SessionID") String sessionId);

    @POST("/api/v2/upload/session/abort")
    Observable<Response<Void>> abortChunkedUpload(@Header("X-SessionID") String sessionId);
}
