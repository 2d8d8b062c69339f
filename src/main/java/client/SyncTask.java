/*
 * Built by SyncClient, then configured through the onSuccess, onCancel and onError setters, which
 * return the task for chaining; start launches the request. Outcomes are posted to the main
 * thread, so a callback set on the main thread right after start is still seen, as long as it is
 * set before that post runs.
 */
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
            try {
                // Timeouts come from the options. A non-200 answer, a timeout or an I/O failure
                // throws and takes the error path.
                String result = Translator.get(Translator.serverUrl() + "/sync?country=" + request.country
                        + "&language=" + request.language, options.connectTimeout, options.readTimeout);
                deliver(() -> {
                    if (success != null) success.call(result);
                });
            } catch (Exception e) {
                deliver(() -> {
                    if (error != null) error.call(e);
                });
            }
        }, "sync").start();
        return this;
    }

    /** Runs the outcome on the main thread, or the cancel callback instead when this thread was interrupted. */
    private void deliver(Runnable outcome) {
        // Thread.interrupted also clears the flag. It is read here, on the worker, because the
        // posted lambda runs on the main thread and would check that thread instead.
        boolean interrupted = Thread.interrupted();
        main.post(() -> {
            if (!interrupted) {
                outcome.run();
            } else if (cancel != null) {
                cancel.run();
            }
        });
    }

    public SyncTask onSuccess(Callback<String> callback) { success = callback; return this; }

    public SyncTask onCancel(Runnable callback) { cancel = callback; return this; }

    public SyncTask onError(Callback<Exception> callback) { error = callback; return this; }
}
