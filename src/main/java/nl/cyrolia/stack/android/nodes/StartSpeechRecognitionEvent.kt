package nl.cyrolia.stack.android.nodes

/**
 * Event for starting speech recognition.
 */
class StartSpeechRecognitionEvent
