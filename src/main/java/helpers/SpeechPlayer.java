/*
 * Creates its TextToSpeech engine at construction; the engine reports its init status once,
 * asynchronously, and status stays null until then. A speak call made before that stores itself as
 * the single pending call and is replayed when init ends; a later early call replaces an earlier
 * one. Progress events arrive on an engine thread and are posted to the main thread, to the
 * callback of the latest speak that reached the engine.
 */
package helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/** Speaks text with Android's TextToSpeech; a speak before the engine is ready waits for it. */
public class SpeechPlayer {

    public interface SpeechCallback {
        void onStart();
        void onDone();
        void onError(Exception e);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private Integer status;
    private Runnable pending;
    private SpeechCallback callback;

    public SpeechPlayer(Context context) {
        tts = new TextToSpeech(context, result -> {
            status = result;
            // The replay runs with status already set, so it takes the success or error path
            // instead of pending again.
            if (pending != null) pending.run();
            pending = null;
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override public void onStart(String id) { main.post(() -> callback.onStart()); }
            @Override public void onDone(String id) { main.post(() -> callback.onDone()); }
            @Override public void onError(String id) {
                main.post(() -> callback.onError(new Exception("Speech failed")));
            }
        });
    }

    /** lang is "en" or "no". */
    public void speak(String text, String lang, SpeechCallback callback) {
        if (status == null) {
            pending = () -> speak(text, lang, callback);
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            callback.onError(new IllegalStateException("Text to speech is not available"));
            return;
        }
        // The Locale is built from the bare code. setLanguage answers a support level, and only
        // the missing-data and not-supported levels stop the speech.
        int available = tts.setLanguage(new Locale(lang));
        if (available == TextToSpeech.LANG_MISSING_DATA || available == TextToSpeech.LANG_NOT_SUPPORTED) {
            callback.onError(new IllegalArgumentException("Language not supported: " + lang));
            return;
        }
        this.callback = callback;
        // QUEUE_FLUSH drops anything still being spoken, so a new tap cuts off the previous row.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
    }

    public void stop() {
        tts.stop();
    }

    public void release() {
        tts.shutdown();
    }
}
