/*
 * Receives speech recognizer callbacks for the plugin and settles its pending result; only final
 * results and errors are acted on. Both handlers clear the plugin's voiceResult before answering.
 * So whichever of onResults or onError comes first wins, and a later callback finds null and does
 * nothing.
 */
package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Answers the plugin's pending dictation call once, with the recognised text or the error.
 */
public final class SpeechListener implements RecognitionListener {
    public final SpeechRecognitionPlugin plugin;

    public SpeechListener(SpeechRecognitionPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onResults(Bundle results) {
        // A missing bundle or candidate list gives an empty string rather than an error, and only
        // the first candidate is returned.
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        MethodResult result = plugin.voiceResult;
        // Cleared before answering, so a second callback can't answer the same call twice.
        plugin.voiceResult = null;
        if (result != null) {
            result.success(texts == null || texts.isEmpty() ? "" : texts.get(0));
        }
    }

    @Override
    public void onError(int error) {
        MethodResult result = plugin.voiceResult;
        plugin.voiceResult = null;
        if (result != null) {
            // The recognizer's numeric error code is passed along as the error details.
            result.error("recognition_failed", "تعذر التعرف على الكلام", error);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
