/*
 * Wraps an EditText's edits in an RxJava 1 Observable. Each subscription registers its own
 * TextWatcher, so two subscribers put two watchers on the field.
 */
package nl.cyrolia.stack.android.common.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import rx.Emitter
import rx.Observable

/**
 * Emits the text of this field each time it changes. The watcher is removed on unsubscribe.
 */
fun EditText.toObservable(): Observable<String> {
    // Nothing is emitted at subscription; the first value comes with the first edit. LATEST keeps
    // only the newest text when a subscriber lags.
    return Observable.create({ emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty string, so subscribers never receive null.
                emitter.onNext(s?.toString() ?: "")
            }
        }
        addTextChangedListener(watcher)
        emitter.setCancellation { removeTextChangedListener(watcher) }
    }, Emitter.BackpressureMode.LATEST)
}
