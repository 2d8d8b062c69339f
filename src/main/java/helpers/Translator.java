/*
 * Each translate call gets an increasing id and runs its HTTP request on a single worker thread.
 * The outcome is posted back to the main thread and delivered only if its id is still the latest,
 * so a new translation or a cancel silences any older answer even if its request still finishes.
 * The server answers JSON with a translation string and an optional dict array, which request
 * flattens into one string. get is also used by SyncTask.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Asks the translation server, at the system property server.url, on a background thread and
 * answers on the main thread. The translation carries the dictionary rows after DICT_MARKER.
 */
public class Translator {

    /**
     * Starts with two newlines, so splitting on it leaves the plain translation as the first part.
     */
    public static final String DICT_MARKER = "\n\n###dict";

    public interface TranslationCallback {
        void onStart();
        void onResult(String translation);
        void onError(Exception ex);
        void onComplete();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Future<?> running;
    /** Counts requests on the main thread; an answer whose number is no longer current is dropped. */
    private int current;

    public static String serverUrl() {
        // Read on every request, so changing the property redirects the next call.
        return System.getProperty("server.url", "http://localhost:8089");
    }

    public void translate(String text, String fromLang, String toLang, boolean dictEnabled,
                          TranslationCallback callback) {
        // onStart runs synchronously on the caller's thread, before the request is queued.
        callback.onStart();
        // Example: two quick calls get ids 1 and 2. When the first answer arrives, current is 2,
        // so that answer is dropped.
        int id = ++current;
        running = executor.submit(() -> {
            try {
                String result = request(text, fromLang, toLang, dictEnabled);
                deliver(id, () -> {
                    callback.onResult(result);
                    // onComplete follows only a result; the error path calls onError alone.
                    callback.onComplete();
                });
            } catch (Exception e) {
                deliver(id, () -> callback.onError(e));
            }
        });
    }

    private void deliver(int id, Runnable answer) {
        main.post(() -> {
            if (id == current) answer.run();
        });
    }

    public void cancel() {
        // Bumping current drops any answer already posted but not yet run, and cancel(true)
        // interrupts the worker.
        current++;
        if (running != null) running.cancel(true);
    }

    public void shutdown() {
        cancel();
        // After shutdownNow, a further translate makes submit throw RejectedExecutionException.
        executor.shutdownNow();
    }

    private static String request(String text, String from, String to, boolean dict) throws Exception {
        JSONObject json = new JSONObject(get(serverUrl() + "/translate?sl=" + from + "&tl=" + to
                + "&dict=" + (dict ? 1 : 0) + "&q=" + URLEncoder.encode(text, "UTF-8"), 10000, 10000));
        StringBuilder out = new StringBuilder(json.getString("translation"));
        JSONArray rows = json.optJSONArray("dict");
        // Rows are appended only when requested and non-empty. Example: translation "hus" with
        // rows ["a", "b"] gives "hus", then the marker, then "a\nb".
        if (dict && rows != null && rows.length() > 0) {
            out.append(DICT_MARKER);
            for (int i = 0; i < rows.length(); i++) {
                out.append(i == 0 ? "" : "\n").append(rows.getString(i));
            }
        }
        return out.toString();
    }

    /** The body of a GET that answered 200; any other answer is an IOException. */
    public static String get(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        try {
            // Example: a 404 becomes IOException("HTTP 404"); the body is read only for 200.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and with a non-empty buffer it never
                // returns 0, so the test stops only at the end.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on every path, whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
