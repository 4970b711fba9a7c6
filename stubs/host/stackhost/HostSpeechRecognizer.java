// Stand-in for the host's speech recognition service, for runs under Robolectric (which has no
// recognizer and no microphone). Installed as a Robolectric shadow of android.speech.SpeechRecognizer
// through src/test/resources/robolectric.properties. The run says what the user speaks with
// say(words); the next startListening hears it and reports it to the listener on the main thread as a
// recognizer does (ready, speech begins and ends, results with a confidence score). With nothing said,
// listening ends in ERROR_SPEECH_TIMEOUT.
package stackhost;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

@Implements(SpeechRecognizer.class)
public class HostSpeechRecognizer {

    private static final Deque<String> spoken = new ArrayDeque<>();

    private RecognitionListener listener;

    /** The words the user speaks into the microphone for the next recognition. */
    public static synchronized void say(String words) {
        spoken.add(words);
    }

    private static synchronized String nextSpoken() {
        return spoken.poll();
    }

    @Resetter
    public static synchronized void reset() {
        spoken.clear();
    }

    @Implementation
    protected static boolean isRecognitionAvailable(Context context) {
        return true;
    }

    @Implementation
    protected static SpeechRecognizer createSpeechRecognizer(Context context, ComponentName serviceComponent) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        return Shadow.newInstanceOf(SpeechRecognizer.class);
    }

    @Implementation
    protected void setRecognitionListener(RecognitionListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startListening(Intent recognizerIntent) {
        if (recognizerIntent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }
        String words = nextSpoken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onReadyForSpeech(new Bundle());
            if (words == null) {
                listener.onError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
                return;
            }
            listener.onBeginningOfSpeech();
            listener.onEndOfSpeech();
            Bundle results = new Bundle();
            ArrayList<String> texts = new ArrayList<>();
            texts.add(words);
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
            results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{1f});
            listener.onResults(results);
        });
    }

    @Implementation
    protected void destroy() {
        listener = null;
    }
}
