/*
 * Turns a term, or the text typed into an EditText, into Observable streams of Nodes fetched
 * through GetNodesRequest at the remotely configured search depth. The EditText stream posts a
 * ShowRecentSearchEvent saying whether the text is blank. It then drops empty text and waits for
 * 250 ms without new input. After that it stores the term in SearchPreferences and searches for
 * it, with a failed search yielding an empty Nodes.
 */
package nl.cyrolia.stack.android.search

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.annotation.VisibleForTesting
import nl.cyrolia.stack.android.backend.StackApi
import nl.cyrolia.stack.android.backend.nodes.GetNodesRequest
import nl.cyrolia.stack.android.backend.nodes.Nodes
import nl.cyrolia.stack.android.common.extensions.toObservable
import nl.cyrolia.stack.android.nodes.ShowRecentSearchEvent
import nl.cyrolia.stack.android.util.preferences.SearchPreferences
import nl.cyrolia.stack.android.util.remoteconfig.StackRemoteConfig
import org.greenrobot.eventbus.EventBus
import rx.Observable
import timber.log.Timber
import java.util.concurrent.TimeUnit

class Searcher(
    private val context: Context,
    private val stackApi: StackApi
) {
    @VisibleForTesting
    internal val stackRemoteConfig = StackRemoteConfig()

    fun search(searchEditText: EditText): Observable<Nodes> {
        searchEditText.inputType = InputType.TYPE_CLASS_TEXT
        val searchRequest = GetNodesRequest(stackApi, context)

        // Text made only of spaces passes the emptiness filter, so it is stored and searched even
        // though the event reports it as blank.
        return searchEditText.toObservable()
            .doOnNext { EventBus.getDefault().post(ShowRecentSearchEvent(it.isNullOrBlank())) }
            .filter { it.isNotEmpty() }
            .debounce(250, TimeUnit.MILLISECONDS)
            .doOnNext { SearchPreferences.addTerm(context, it) }
            // When a new search query comes in, cancel previous requests and only listen to the latest one
            .switchMap { searchQuery ->
                searchRequest.searchNodes(searchQuery, stackRemoteConfig.searchDepth)
                    .doOnError { Timber.e(it) }
                    .onErrorResumeNext { Observable.just(Nodes()) }

            }
    }

    /**
     * Search for the term you pass as an argument
     */
    fun search(term: String): Observable<Nodes> {
        // Unlike the EditText stream, this stream does not catch errors, so a failed request
        // reaches the subscriber as an error.
        return GetNodesRequest(stackApi, context).searchNodes(term, stackRemoteConfig.searchDepth)
    }

}
