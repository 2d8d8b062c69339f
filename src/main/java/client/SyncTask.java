package client;

import android.os.Handler;
import android.os.Looper;

import helpers.Translator;
import options.RequestOptions;

/**
 * Asks the server for the request's dictionary on a thread of its own. The outcome reaches the
 * callback registered for it on the main thread: success with the server's answer, error on a failed
 * request or a refused answer, cancel when the thread was interrupted.
 */
public class SyncTask {

    public interface Callback<T> {
        void call(T value);
    }

    private final SyncRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Callback<String> success;
    private Runnable cancel;
    private Callback<Exception> error;

    SyncTask(SyncRequest request) {
        this.request = request;
    }

    public SyncTask start(RequestOptions options) {
        new Thread(() -> {
            String result = null;
            Exception failure = null;
            try {
                result = Translator.get(Translator.serverUrl() + "/sync?country=" + request.country
                        + "&language=" + request.language, options.connectTimeout, options.readTimeout);
            } catch (Exception e) {
                failure = e;
            }
            boolean interrupted = Thread.interrupted();
            String answer = result;
            Exception exception = failure;
            main.post(() -> {
                if (interrupted) {
                    if (cancel != null) cancel.run();
                } else if (exception != null) {
                    if (error != null) error.call(exception);
                } else if (success != null) {
                    success.call(answer);
                }
            });
        }, "sync").start();
        return this;
    }

    public SyncTask onSuccess(Callback<String> callback) { success = callback; return this; }

    public SyncTask onCancel(Runnable callback) { cancel = callback; return this; }

    public SyncTask onError(Callback<Exception> callback) { error = callback; return this; }
}
