/*
 * Declares the Retrofit endpoints that the app calls from coroutines. Each method is a suspend
 * function returning a Response, so HTTP error statuses reach the caller as isSuccessful false
 * rather than as exceptions, as NodeUrlHelper checks for getCSRFToken. The endpoints cover the
 * CSRF token, the current user, node lookup and listing, directory creation, restoring from trash,
 * and starting, finishing or aborting a chunked upload session.
 */
package nl.cyrolia.stack.android.backend

import nl.cyrolia.stack.android.backend.directories.CreateDirectoryBody
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.Nodes
import nl.cyrolia.stack.android.backend.nodes.trash.RestoreNodeBody
import nl.cyrolia.stack.android.backend.users.Me

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StackCoroutinesApi {


  @GET("api/v2/authenticate/csrf-token")
  suspend fun getCSRFToken(): Response<Void>

  @GET("api/v2/me")
  suspend fun getMe(): Response<Me>


  @GET("api/v2/nodes/{nodeId}")
  suspend fun getNodeInfo(@Path("nodeId") nodeId: String): Response<Node>

  /**
   * The body is discarded as Unit, so only the status and headers reach the caller.
   */
  @GET("api/v2/node-id")
  suspend fun nodeId(@Query("path") path: String?): Response<Unit>


  /**
   * The type argument fills a path segment, so this one method serves several list endpoints;
   * Retrofit leaves out any query parameter passed as null.
   */
  @GET("api/v2/{path}")
  suspend fun getNodes(
    @Path("path")
    type: String,
    @Query("parentID")
    parentId: String?,
    @Query("orderBy")
    order_by: String?,
    @Query("reverse")
    reverse: Boolean?,
    @Query("limit")
    limit: Int,
    @Query("offset")
    offset: Int,
    @Query("mediaType") mediaType: String?,
    @Query("recursiveDirMediaType")
    recursiveDirMediaType: String?,
    @Query("depth")
    depth: Int?,
    @Query("nodeType")
    nodeType: String?
  ): Response<Nodes>

  @POST("api/v2/directories")
  suspend fun createDirectoryWithResponse(
    @Body request: CreateDirectoryBody
  ): Response<Unit>


  @PUT("api/v2/trash/{nodeId}")
  suspend fun restoreNodeFromTrash(
    @Path("nodeId") nodeId: String,
    @Body parameters: RestoreNodeBody
  ): Response<Void?>

  /**
   * Because these paths start with a slash, Retrofit resolves them from the host root; null header
   * values are left out of the request.
   */
  @POST("/api/v2/upload/session/start")
  suspend fun markStartChunkedUpload(
    @Header("X-FileByteSize") fileSizeHeader: String?,
    @Header("X-ChunkByteSize") chunkByteSizeHeader: String?,
    @Header("X-ParentID") parentIdHeader: String?,
    @Header("X-Filename") base64EncodedFileName: String?,
    @Header("X-Overwrite") isOverwrite: String?
  ): Response<Unit>

  /**
   * Finish and abort identify the upload session only through the X-SessionID header.
   */
  @POST("/api/v2/upload/session/finish")
  suspend fun finishChunkedUpload(
    @Header(ApiHeaderKeys.X_SESSION_ID) sessionId: String
  ): Response<Unit>

  @POST("/api/v2/upload/session/abort")
  suspend fun abortChunkedUpload(
    @Header(ApiHeaderKeys.X_SESSION_ID) sessionId: String
  ): Response<Unit>

}
