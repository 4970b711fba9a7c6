/*
 * Keeps a WebSocket open to the node-event stream and hands parsed events to a listener. connect
 * must be called first: it builds the request from the stored web address and the device token
 * header, then stores the socket so that close can cancel it. The open, closing, closed and
 * failure callbacks only log. onMessage parses each text frame into a NodeEvent and forwards only
 * events that have a newId.
 */
package nl.cyrolia.stack.android.nodes.eventstream

import android.content.Context
import com.google.gson.Gson
import nl.cyrolia.stack.android.backend.nodes.events.NodeEvent
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

class NodeStreamSubscriber(
    private val client: OkHttpClient,
    private val gson: Gson,
    private val XDeviceToken: String,
    private val listener: NodeEventReceivedListener,
) : WebSocketListener() {

    private var webSocket: WebSocket? = null

    fun connect(context: Context) {
        val stackWebadress = LoginPreferences.getStackWebadres(context).get().replace("https://", "").trim()
        val request = Request.Builder()
            .url("wss:///$stackWebadress/api/v2/node-events/stream/")
            .addHeader("X-AppToken", XDeviceToken)
            .build()

        // The connection opens asynchronously, and this object receives every callback; the
        // reference is kept only so that close can reach the socket.
        webSocket = client.newWebSocket(request, this)
    }

    fun close() {
        Timber.d("close")
        // If close runs before connect, the safe call makes it do nothing; cancel drops the
        // connection without a closing handshake.
        webSocket?.cancel()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Timber.d("Web socket opened")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("Websocket closed")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("Websocket closing")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Timber.i(t, "Error in web socket communication")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val event = gson.fromJson(text, NodeEvent::class.java)
        // A frame that parses to null, or an event without a newId, is dropped without being
        // logged.
        if (event != null && event.newId != null) {
            try {
                listener.onNodeEventReceived(event)
            } catch (e: Exception) {
                // Listener failures are ignored
            }
        }
    }
}
