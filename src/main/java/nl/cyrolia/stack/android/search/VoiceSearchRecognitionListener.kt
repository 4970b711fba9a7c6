/*
 * Listens to speech recognition and acts only on final results. From the results bundle it reads
 * the recognized phrases and their confidence scores. When both are present and non-empty, it
 * passes the phrase at the highest-scoring index to the optional onSearchComplete callback.
 */
package nl.cyrolia.stack.android.search

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import timber.log.Timber

class VoiceSearchRecognitionListener(private val onSearchComplete: ((String) -> Unit)? = null) :
    RecognitionListener {

    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onError(error: Int) {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}

    override fun onResults(results: Bundle?) {
        results?.let {
            val results = it.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            Timber.d("Got the following results from the speech recognizer $results")
            val scores = it.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES)
            if (results != null && results.isNotEmpty() && scores != null && scores.isNotEmpty()) {
                onSearchComplete?.invoke(results[scores.indexOfMax() ?: 0])
            }
        }
    }

    /**
     * Finds the index that has the highest float value (the last one on ties)
     */
    private fun FloatArray.indexOfMax(): Int? {
        // maxByOrNull keeps the first maximum it meets, so reversing first makes the last of equal
        // maxima win. For scores [0.2, 0.9, 0.9], the reversed order starts at index 2, and that
        // is the index returned.
        return this.withIndex().reversed().maxByOrNull { it.value }?.index
    }
}
