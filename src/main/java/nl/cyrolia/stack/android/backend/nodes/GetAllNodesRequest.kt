/*
 * Loads every child node under a parent by paging through the node API, then passes the combined
 * list to a callback. getAllNodes runs in a coroutine launched on the caller's scope. A first page
 * of up to 1000 nodes gives the total, and the loop then requests the remaining nodes at growing
 * offsets. Each request goes through getNextNodes, which asks for one level deep with no ordering
 * or filters.
 */
package nl.cyrolia.stack.android.backend.nodes

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.nodes.Type
import retrofit2.Response

class GetAllNodesRequest(private val stackCoroutinesApi: StackCoroutinesApi,
    private val context: Context) {

    fun getAllNodes(parentId: String, scope: CoroutineScope, onNodesRetrieved: (Nodes) -> Unit) {
        scope.launch {
            val listOfNodes = mutableListOf<Node>()
            val response = getNextNodes(1000, parentId, 0)
            var amountToLoad = 0
            var offset = 0

            // If the first body is null, amountToLoad stays 0. No further pages are requested, and
            // the callback receives an empty list.
            response.body()?.let { nodes ->
                val total = nodes.total.toInt()
                for (node in nodes.nodes) listOfNodes.add(node)
                amountToLoad = total - listOfNodes.count()
                offset = listOfNodes.count()
            }

            // Fetch the remaining nodes in batches of at most 1000
            while (amountToLoad > 0) {
                // For a total of 2500, the first page brings 1000, leaving 1500 at offset 1000.
                // One full batch moves the offset to 2000, and a final request for 500 ends the
                // loop.
                if (amountToLoad > 1000) {
                    getNextNodes(1000, parentId, offset).body()?.let { nodes ->
                        for (node in nodes.nodes) listOfNodes.add(node)
                    }

                    // Offset and remaining count move by the amount requested, not the number
                    // returned, so a short or null page still lets the loop finish.
                    offset += 1000

                    amountToLoad -= 1000
                } else {
                    getNextNodes(amountToLoad, parentId, offset).body()?.let { nodes ->
                        for (node in nodes.nodes) listOfNodes.add(node)
                    }

                    offset += amountToLoad

                    amountToLoad -= amountToLoad
                }
            }

            // Only the nodes list is set on the result.
            val nodes = Nodes().apply { nodes = listOfNodes }

            onNodesRetrieved(nodes)
        }
    }

    private suspend fun getNextNodes(
        amountToLoad: Int,
        parentId: String,
        nextIndex: Int
    ): Response<Nodes> {
        return stackCoroutinesApi.getNodes(
            type = Type.NODES.getPath(parentId),
            parentId = parentId,
            order_by = null,
            reverse = false,
            limit = amountToLoad,
            offset = nextIndex,
            mediaType = null,
            recursiveDirMediaType = null,
            depth = 1,
            nodeType = null
        )
    }

}
